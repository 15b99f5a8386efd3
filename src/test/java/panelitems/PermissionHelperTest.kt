/*
 * Drives PermissionHelper with a Robolectric activity. A first request for missing permissions
 * only asks the system, and the user's denial is delivered through onRequestPermissionsResult.
 * Once the permissions are granted, a new request answers at once.
 */
package panelitems

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import permission.ClampUtils

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {

    /**
     * Answers are recorded in arrival order, so each step can check that exactly one new answer
     * came.
     */
    private val answers = ArrayList<String>()
    private val callback = object : PermissionHelper.Callback {
        override fun onGranted() { answers.add("granted") }
        override fun onDenied() { answers.add("denied") }
    }

    @Test
    fun grantedPermissionsAnswerAtOnceOthersAfterTheUser() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val request = ClampUtils.PermissionRequest(activity)

        PermissionHelper.requestPermission(request, PermissionHelper.REQUEST_CODE, callback)
        // The system was asked; nothing is answered before the user is.
        assertEquals(emptyList<String>(), answers)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(request.permissions.toList(), asked.requestedPermissions.toList())

        // Replays the system's reply with the captured request code and permissions, marking the
        // permission denied.
        PermissionHelper.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        assertEquals(listOf("denied"), answers)

        shadowOf(activity.application).grantPermissions(*request.permissions)
        PermissionHelper.requestPermission(request, PermissionHelper.REQUEST_CODE, callback)
        assertEquals(listOf("denied", "granted"), answers)
        // This holds because the request's permissions include READ_MEDIA_IMAGES, which the grant
        // above covered.
        assertEquals(true, PermissionHelper.hasPermissions(activity, arrayOf(Manifest.permission.READ_MEDIA_IMAGES)))
    }
}
