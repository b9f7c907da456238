// Stand-in for AppMetrica's network Request (mobmetricalib-network, not served): what CallImpl sends.
package com.yandex.metrica.network

interface Request {
    val body: ByteArray
    val headers: Map<String, String>
    /** E.g. "GET" or "POST". */
    val method: String
    val url: String
}
