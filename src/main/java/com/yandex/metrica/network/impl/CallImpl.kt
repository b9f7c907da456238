/*
 * Runs one blocking HTTPS request and returns a Response instead of throwing. It opens the
 * connection, applies headers and client settings, writes the body for POST, then reads the
 * status, headers and both bodies. Each later step runs only if no earlier step failed, and the
 * first failure is kept in the Response.
 */
package com.yandex.metrica.network.impl

import com.yandex.metrica.network.Call
import com.yandex.metrica.network.NetworkClient
import com.yandex.metrica.network.Request
import com.yandex.metrica.network.Response
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class CallImpl(
    private val client: NetworkClient,
    private val request: Request,
    private val urlProvider: UrlProvider
) : Call {
    override fun execute(): Response {
        val conn = runCatching { URL(request.url).openConnection() }.getOrElse { return Response(it) }

        // A URL that does not give an HTTPS connection, such as plain http, ends here with an
        // error Response and no settings applied.
        val connection = conn as? HttpsURLConnection ?: return Response(
            IllegalArgumentException(
                "Connection created for " + request.url + " does not represent https connection"
            )
        )

        var exception: Throwable? = null

        // Stays 0 in the Response when the request fails before the status is read.
        var responseCode = 0
        var headerFields: Map<String, List<String>>? = null
        var responseBuffer = byteArrayOf()
        var errorBuffer = byteArrayOf()

        exception = runCatching {
            configure(connection)

            if ("POST" == request.method) {
                connection.doOutput = true
                val outputStream = connection.outputStream
                outputStream.use { os ->
                    os.write(request.body)
                    os.flush()
                }
            }
        }.exceptionOrNull()

        if (exception == null) {
            exception = runCatching {
                responseCode = connection.responseCode
            }.exceptionOrNull()
        }

        if (exception == null) {
            exception = runCatching {
                headerFields = connection.headerFields
                // readSafely swallows its own errors, so a failing or absent body or error stream
                // gives an empty array rather than a recorded exception.
                responseBuffer = NetworkUtils.readSafely(client.maxResponseSize) { connection.inputStream }
                errorBuffer = NetworkUtils.readSafely(client.maxResponseSize) { connection.errorStream }
            }.exceptionOrNull()
        }

        // Runs on every path past the HTTPS check; a failure while disconnecting is ignored and
        // does not change the result.
        runCatching {
            connection.disconnect()
        }

        return Response(exception == null, responseCode, responseBuffer, errorBuffer, headerFields, exception)
    }


    private fun configure(connection: HttpsURLConnection) {

        for ((key, value) in request.headers) {
            connection.addRequestProperty(key, value)
        }

        // Each client setting is applied only when it is non-null; null leaves the connection's
        // own default.
        client.readTimeout?.let { connection.readTimeout = it }
        client.connectTimeout?.let { connection.connectTimeout = it }
        client.useCaches?.let { connection.useCaches = it }
        client.instanceFollowRedirects?.let { connection.instanceFollowRedirects = it }
        connection.requestMethod = request.method
        client.sslSocketFactory?.let { connection.sslSocketFactory = it }
    }
}
