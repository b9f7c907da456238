// Stand-in for AppMetrica's NetworkClient (mobmetricalib-network, not served): the settings CallImpl reads.
package com.yandex.metrica.network

import javax.net.ssl.SSLSocketFactory

interface NetworkClient {
    /** Connect timeout in ms, or null for the connection's default. */
    val connectTimeout: Int?
    /** Whether to follow redirects, or null for the default. */
    val instanceFollowRedirects: Boolean?
    /** Largest response body to read, in bytes. */
    val maxResponseSize: Int
    /** Read timeout in ms, or null for the default. */
    val readTimeout: Int?
    val sslSocketFactory: SSLSocketFactory?
    /** Whether to use caches, or null for the default. */
    val useCaches: Boolean?
}
