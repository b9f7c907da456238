package app.ui

import fa.e_2
import fa.m_2

object JsonMapParser {
    fun parseToHashMap(json: m_2): HashMap<String, Any> {
        return e_2().h(json, HashMap<String, Any>()::class.java) as HashMap<String, Any>
   }
}
