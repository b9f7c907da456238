// Stand-in for AppMetrica's network Call (mobmetricalib-network, not served), as the first commit's copied CallImpl (impl/c_2) implements it.
package com.yandex.metrica.network

interface Call {
    /** Executes the request. */
    fun b(): Response
}
