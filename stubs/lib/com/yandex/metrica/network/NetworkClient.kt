// Stand-in for AppMetrica's NetworkClient (mobmetricalib-network, not served): the settings the copied CallImpl (impl/c_2) reads.
package com.yandex.metrica.network

import javax.net.ssl.SSLSocketFactory

interface NetworkClient {
    /** Connect timeout in ms, or null for the connection's default. */
    fun a(): Int?
    /** Whether to follow redirects, or null for the default. */
    fun b(): Boolean?
    /** Largest response body to read, in bytes. */
    fun c(): Int
    /** Read timeout in ms, or null for the default. */
    fun d(): Int?
    fun e(): SSLSocketFactory?
    /** Whether to use caches, or null for the default. */
    fun f(): Boolean?
}
