/*
 * Sends feedback with a photo as one multipart request. The image file is decoded, compressed and
 * sent as bytes in a "photo" part, beside the text, status and order id as text/plain parts.
 */
package api.command

import android.graphics.BitmapFactory
import app.ui.BitmapHelper
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.ws.response.SendFeedBackResponse
import java.io.File
import java.util.Locale
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SendFeedBackWithImageCommand(private val text: String,
                                   private val status: FeedBackType,
                                   private val imageFile: File,
                                   private val orderId: String) : BaseCommand<SendFeedBackResponse>(SendFeedBackResponse::class.java) {

	override fun execute(): SendFeedBackResponse {
		val imageBitmap = BitmapHelper.compressImage(
			BitmapFactory.decodeFile(imageFile.absolutePath),
			imageFile)
		val imageBytes = BitmapHelper.toByteArray(imageBitmap)
		@Suppress("DEPRECATION")
		val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/*"), imageBytes)
		// The filename sent is the original file's name, even though the bytes come from the
		// compressed bitmap.
		val body: MultipartBody.Part = MultipartBody.Part.createFormData("photo", imageFile.name, requestFile)
		var statusValue = status.name
		// Lowercased with Locale.US, as in the JSON feedback command, so the server sees the same
		// status string.
		statusValue = statusValue.lowercase(Locale.US)
		return api.sendFeedBackWithImage(
			RequestBody.create(MediaType.parse("text/plain"), text),
			RequestBody.create(MediaType.parse("text/plain"), statusValue),
			RequestBody.create(MediaType.parse("text/plain"), orderId),
			body).execute().body()!!
	}
}
