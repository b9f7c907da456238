/*
 * Converts a Gson JsonObject tree into a HashMap using Gson's default value types.
 */
package app.ui

import com.google.gson.Gson
import com.google.gson.JsonObject

object JsonMapParser {
    fun parseToHashMap(json: JsonObject): HashMap<String, Any> {
        return Gson().fromJson(json, HashMap<String, Any>()::class.java)
   }
}
