package app.ui

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException

// Picture files in the app's cache (shared with the camera through the FileProvider's "images" path)
object FileHelper {

    /**
     * createTempFile puts a random part between the prefix and the suffix, so names never clash.
     */
    private const val IMAGE_PREFIX = "image_"
    private const val IMAGE_SUFFIX = ".jpg"

    // An empty file for the camera to write its photo to
    fun createTempImageFile(context: Context): File =
        File.createTempFile(IMAGE_PREFIX, IMAGE_SUFFIX, context.cacheDir)

    // A copy of the picture behind a content Uri (from the gallery), or null when it cannot be read
    fun getFileFromUri(context: Context, uri: Uri): File? = try {
        // Null when the resolver opens no stream. Both streams are closed even if copying fails.
        context.contentResolver.openInputStream(uri)?.use { input ->
            createTempImageFile(context).also { file ->
                file.outputStream().use { output -> input.copyTo(output) }
            }
        }
    } catch (e: IOException) {
        null
    } catch (e: SecurityException) {
        null
    }
}
