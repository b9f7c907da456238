// Stand-in for AppMetrica's network Request (mobmetricalib-network, not served): what the copied CallImpl (impl/c_2) sends.
package com.yandex.metrica.network

interface Request {
    /** Body. */
    fun a(): ByteArray
    /** Headers. */
    fun b(): Map<String, String>
    /** Method, e.g. "GET" or "POST". */
    fun c(): String
    /** URL. */
    fun d(): String
}
