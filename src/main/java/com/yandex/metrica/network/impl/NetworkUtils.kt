/*
 * Small helpers for the network code: a detached read-only copy of a map, and a bounded read of a
 * response stream that never throws.
 */
package com.yandex.metrica.network.impl

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.Collections
import java.util.HashMap

object NetworkUtils {

    @JvmStatic
    fun <T, E> unmodifiableMapCopy(original: Map<T, E>): Map<T, E> {
        // Copying into a new HashMap first means later changes to original do not show through;
        // the copy keeps no key order.
        return Collections.unmodifiableMap(HashMap(original))
    }

    // Reads until the stream ends or more than [limit] bytes were read; a null stream or any error gives an empty array
    fun readSafely(limit: Int, inputStreamProvider: () -> InputStream?): ByteArray {
        return runCatching { inputStreamProvider.invoke() }
            .getOrNull()
            ?.let { stream ->

                runCatching {
                    stream.use { input ->
                        ByteArrayOutputStream().use { byteStream ->

                            val buf = ByteArray(8192)
                            var totalRead = 0

                            while (true) {
                                val read = input.read(buf)
                                // The limit is checked after the next read and before that chunk
                                // is written, so the result can pass the limit by up to one
                                // buffer. With limit 10000 and full 8192-byte reads, 16384 bytes
                                // are kept, and the third chunk is read and dropped.
                                if (-1 == read || totalRead > limit) {
                                    break
                                }

                                if (read > 0) {
                                    byteStream.write(buf, 0, read)
                                    totalRead += read
                                }
                            }

                            byteStream.toByteArray()
                        }
                    }
                }.getOrDefault(ByteArray(0))
            } ?: ByteArray(0)
    }
}
