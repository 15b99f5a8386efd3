/*
 * Drives the camera screen under Robolectric on a device with no camera. Each test opens the
 * activity on a photo settings list, waits until the controller has logged its first failed
 * binding, and then clicks its views or feeds it activity results. The tests observe the logged
 * binding failures, the CameraState in the activity's state handler, the controller, the label
 * texts, the started intents, the toasts and the activity's result. Posted main-thread work runs
 * only when the main looper is idled, so each step that posts work is followed by idle() or
 * awaitBinding.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import camera.CameraFacing
import camera.FlashMode
import cameraui.R
import configuration.ConfigType
import java.io.File
import ly.img.android.camera.CameraController
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Native graphics, so that the decoder tells a picked image from a file that is none. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class CameraPreviewActivityTest {

    /**
     * Runs every task queued on the main looper; clicks, results and callbacks that post work stay
     * queued until this is called.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Binding a use case fails (the device has no camera); the controller logs it and goes on. */
    private fun bindFailures() = ShadowLog.getLogsForTag("IMGLY Camera").filter { it.throwable is IllegalArgumentException }

    /** Waits until the camera provider (initialised on CameraX's threads) has tried to bind [count] times. */
    private fun awaitBinding(count: Int) {
        // Ten seconds at most: the binding is attempted from CameraX's own threads, so the test
        // can only poll for it.
        val deadline = System.currentTimeMillis() + 10000
        // Polls every 10 ms and idles the main looper each round, so that work posted back to the
        // main thread gets delivered; stops once at least count failures are logged or the
        // deadline passes.
        while (bindFailures().size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            idle()
        }
        // Fails on a timeout, and also when more bindings failed than expected, because the loop
        // above ends on any count at or above [count].
        assertEquals(count, bindFailures().size)
    }

    /** Opens the camera screen on a photo settings list, as a host does, and waits for the camera start. */
    private fun openCamera(): CameraPreviewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity::class.java)
            .putExtra(EditorActivity2.EXTRA_SETTINGS_LIST, SettingsList(ConfigType.PESDK))
        // setup() takes the activity through create, start and resume; the first bind attempt
        // comes later and asynchronously, hence awaitBinding(1).
        return Robolectric.buildActivity(CameraPreviewActivity::class.java, intent).setup().get().also { awaitBinding(1) }
    }

    private fun image(broken: Boolean): Uri {
        // Each case gets its own file name, so a broken and a valid image can both exist within
        // one test.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, if (broken) "camera_broken.jpg" else "camera_pick.png")
        if (broken) {
            file.writeText("no image")
        } else {
            // A 32 x 24 blue PNG, which the decoder reads; the broken case is plain text under a
            // .jpg name, which it cannot.
            val bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return Uri.fromFile(file)
    }

    /** Clicks the gallery button and answers the picker it started with [data]. */
    private fun pick(camera: CameraPreviewActivity, resultCode: Int, data: Intent?) {
        // Clicking viewList must start an ACTION_PICK intent for a result; that intent is then
        // answered as the picker would answer it.
        camera.findViewById<View>(R.id.viewList)!!.performClick()
        val picker = shadowOf(camera).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        shadowOf(camera).receiveResult(picker.intent, resultCode, data)
        idle()
    }

    /**
     * The flash mode's label is the text of the viewButton TextView.
     */
    private fun flashLabel(camera: Activity) = camera.findViewById<TextView>(R.id.viewButton)!!.text.toString()

    @Test
    fun opensAndReportsThatNoCameraIsAvailable() {
        val camera = openCamera()
        // single() also asserts that exactly one binding has failed so far.
        assertTrue(bindFailures().single().throwable.message!!.contains("No available camera"))
        assertFalse(camera.isFinishing)
        // The flash of the stored camera state (AUTO at first) was applied and labelled.
        assertEquals("Auto", flashLabel(camera))
    }

    @Test
    fun theFlashButtonCyclesTheFlashModeAndItsLabel() {
        val camera = openCamera()
        val cameraState = camera.stateHandler[CameraState::class]
        val flashButton = camera.findViewById<View>(R.id.viewSlider)!!
        // Starting from AUTO, each click steps to the next mode (OFF, ON, AUTO); after each click
        // the state, the controller and the label must agree, and the third click returns to the
        // start.
        for ((mode, label) in listOf(FlashMode.OFF to "Off", FlashMode.ON to "On", FlashMode.AUTO to "Auto")) {
            flashButton.performClick()
            idle()
            assertEquals(mode, cameraState.flashMode)
            assertEquals(mode, CameraController.getInstance2(camera).getFlashMode())
            assertEquals(label, flashLabel(camera))
        }
    }

    @Test
    fun switchingTheCameraTogglesTheFacing() {
        val camera = openCamera()
        val cameraState = camera.stateHandler[CameraState::class]
        val switchButton = camera.findViewById<View>(R.id.viewContainer)!!
        // Each switch rebinds the camera, which fails again on this device, so the failure count
        // goes from 1 to 2 and then to 3.
        assertEquals(CameraFacing.BACK, cameraState.cameraFacing)

        switchButton.performClick()
        awaitBinding(2)
        assertEquals(CameraFacing.FRONT, cameraState.cameraFacing)
        assertTrue(CameraController.getInstance2(camera).isFrontCamera)

        switchButton.performClick()
        awaitBinding(3)
        assertEquals(CameraFacing.BACK, cameraState.cameraFacing)
        assertFalse(CameraController.getInstance2(camera).isFrontCamera)
    }

    @Test
    fun aPickedImageOpensThePhotoEditorThroughTheLauncher() {
        val camera = openCamera()
        val uri = image(broken = false)
        pick(camera, Activity.RESULT_OK, Intent().setData(uri))

        val started = shadowOf(camera).nextStartedActivityForResult
        // Request code 2 is also the code under which the last test feeds back the editor's
        // result.
        assertEquals(2, started.requestCode)
        assertEquals(PhotoEditorActivity::class.java.name, started.intent.component!!.className)
        // The editor opens on that intent, with the picked image as its source.
        val editor = Robolectric.buildActivity(PhotoEditorActivity::class.java, started.intent).setup().get()
        idle()
        // The editor's LoadSettings must hold the picked Uri unchanged as its source.
        assertEquals(uri, editor.stateHandler[LoadSettings::class].source)
    }

    @Test
    fun backEndsWithACancelledResult() {
        val camera = openCamera()
        @Suppress("DEPRECATION")
        camera.onBackPressed()
        idle()
        assertTrue(camera.isFinishing)
        // Back with no editor result finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).resultCode)
    }

    @Test
    fun aCancelledOrUnreadablePickStaysOnTheCameraAndTheEditorsResultGoesToTheHost() {
        val camera = openCamera()
        // A cancelled picker returns no data: nothing is opened.
        pick(camera, Activity.RESULT_CANCELED, null)
        // nextStartedActivityForResult removes what it returns, so null means nothing was started
        // after the picker.
        assertNull(shadowOf(camera).nextStartedActivityForResult)
        // A file that is no image: a toast, nothing opened.
        pick(camera, Activity.RESULT_OK, Intent().setData(image(broken = true)))
        assertNull(shadowOf(camera).nextStartedActivityForResult)
        assertEquals("This image format is not supported.", ShadowToast.getTextOfLatestToast())
        assertFalse(camera.isFinishing)

        // What the editor (request 2) answers is handed on as the camera screen's result.
        val editorResult = Intent().putExtra("EXPORT_STATUS", "EXPORT_DONE")
        // Delivers the result straight to the activity, with no matching started intent needed.
        shadowOf(camera).callOnActivityResult(2, Activity.RESULT_OK, editorResult)
        assertTrue(camera.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        assertEquals("EXPORT_DONE", shadowOf(camera).resultIntent.getStringExtra("EXPORT_STATUS"))
    }

    @Test
    fun withoutAGalleryAppTheButtonOnlyShowsAToast() {
        val camera = openCamera()
        // Makes starting an activity fail when no activity resolves its intent; the screen must
        // then show a toast instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        camera.findViewById<View>(R.id.viewList)!!.performClick()
        idle()
        // Nothing at all was started, not even without a result.
        assertNull(shadowOf(camera).nextStartedActivity)
        assertEquals("No gallery app found.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eachCaptureGetsAFreshTemporaryOutputFile() {
        val camera = openCamera()
        // The default output type TEMP: a new imgly_*.jpg file per capture.
        val first = camera.outputUri!!
        // Each read of outputUri creates a new file, so two reads give two different Uris, and the
        // state holds the latest one.
        val second = camera.outputUri!!
        assertEquals("file", first.scheme)
        assertTrue(File(first.path!!).name.matches(Regex("imgly_.*\\.jpg")))
        assertTrue(File(first.path!!).exists())
        assertNotEquals(first, second)
        assertEquals(second, camera.stateHandler[CameraState::class].outputUri)
        // The files are real, so they are deleted to keep the cache directory from growing across
        // runs.
        File(first.path!!).delete()
        File(second.path!!).delete()
    }
}
