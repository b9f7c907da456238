package com.yandex.metrica.network.impl

import com.yandex.metrica.network.Call
import com.yandex.metrica.network.NetworkClient
import com.yandex.metrica.network.Request
import com.yandex.metrica.network.Response
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class c_2(
    private val client: NetworkClient,
    private val request: Request,
    private val urlProvider: d_2
) : Call {
    override fun b(): Response {
        val conn = runCatching { URL(request.d()).openConnection() }.getOrElse { return Response(it) }

        val connection = conn as? HttpsURLConnection ?: return Response(
            IllegalArgumentException(
                "Connection created for " + request.d() + " does not represent https connection"
            )
        )

        var exception: Throwable? = null

        var responseCode = 0
        var headerFields: Map<String, List<String>>? = null
        var responseBuffer = byteArrayOf()
        var errorBuffer = byteArrayOf()

        exception = runCatching {
            a(connection)

            if ("POST" == request.c()) {
                connection.doOutput = true
                val outputStream = connection.outputStream
                outputStream.use { os ->
                    os.write(request.a())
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
                responseBuffer = e_2.b(client.c()) { connection.inputStream }
                errorBuffer = e_2.b(client.c()) { connection.errorStream }
            }.exceptionOrNull()
        }

        runCatching {
            connection.disconnect()
        }

        return Response(exception == null, responseCode, responseBuffer, errorBuffer, headerFields, exception)
    }


    private fun a(connection: HttpsURLConnection) {

        for ((key, value) in request.b()) {
            connection.addRequestProperty(key, value)
        }

        client.d()?.let { connection.readTimeout = it }
        client.a()?.let { connection.connectTimeout = it }
        client.f()?.let { connection.useCaches = it }
        client.b()?.let { connection.instanceFollowRedirects = it }
        connection.requestMethod = request.c()
        client.e()?.let { connection.sslSocketFactory = it }
    }
}
