/*
 * Checks TransformSettings crop geometry against a real 800 × 600 image. Before every test the
 * image is written, set as the session source and loaded synchronously, so the settings know the
 * image size. The tests then set an aspect, a crop or a rotation and read cropRect in image
 * pixels. Each returned rect is recycled after it has been read.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.net.Uri
import configuration.ConfigType
import ly.img.android.pesdk.backend.model.config.CropRatioConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransformSettingsTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * LoadSettings, LoadState and TransformSettings all come from this one session.
     */
    private val session = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(ConfigType.PESDK) {})
    private lateinit var transform: TransformSettings

    /**
     * Runs before each test: the source must be set before loadSource, and the transform is
     * fetched only after the load, when the image size is known.
     */
    @Before
    fun loadAnImageOf800By600() {
        val file = folder.newFile("photo.png")
        FileOutputStream(file).use {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        session[LoadSettings::class].source = Uri.fromFile(file)
        session[LoadState::class].loadSource()
        transform = session[TransformSettings::class]
    }

    @Test
    fun aSquareAspectCutsTheLargestCentredSquareOutOfTheImage() {
        // A 1:1 aspect on an 800 × 600 image gives the largest square, 600 × 600, centred at (400,
        // 300), so the crop runs from x 100 to 700.
        transform.setAspectAsset(CropRatioConfig("imgly_crop_1_1", 1, 1, false))

        val crop = transform.cropRect
        assertEquals(600f, crop.width(), 0.5f)
        assertEquals(600f, crop.height(), 0.5f)
        assertEquals(400f, crop.centerX(), 0.5f)
        assertEquals(300f, crop.centerY(), 0.5f)
        // A forced aspect counts as a change from the defaults.
        assertTrue(transform.hasNonDefaults())
        // Each read of cropRect hands out a rect that the caller gives back with recycle.
        crop.recycle()
    }

    @Test
    fun aCropSmallerThanTheImageIsKeptAndResetGivesTheWholeImage() {
        // A 400 × 300 crop lying fully inside the image, so it should be kept unchanged.
        val wanted = geometry.MultiRect.obtain(100f, 100f, 500f, 400f)
        transform.applyCropRect(wanted)
        val crop = transform.cropRect
        assertEquals(100f, crop.left, 0.5f)
        assertEquals(100f, crop.top, 0.5f)
        assertEquals(500f, crop.right, 0.5f)
        assertEquals(400f, crop.bottom, 0.5f)
        crop.recycle()

        // After reset the crop covers the whole 800 × 600 image and nothing counts as changed.
        transform.reset()
        val whole = transform.cropRect
        assertEquals(0f, whole.left, 0.5f)
        assertEquals(800f, whole.right, 0.5f)
        assertEquals(600f, whole.bottom, 0.5f)
        assertFalse(transform.hasNonDefaults())
        whole.recycle()
    }

    @Test
    fun aQuarterTurnWithAFreeAspectSwapsTheSidesOfTheCrop() {
        // With a free aspect, a quarter turn gives a 600 × 800 crop, the sides swapped, while the
        // centre x stays at 400.
        transform.setRotationDegrees(90)

        val crop = transform.cropRect
        assertEquals(90, transform.rotationDegrees)
        assertEquals(600f, crop.width(), 0.5f)
        assertEquals(800f, crop.height(), 0.5f)
        assertEquals(400f, crop.centerX(), 0.5f)
        crop.recycle()
    }
}
