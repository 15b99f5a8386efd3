package panelitems

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import permission.ClampUtils

/**
 * Asks for runtime permissions and hands the answer to a [Callback]; the activity passes its
 * onRequestPermissionsResult on to [onRequestPermissionsResult].
 */
object PermissionHelper {

    const val REQUEST_CODE = 0x5E1

    interface Callback {
        fun onGranted()
        fun onDenied()
    }

    private val pending = HashMap<Int, Callback>()

    @JvmStatic
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Calls back at once when every permission is already granted, otherwise after the answer. */
    @JvmStatic
    fun requestPermission(request: ClampUtils.PermissionRequest, requestCode: Int, callback: Callback) {
        if (hasPermissions(request.activity, request.permissions)) {
            callback.onGranted()
        } else {
            synchronized(pending) { pending[requestCode] = callback }
            ActivityCompat.requestPermissions(request.activity, request.permissions, requestCode)
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val callback = synchronized(pending) { pending.remove(requestCode) } ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.onGranted()
        } else {
            callback.onDenied()
        }
    }
}
