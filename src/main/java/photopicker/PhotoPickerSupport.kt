package photopicker

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.ext.SdkExtensions
import androidx.core.content.ContextCompat
import app.AppContext

/**
 * What the system photo picker offers on this device, and whether the app may read the user's
 * photos itself.
 */
object PhotoPickerSupport {

    /** The picker intent (MediaStore.ACTION_PICK_IMAGES) is there from API 33, or R extension 2. */
    @JvmStatic
    fun isAvailable(): Boolean = when {
        Build.VERSION.SDK_INT >= 33 -> true
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2
        else -> false
    }

    /**
     * True when the app holds a media read permission, the full one or (API 34) the one for the
     * photos the user picked.
     */
    @JvmStatic
    fun isPermissionGranted(): Boolean {
        if (Build.VERSION.SDK_INT < 33) return false
        val context = AppContext.getContext()
        val granted = { permission: String ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
        return granted(Manifest.permission.READ_MEDIA_IMAGES) ||
                (Build.VERSION.SDK_INT >= 34 && granted(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED))
    }
}
