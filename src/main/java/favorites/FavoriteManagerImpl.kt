/*
 * Keeps a local list of favorite ids and reconciles it with a server copy. Edits change pendingIds
 * at once and post one delayed update, which sends the difference between pendingIds and cachedIds
 * as add and delete arrays; on success cachedIds takes the value of pendingIds. syncNow loads the
 * server list and merges it, keeping local changes not yet sent. isBusy rejects edits while a
 * request runs, and loadInProgress makes the scheduled update wait until a load ends. clear
 * cancels the timer and resets all flags and lists.
 */
package favorites

import android.content.Context
import android.os.Handler
import android.os.Looper
import api.command.GetFavoriteItemsCommand
import api.command.UpdateFavoriteCommand
import app.async.AsyncManager
import app.callbacks.ResultHandler
import app.prefs.LocationPrefs
import com.foodsoul.data.ws.response.FavoriteResponse
import com.foodsoul.data.ws.response.UpdateFavoriteResponse
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class FavoriteManagerImpl(
    private val context: Context,
    private val foodSoulAsyncManager: AsyncManager,
    private val favoriteCommand: GetFavoriteItemsCommand
) : FavoriteManager {

    /**
     * Set while a load runs; a scheduled update that finds it set posts itself again.
     */
    private var loadInProgress = false
    /**
     * True during a load or update request; addFavorite and removeFavorite then return false and
     * change nothing.
     */
    private var isBusy = false
    /**
     * Keeps at most one scheduled update posted; cleared when that update finishes or finds
     * nothing to send.
     */
    private var pendingUpdate = false
    private var onChanged: (() -> Unit)? = null

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * One Runnable instance, so removeCallbacks in clear can cancel the posted update.
     */
    private val scheduledTask by lazy { Runnable { executeScheduledUpdate() } }

    // Ids last confirmed by the server
    private val cachedIds = mutableListOf<Int>()
    // Ids as currently selected locally
    private val pendingIds = mutableListOf<Int>()

    // ---- Public API ----

    override fun addFavorite(id: Int): Boolean {
        // Adding an id already present changes nothing and schedules nothing, but still returns
        // true.
        if (isBusy) return false
        if (!pendingIds.contains(id)) {
            pendingIds.add(id)
            scheduleUpdate()
        }
        return true
    }

    override fun removeFavorite(id: Int): Boolean {
        if (isBusy) return false
        if (pendingIds.contains(id)) {
            pendingIds.remove(id)
            scheduleUpdate()
        }
        return true
    }

    /**
     * Returns pendingIds itself, not a copy, so callers see later edits.
     */
    override fun getFavoriteIds(): List<Int> = pendingIds

    override fun isFavorite(id: Int): Boolean = pendingIds.contains(id)

    override fun setChangeListener(listener: (() -> Unit)?) {
        onChanged = listener
        // Called at once only if cachedIds is non-empty; an empty server list means no immediate
        // call.
        if (cachedIds.isNotEmpty() && listener != null) listener()
    }

    override fun syncNow() {
        loadFavorites()
    }

    override fun clear() {
        mainHandler.removeCallbacks(scheduledTask)
        pendingUpdate = false
        isBusy = false
        loadInProgress = false
        cachedIds.clear()
        pendingIds.clear()
    }

    // ---- Internal ----

    private fun loadFavorites() {
        isBusy = true
        loadInProgress = true
        foodSoulAsyncManager.clearDisposables()

        val handler = ResultHandler<FavoriteResponse>().apply {
            disposed = true
            setOnError {
                isBusy = false
                loadInProgress = false
            }
            setOnSuccess { response ->
                isBusy = false
                loadInProgress = false
                // With null data both lists stay as they were, though the flags are already
                // cleared.
                val serverFavorites = response.data ?: return@setOnSuccess
                // changes made here and not sent yet stay, for the scheduled update to send
                val added = pendingIds.filterNot { it in cachedIds }
                val removed = cachedIds.filterNot { it in pendingIds }
                cachedIds.clear()
                cachedIds.addAll(serverFavorites)
                pendingIds.clear()
                // Example: cachedIds [1,2] and pendingIds [2,3] give added [3] and removed [1]; if
                // the server returns [1,2,4], cachedIds becomes [1,2,4] and pendingIds [2,4,3].
                pendingIds.addAll(serverFavorites.filterNot { it in removed } + added.filterNot { it in serverFavorites })
                onChanged?.invoke()
            }
        }
        foodSoulAsyncManager.execute(favoriteCommand, handler)
    }

    private fun buildUpdateRequest(): JsonObject? {
        val toAdd = pendingIds.filterNot { it in cachedIds }
        val toRemove = cachedIds.filterNot { it in pendingIds }

        // Null means the lists agree, so the scheduled update ends without a request.
        if (toAdd.isEmpty() && toRemove.isEmpty()) return null

        return JsonObject().apply {
            // Body is {"chain_id": …, "items": {"add": […], "delete": […]}}, each array present
            // only when non-empty.
            addProperty("chain_id", LocationPrefs.getChainId())
            add("items", JsonObject().apply {
                if (toAdd.isNotEmpty()) add("add", JsonArray().apply { toAdd.forEach { add(it) } })
                if (toRemove.isNotEmpty()) add("delete", JsonArray().apply { toRemove.forEach { add(it) } })
            })
        }
    }

    private fun scheduleUpdate() {
        // Edits made while an update is posted join it, because the difference is computed only
        // when it fires.
        if (pendingUpdate) return
        pendingUpdate = true
        mainHandler.postDelayed(scheduledTask, UPDATE_DELAY_MS)
    }

    private fun executeScheduledUpdate() {
        if (loadInProgress) {
            // tried again later, when the load may be over; pendingUpdate stays set till then
            mainHandler.postDelayed(scheduledTask, UPDATE_DELAY_MS)
            return
        }

        val updateRequest = buildUpdateRequest() ?: run {
            pendingUpdate = false
            return
        }

        // Blocking edits until the reply keeps pendingIds equal to what was sent when success
        // copies it into cachedIds.
        isBusy = true
        foodSoulAsyncManager.clearDisposables()

        val handler = ResultHandler<UpdateFavoriteResponse>().apply {
            setOnSuccess {
                cachedIds.clear()
                cachedIds.addAll(pendingIds)
                isBusy = false
                pendingUpdate = false
            }
            setOnError {
                isBusy = false
                // cachedIds is left unchanged, so the unsent difference remains between the two
                // lists.
                pendingUpdate = false
            }
        }
        foodSoulAsyncManager.execute(UpdateFavoriteCommand(updateRequest), handler)
    }

    private companion object {
        /**
         * Delay of 15 seconds before a scheduled update runs or retries.
         */
        const val UPDATE_DELAY_MS = 15_000L
    }
}
