package app.storage

import android.content.Context
import java.io.File

object StorageDirs {

    /**
     * Always true, so getFilesDirectory always returns noBackupFilesDir, which Auto Backup
     * excludes.
     */
    @JvmStatic
    val isNoBackupEnabled: Boolean
        get() = true

    /**
     * Каталог под файлы приложения: `noBackupFilesDir`, если он включён,
     * иначе `filesDir`.
     */
    @JvmStatic
    fun getFilesDirectory(context: Context): File =
        if (isNoBackupEnabled) {
            context.noBackupFilesDir
        } else {
            context.filesDir
        }
}
