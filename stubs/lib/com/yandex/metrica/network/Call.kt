// Stand-in for AppMetrica's network Call (mobmetricalib-network, not served), as CallImpl implements it.
package com.yandex.metrica.network

interface Call {
    fun execute(): Response
}
