/*
 * Lets the user attach an image from the camera or the gallery, asking for the matching runtime
 * permission first. showImageSourceDialog offers the sources, and each source path checks its
 * PermissionRequest, requesting it if needed, before launching an intent through the launcher with
 * a request code. The host must call setIntentLauncher before a source is chosen and pass its
 * activity result into handleActivityResult, which turns it into a File. The camera path keeps its
 * target file in shared state between launch and result.
 */
package app.cart

import app.dialog.showAttentionDialog
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.dialog.openAppSettings
import app.dialog2.addCancelButton
import app.dialog2.addOkButton
import app.dialog2.addTitledButton
import app.ui.FileHelper
import app.util.DeviceInfo
import kz.FoodSoul.AtyrauHutorok.R
import permissions.PermissionRequest
import permissions.status.PermissionChecks
import java.io.File

class ImagePicker(
    val context: Context,
    private val fileBuilder: PermissionRequest,
    private val cameraBuilder: PermissionRequest
) {
    /**
     * Temp file named as the camera app's output; set when the capture intent is built and read
     * back in handleActivityResult.
     */
    private var cameraOutputFile: File? = null
    /**
     * While null, both launch methods still build their intent but start nothing.
     */
    private var intentLauncher: ((Intent, Int) -> Unit)? = null
    /**
     * Receives null when the user picks delete; handleActivityResult returns its file instead of
     * calling this.
     */
    private var fileCallback: ((File?) -> Unit)? = null

    fun setIntentLauncher(launcher: ((Intent, Int) -> Unit)?) { intentLauncher = launcher }
    fun setFileCallback(callback: ((File?) -> Unit)?) { fileCallback = callback }

    /**
     * Already granted opens the camera at once; otherwise the listener handles the answer: granted
     * opens the camera, permanently denied or never-ask offers settings, and a rationale state
     * explains and lets OK retry this method, which adds another listener. Other outcomes do
     * nothing.
     */
    private fun requestCameraPermission() {
        if (PermissionChecks.isAllGranted(cameraBuilder.results)) {
            launchCamera()
        } else {
            cameraBuilder.addListener { results ->
                if (PermissionChecks.isAllGranted(results)) {
                    launchCamera()
                } else if (PermissionChecks.isPermanentlyDenied(results) ||
                    PermissionChecks.hasNeverAsk(results)
                ) {
                    showCameraSettingsDialog()
                } else if (PermissionChecks.shouldShowRationale(results)) {
                    context.showAttentionDialog(R.string.permission_camera) {
                        addOkButton { requestCameraPermission() }
                        addCancelButton { showCameraSettingsDialog() }
                    }
                }
            }
            cameraBuilder.request()
        }
    }

    /**
     * Same flow as requestCameraPermission, with the gallery permission and its own dialogs.
     */
    private fun requestGalleryPermission() {
        if (PermissionChecks.isAllGranted(fileBuilder.results)) {
            launchGalleryPicker()
        } else {
            fileBuilder.addListener { results ->
                if (PermissionChecks.isAllGranted(results)) {
                    launchGalleryPicker()
                } else if (PermissionChecks.isPermanentlyDenied(results) ||
                    PermissionChecks.hasNeverAsk(results)
                ) {
                    showGallerySettingsDialog()
                } else if (PermissionChecks.shouldShowRationale(results)) {
                    context.showAttentionDialog(R.string.permission_read_external_storage_gallery) {
                        addOkButton { requestGalleryPermission() }
                        addCancelButton { showGallerySettingsDialog() }
                    }
                }
            }
            fileBuilder.request()
        }
    }

    private fun launchCamera() {
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Checked before any file is created, so a device without a camera gets an error dialog
        // and no temp file.
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            context.showAttentionDialog(R.string.error_no_camera) {
                addOkButton { }
            }
        } else {
            val file = FileHelper.createTempImageFile(context).also {
                cameraOutputFile = it
            }
            // The file is exposed as a content URI so the camera app can write into it.
            val photo = FileProvider.getUriForFile(context, "kz.FoodSoul.AtyrauHutorok.fileprovider", file)
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photo)
            intentLauncher?.invoke(captureIntent, ACTION_CAMERA)
        }
    }

    private fun launchGalleryPicker() {
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.type = "image/*"
        intentLauncher?.invoke(pickIntent, ACTION_GALLERY)
    }

    /**
     * Only OK results with a known request code can yield a file; anything else returns null. A
     * gallery result without a data URI returns null silently, while a URI that FileHelper cannot
     * turn into a regular file shows an error dialog and returns null.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): File? {
        if (requestCode == ACTION_GALLERY && resultCode == Activity.RESULT_OK) {
            data?.data?.let { uri ->
                val file = FileHelper.getFileFromUri(context, uri)
                if (file != null && file.isFile) {
                    return file
                }
                context.showAttentionDialog(R.string.error_adding_image) {
                    addOkButton { }
                }
            }
        } else if (requestCode == ACTION_CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera reports no file itself, so the path prepared in launchCamera is returned.
            cameraOutputFile?.let { return it }
        }
        return null
    }

    private fun showGallerySettingsDialog() {
        context.showAttentionDialog(R.string.permission_read_external_storage_gallery_settings) {
            addOkButton { context.openAppSettings() }
            addCancelButton { }
        }
    }

    private fun showCameraSettingsDialog() {
        context.showAttentionDialog(R.string.permission_camera_settings) {
            addOkButton { context.openAppSettings() }
            addCancelButton { }
        }
    }

    /**
     * Camera appears only when DeviceInfo reports one, gallery always, and delete only when
     * canDelete is exactly true, so null and false both hide it.
     */
    fun showImageSourceDialog(canDelete: Boolean? = null) {
        context.showAttentionDialog {
            if (DeviceInfo.isCameraAvailable()) {
                addTitledButton(TranslatedStrings.getString(R.string.feedback_load_image_camera)) {
                    requestCameraPermission()
                }
            }
            addTitledButton(TranslatedStrings.getString(R.string.open_galery)) {
                requestGalleryPermission()
            }
            if (canDelete == true) {
                addTitledButton(TranslatedStrings.getString(R.string.feedback_delete_image)) {
                    fileCallback?.invoke(null)
                }
            }
            addCancelButton { }
        }
    }

    companion object {
        // Request codes passed to the intent launcher
        const val ACTION_GALLERY = 146
        const val ACTION_CAMERA = 147
    }
}
