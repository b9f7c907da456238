/*
 * Keeps chat messages both in memory and as a wrapped JSON list under KEY_1 in chat_pref.
 * mergeChats adds unseen messages, sorts them by date and saves the result.
 */
package app.prefs

import com.foodsoul.data.dto.chat.Message
import app.dialog.isNullOrEmpty

object ChatPref: BasePreferences() {
    override fun getPreferencesName(): String ="chat_pref"

    private var chats: ArrayList<Message> =  ArrayList()

    /**
     * An empty in-memory list counts as not loaded, so storage is re-read each time. The stored
     * list is cached only once saveChats runs.
     */
    fun getChats(): ArrayList<Message> {
        return if(chats.isNullOrEmpty){
            getJsonObject("KEY_1", ChatHolder::class.java)?.messages ?: ArrayList()
        }else{
            chats
        }
    }
    fun saveChats(value: ArrayList<Message>){
        chats = value
        putString("KEY_1", toJson(ChatHolder().apply {
            messages = value
        }))
    }

    private class ChatHolder{
        var messages: ArrayList<Message> =  ArrayList()
    }

    /**
     * Adds only messages whose id is not already stored. For example, stored ids [1,2] and
     * incoming [2,3] add only 3. Repeats within the incoming list are all added, because the id
     * list is built once. The result is sorted and saved in place.
     */
    fun mergeChats(list: List<Message>) {
        val chats = getChats()
        val dbIds = chats.map { it.id }
        for(mes in list){
            if(!dbIds.contains(mes.id)){
                chats.add(mes)
            }
        }
        if(chats.size > 1) {
            chats.sortWith(MessageDateComparator())
        }
        saveChats(chats)
    }

    /**
     * Orders messages by date, oldest first.
     */
    class MessageDateComparator: java.util.Comparator<Message> {
        override fun compare(o1: Message, o2: Message): Int {
            return compareValues(o1.date.time, o2.date.time)
        }
    }
}
