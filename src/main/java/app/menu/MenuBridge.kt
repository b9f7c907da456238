/*
 * Forwards feedback and fragment-status queries to a single replaceable delegate, so callers can
 * use the bridge before any delegate is set. Until setDelegate is called, fragment status falls
 * back to NOT_OPEN, feedback state is null and sent feedback is dropped.
 */
package app.menu

import com.foodsoul.data.dto.AppFragmentStatus
import com.foodsoul.data.dto.push.FeedbackType

/**
 * Передаёт вызовы установленному делегату
 */
class MenuBridge {

    interface MenuBridgeDelegate {
        fun sendFeedback(tag: String?, feedbackType: FeedbackType)
        fun getFeedbackState(): Boolean?
        fun getFragmentStatus(tag: String?): AppFragmentStatus
    }

    /**
     * Each setDelegate call replaces the previous delegate.
     */
    private var delegate: MenuBridgeDelegate? = null

    /**
     * Получить статус фрагмента по тегу
     */
    fun getFragmentStatus(tag: String?): AppFragmentStatus {
        return delegate?.getFragmentStatus(tag) ?: AppFragmentStatus.NOT_OPEN
    }

    /**
     * Отправить отзыв
     */
    fun sendFeedback(tag: String?, feedback: FeedbackType) {
        delegate?.sendFeedback(tag, feedback)
    }

    /**
     * Получить состояние отзыва
     */
    fun getFeedbackState(): Boolean? {
        return delegate?.getFeedbackState()
    }

    /**
     * Установить делегата
     */
    fun setDelegate(delegate: MenuBridgeDelegate) {
        this.delegate = delegate
    }
}
