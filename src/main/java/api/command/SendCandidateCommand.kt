/*
 * Submits a vacancy application as one multipart request. The photo file is decoded, compressed
 * with BitmapHelper and sent as bytes, and every other field goes as its own text part. The
 * arguments to sendCandidate are positional, so their order must match that method's parameters.
 */
package api.command

import android.graphics.BitmapFactory
import app.ui.BitmapHelper
import com.foodsoul.data.dto.PhoneInfo
import com.foodsoul.data.ws.response.NewCandidateResponse
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SendCandidateCommand(private val vacancyId: String,
						   private val imageFile: File,
						   private val name: String,
						   private val phone: PhoneInfo,
						   private val dateOfBirth: String,
						   private val gender: String,
						   private val education: String,
						   private val email: String,
						   private val message: String,
						   private val messengerTelegram: Boolean,
						   private val messengerWhatsapp: Boolean,
						   private val messengerViber: Boolean,
						   private val messengerFacebook: Boolean) : BaseCommand<NewCandidateResponse>(NewCandidateResponse::class.java) {

	override fun execute(): NewCandidateResponse {
		// The bitmap is decoded from the file's path and then compressed; the file itself is
		// passed along too.
		val imageBitmap = BitmapHelper.compressImage(
			BitmapFactory.decodeFile(imageFile.absolutePath),
			imageFile)
		val imageBytes = BitmapHelper.toByteArray(imageBitmap)
		@Suppress("DEPRECATION")
		val requestFile = RequestBody.create(MediaType.parse("image/*"), imageBytes)
		// The part is named "photo" and keeps the original file's name as its filename.
		val body = MultipartBody.Part.createFormData("photo", imageFile.name, requestFile)
		// Each local shadows the Boolean property of the same name, but the right side still reads
		// the property, so true becomes "1" and false becomes "0".
		val messengerTelegram = if (messengerTelegram) "1" else "0"
		val messengerWhatsapp = if (messengerWhatsapp) "1" else "0"
		val messengerViber = if (messengerViber) "1" else "0"
		val messengerFacebook = if (messengerFacebook) "1" else "0"
		// The phone format id and number go as form-urlencoded parts, and all other fields go as
		// text/plain.
		val res = api.sendCandidate(
			RequestBody.create(MediaType.parse("text/plain"), vacancyId),
			RequestBody.create(MediaType.parse("text/plain"), name),
			RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), phone.formatId.toString()),
			RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), phone.number.toString()),
			RequestBody.create(MediaType.parse("text/plain"), email),
			RequestBody.create(MediaType.parse("text/plain"), message),
			RequestBody.create(MediaType.parse("text/plain"), messengerTelegram),
			RequestBody.create(MediaType.parse("text/plain"), messengerWhatsapp),
			RequestBody.create(MediaType.parse("text/plain"), messengerViber),
			RequestBody.create(MediaType.parse("text/plain"), messengerFacebook),
			RequestBody.create(MediaType.parse("text/plain"), dateOfBirth),
			RequestBody.create(MediaType.parse("text/plain"), gender),
			RequestBody.create(MediaType.parse("text/plain"), education),
			body).execute()
		return res.body()!!
	}
}
