// Stand-in for AppMetrica's network Response (mobmetricalib-network, not served): the outcome of a Call.
package com.yandex.metrica.network

class Response(
    val isCompleted: Boolean,
    val code: Int,
    val responseData: ByteArray,
    val errorData: ByteArray,
    val headers: Map<String, List<String>>?,
    val exception: Throwable?
) {
    constructor(exception: Throwable) : this(false, 0, ByteArray(0), ByteArray(0), null, exception)
}
