package app.cart

import android.os.Build
import app.util.DeviceInfo
import java.util.Locale

object EmulatorDetector {
    fun isEmulator(): Boolean {
        // Android ID shared by emulators and some faulty devices
        return "9774d56d682e549c" == DeviceInfo.getAndroidId() ||
            Build.MANUFACTURER?.contains("Genymotion") == true ||
            Build.MODEL?.lowercase(Locale.US)?.contains("emulator") == true
    }
}
