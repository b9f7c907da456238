/*
 * Extension functions that let a fragment register a keyed result listener or send a keyed result
 * through FSResultHandler.
 */
package app.navigation

import app.base.BaseFragment
import com.foodsoul.presentation.base.navigation.FSResultHandler

fun BaseFragment.setResultListener(key: String, listener: ResultListener) {
    FSResultHandler.setListener(key, this, listener)
}

fun BaseFragment.sendResult(key: String, data: Any) {
    FSResultHandler.sendResult(key, data)
}
