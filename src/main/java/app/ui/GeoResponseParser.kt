/*
 * Reads values from loosely typed geocoding responses by walking dotted key paths. At each step
 * the current object is re-serialised with Gson into a map. A path segment may list alternatives
 * separated by "|", and the first key present is used. extractList and extractFirstObject take
 * their path and expected shape from the stored GeoPref search and reverse settings.
 */
package app.ui

import app.prefs.GeoPref
import com.foodsoul.data.ws.response.GeoResponse
import com.google.gson.Gson

object GeoResponseParser {

    /**
     * A segment with no matching alternative is skipped, and the next segment looks in the same
     * object: "a.x.b" on {a:{b:"v"}} yields "v". Only String, Float, Double or Int results become
     * text. Anything else, or a null path, gives "".
     */
    fun resolveString(value: String?, source: Any?): String {
        var result = ""
        var inputSource: Any? = source
        val splitDot = value?.split(".")
        if (splitDot != null) {
            splitDot.forEach { doc ->
                val sourceMap: Map<String, Any> = JsonConverter.toMap(inputSource, HashMap<String, Any>())
                val key = doc.split("|").firstOrNull {
                    hasKey(sourceMap, it)
                }
                if (key != null) {
                    inputSource = sourceMap[key]
                }
            }
            when (inputSource) {
                is String -> result = inputSource.toString()
                is Float, is Double, is Int -> result = inputSource.toString()
            }
        }
        return result
    }

    fun extractList(res: GeoResponse): List<*>? {
        val path = GeoPref.getSearchResponse()?.find?.path
        val type = GeoPref.getSearchResponse()?.find?.type
        val result = res.locationObject.resolvePath(path)
        // A list is kept only when the configured type is "array", and a non-list is wrapped only
        // when it is "object". A list under "object" gives null.
        val list = if (result is List<*>) {
            if (type == "array")
                result
            else
                null
        } else if (type == "object") {
            if (result != null)
                listOf(result)
            else
                null
        } else {
            null
        }
        return list
    }

    fun extractFirstObject(res: GeoResponse): Any? {
        val path = GeoPref.getReverseResponse()?.find?.path
        val type = GeoPref.getReverseResponse()?.find?.type
        val result = res.locationObject.resolvePath(path)
        // Follows the same shape rules as extractList, except that an empty array yields null and
        // an object is returned as is.
        val firstObject = if (result is List<*>) {
            if (type == "array")
                if (result.size > 0)
                    result[0]
                else
                    null
            else
                null
        } else if (type == "object") {
            result
        } else {
            null
        }
        return firstObject
    }

    fun findMatchingValue(
        fromFirstParam: String?,
        eqValue: String?,
        returnKey: String?,
        resultsKey: String?,
        source: Any?
    ): String {
        if (eqValue == null)
            return ""
        if (returnKey == null)
            return ""
        if (resultsKey == null)
            return ""
        var map: Map<String, Any> = HashMap()
        val sourceMap: Map<String, Any> = JsonConverter.toMap(source, map)
        // Returns the returnKey value of the first item in this list whose resultsKey list
        // contains eqValue. Returns "" when a checked argument is null, the entry is not a list,
        // or no item matches.
        val listSearchResult = sourceMap[fromFirstParam]
        if (listSearchResult !is List<*>) return ""
        listSearchResult.forEach {
            map = JsonConverter.toMap(it, map)
            val list = map[resultsKey] as List<*>
            if (hasItem(list, eqValue)) {
                return map[returnKey] as String
            }
        }
        return ""
    }

    /**
     * Unlike resolveString, a segment with no matching alternative ends the walk with null. A null
     * path returns the receiver itself.
     */
    private fun Any?.resolvePath(path: String?): Any? {
        var result: Any? = this
        val paths = path?.split(".")
        paths?.forEach { p ->
            val map = HashMap<String, Any>()
            val resultMap: Map<String, Any> = Gson().fromJson(Gson().toJson(result), map.javaClass)
            val key = p.split("|").firstOrNull { resultMap.containsKey(it) } ?: return null
            result = resultMap[key]
        }
        return result
    }

    private fun hasItem(list: List<*>, value: String): Boolean {
        for (item in list) {
            if (item == value) return true
        }
        return false
    }

    private fun hasKey(map: Map<String, Any>, key: String): Boolean {
        for (entry in map.entries) {
            if (entry.key == key) return true
        }
        return false
    }
}
