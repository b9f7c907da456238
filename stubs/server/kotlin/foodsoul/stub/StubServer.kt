// Stands in for the FoodSoul backend (the API the app's network.ApiService calls) and for the
// geocoder its geocoding settings name (network.Api). A small HTTP server on loopback that keeps
// its state in memory, seeded from /stub-data.json. Start it alone with: main(arrayOf("8080")).
package foodsoul.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubServer {

    val store = Store(Seed.load("/stub-data.json"))
    private val routes = Routes(store)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val port: Int
        get() = server?.address?.port ?: 0

    fun start(port: Int = 0) {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val pool = Executors.newCachedThreadPool()
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        http.executor = pool
        http.start()
        server = http
        executor = pool
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            routes.dispatch(read(exchange))
        } catch (e: Exception) {
            Reply(500, "application/json", failure(500, e.toString()).toString())
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "${reply.contentType}; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun read(exchange: HttpExchange): StubRequest {
        val bytes = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val parts = if (type.startsWith("multipart/")) Multipart.parse(type, bytes) else emptyMap()
        val body = if (parts.isEmpty() && bytes.isNotEmpty()) {
            runCatching { JsonParser.parseString(String(bytes, Charsets.UTF_8)) }.getOrNull()
                ?.takeIf { it.isJsonObject }?.asJsonObject
        } else null
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
        }
        val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
        return StubRequest(exchange.requestMethod, exchange.requestURI.path.trim('/'), host,
            exchange.requestHeaders, query, body ?: JsonObject(), parts)
    }

    private fun decode(text: String) = URLDecoder.decode(text, "UTF-8")
}

fun main(args: Array<String>) {
    val server = StubServer()
    server.start(args.getOrNull(0)?.toIntOrNull() ?: 8080)
    println("FoodSoul backend stand-in on http://127.0.0.1:${server.port}/ (set -Dapi.url to it)")
}

class StubRequest(
    val method: String,
    val path: String,
    val host: String,
    val headers: Headers,
    val query: Map<String, String>,
    val body: JsonObject,
    val parts: Map<String, Multipart.Part>
) {
    // Set by the router: the path before the route (e.g. "api/shop/v29") and the route's {names}
    var prefix: String = ""
    var vars: Map<String, String> = emptyMap()

    // The API root as the client addressed it
    val base: String
        get() = "http://$host/" + (if (prefix.isEmpty()) "" else "$prefix/")

    fun header(name: String): String? = headers.getFirst(name)?.takeIf { it.isNotBlank() }

    // A value from the query, the JSON body or a text part of a multipart body
    fun param(key: String): String? =
        query[key] ?: body.str(key) ?: parts[key]?.takeIf { it.fileName == null }?.text
}

class Reply(val status: Int, val contentType: String, val body: String)

// A business error in the server's format: {"success": false, "error": {code, message, variables}}
class ApiError(
    val code: Int,
    message: String,
    val variables: Map<String, Any?> = emptyMap(),
    val fieldError: JsonObject? = null
) : RuntimeException(message)

val gson = GsonBuilder().disableHtmlEscaping().create()

fun ok(timestamp: Long = 0L, fill: JsonObject.() -> Unit = {}): JsonObject = JsonObject().apply {
    addProperty("success", true)
    if (timestamp > 0) addProperty("timestamp", timestamp)
    fill()
}

fun failure(code: Int, message: String, variables: Map<String, Any?> = emptyMap(), fieldError: JsonObject? = null) =
    JsonObject().apply {
        addProperty("success", false)
        add("error", JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            if (variables.isNotEmpty()) add("variables", gson.toJsonTree(variables))
        })
        fieldError?.let { add("field_error", it) }
    }

fun JsonObject.put(key: String, value: Any?): JsonObject = apply {
    when (value) {
        null -> Unit
        is JsonElement -> add(key, value)
        is String -> addProperty(key, value)
        is Number -> addProperty(key, value)
        is Boolean -> addProperty(key, value)
        else -> add(key, gson.toJsonTree(value))
    }
}

fun JsonObject.str(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }

fun JsonObject.dbl(key: String): Double? = str(key)?.toDoubleOrNull()

fun JsonObject.int(key: String): Int? = dbl(key)?.toInt()

fun JsonObject.bool(key: String): Boolean =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString?.let { it == "true" || it == "1" } ?: false

fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject

fun JsonObject.list(key: String): List<JsonElement> = get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.toList().orEmpty()

fun JsonObject.objects(key: String): List<JsonObject> = list(key).filter { it.isJsonObject }.map { it.asJsonObject }

fun JsonObject.copy(): JsonObject = deepCopy()

object Seed {
    fun load(resource: String): JsonObject {
        val stream = StubServer::class.java.getResourceAsStream(resource) ?: throw IllegalStateException("$resource is not on the classpath")
        return stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    }
}

// multipart/form-data bodies (the photo and image uploads)
object Multipart {

    class Part(val fileName: String?, val contentType: String?, val bytes: ByteArray) {
        val text: String get() = String(bytes, Charsets.UTF_8)
    }

    fun parse(contentType: String, bytes: ByteArray): Map<String, Part> {
        val boundary = contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return emptyMap()
        // ISO-8859-1 keeps one char per byte, so the split does not alter binary parts
        val raw = String(bytes, Charsets.ISO_8859_1)
        return raw.split("--$boundary").mapNotNull { chunk ->
            val headerEnd = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val head = chunk.substring(0, headerEnd)
            val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n")
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: return@mapNotNull null
            val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val type = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
            name to Part(fileName, type, content.toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }
}
