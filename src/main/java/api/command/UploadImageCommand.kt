/*
 * Decodes the image file and compresses it through BitmapHelper. The bytes are then uploaded as a
 * multipart "image" part, with the file name sent alongside as plain text.
 */
package api.command

import android.graphics.BitmapFactory
import app.ui.BitmapHelper
import com.foodsoul.data.ws.response.SuccessResponse
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class UploadImageCommand(private val imageFile: File) : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

    override fun execute(): SuccessResponse {
        val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
        val byteArray = BitmapHelper.toByteArray(BitmapHelper.compressImage(bitmap, imageFile))
        val requestFile = RequestBody.create(MediaType.parse("image/*"), byteArray)
        val body = MultipartBody.Part.createFormData("image", imageFile.name, requestFile)
        // The file name is sent twice: as the part's filename and as a separate text/plain body,
        // which is passed first to uploadImage.
        val fileName = RequestBody.create(
            MediaType.parse("text/plain"), imageFile.name)
        return api.uploadImage(fileName, body).execute().body()!!
    }
}
