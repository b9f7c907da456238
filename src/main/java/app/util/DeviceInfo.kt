package app.util

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.provider.Settings
import com.foodsoul.domain.App

// What the app runs on
object DeviceInfo {

    /**
     * Both checks read smallestScreenWidthDp, so turning the device never changes their answer.
     */
    private const val TABLET_MIN_WIDTH_DP = 600
    private const val SMALL_MAX_WIDTH_DP = 360

    // 600dp and wider on the short side
    val isTablet: Boolean
        get() = App.instance.resources.configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP

    // Narrower than a usual phone on the short side
    fun isSmall(): Boolean = App.instance.resources.configuration.smallestScreenWidthDp < SMALL_MAX_WIDTH_DP

    fun getPackageName(): String = App.instance.packageName

    /**
     * Any camera counts, front or external too, not only a back camera.
     */
    fun isCameraAvailable(): Boolean = App.instance.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    /**
     * Can be null.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String? = Settings.Secure.getString(App.instance.contentResolver, Settings.Secure.ANDROID_ID)
}
