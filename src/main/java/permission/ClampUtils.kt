package permission

import android.Manifest
import android.app.Activity
import android.os.Build

/** Permission requests of the editor. */
object ClampUtils {

    /**
     * The permissions the editor needs to write its result into the user's media, asked in the
     * name of [activity]: the media permission from API 33, the storage permission before.
     */
    class PermissionRequest(val activity: Activity) {
        val permissions: Array<String> = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
}
