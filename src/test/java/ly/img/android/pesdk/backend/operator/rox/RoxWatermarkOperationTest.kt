/*
 * Checks RoxWatermarkOperation: where watermarkRect places a watermark inside a crop, that the
 * export chain runs it before the saver, and that it changes the output only once a watermark
 * image is set. The placement case works through the numbers for every alignment. The render case
 * reuses the test source and sink operations and their companion fields.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.graphics.RectF
import app.AppContext
import config.OperationRoot
import geometry.MultiRect
import java.io.File
import java.io.FileOutputStream
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ClassArrayLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoxWatermarkOperationTest {

    private lateinit var stateHandler: StateHandler

    @Before
    fun setUp() {
        AppContext.init(RuntimeEnvironment.getApplication())
        stateHandler = StateHandler(RuntimeEnvironment.getApplication())
        // The sink's companion fields are shared with the other Rox tests and are reset here.
        TestSinkOperation.received = null
        TestSinkOperation.renders = 0
    }

    @Test
    fun watermarkRectFollowsAlignmentSizeAndInset() {
        val operation = RoxWatermarkOperation()
        // Crop 100 x 80 at (10, 20): shorter side 80, a 2:1 watermark at size 0.5 is 40 x 20, inset 0.1 is 8.
        val crop = RectF(10f, 20f, 110f, 100f)
        // Traced from the crop: a left or top edge is 10 + 8 = 18 or 20 + 8 = 28; a right edge is
        // 110 − 8 = 102 and a bottom edge is 100 − 8 = 92; CENTER puts the 40 × 20 box around (60,
        // 60).
        val expected = mapOf(
            WatermarkSettings.Alignment.TOP_LEFT to RectF(18f, 28f, 58f, 48f),
            WatermarkSettings.Alignment.TOP_RIGHT to RectF(62f, 28f, 102f, 48f),
            WatermarkSettings.Alignment.BOTTOM_LEFT to RectF(18f, 72f, 58f, 92f),
            WatermarkSettings.Alignment.BOTTOM_RIGHT to RectF(62f, 72f, 102f, 92f),
            WatermarkSettings.Alignment.CENTER to RectF(40f, 50f, 80f, 70f)
        )
        for ((alignment, rect) in expected) {
            // Arguments, in order: the output rect, the crop, the watermark size 200 × 100, size
            // factor 0.5, inset 0.1 and the alignment.
            val out = operation.watermarkRect(MultiRect.obtain(), crop, 200, 100, 0.5f, 0.1f, alignment)
            assertEquals(alignment.name, rect, RectF(out))
        }
        // A portrait watermark gets the long side as its height.
        val portrait = operation.watermarkRect(MultiRect.obtain(), crop, 50, 100, 0.5f, 0f, WatermarkSettings.Alignment.TOP_LEFT)
        // For 50 × 100 at size 0.5, the height is 0.5 × 80 = 40 and the width 20; with no inset it
        // starts at the crop corner (10, 20).
        assertEquals(RectF(10f, 20f, 30f, 60f), RectF(portrait))
    }

    @Test
    fun exportChainHoldsTheWatermarkBeforeTheSaver() {
        // The full export chain, loaded as the class list under OperationRoot.
        val chain = ClassArrayLoader.recursiveClassArrayLoad(OperationRoot.classes, RoxOperation::class.java).toList()
        val watermark = chain.indexOf(RoxWatermarkOperation::class.java)
        // The watermark is not the first step and comes before RoxSaveOperation.
        assertTrue(watermark > 0)
        assertTrue(watermark < chain.indexOf(RoxSaveOperation::class.java))
    }

    @Test
    fun watermarkIsDrawnOnlyWhenAnImageIsSet() {
        val operator = RoxOperator(stateHandler, true)
        operator.addExportOperations(
            TestSourceOperation::class.java, RoxWatermarkOperation::class.java, TestSinkOperation::class.java
        )

        operator.render(false)
        // With no image set, the watermark step passes the source texture through as it is.
        assertSame(TestSourceOperation.texture, TestSinkOperation.received)

        val file = File.createTempFile("watermark", ".png")
        FileOutputStream(file).use {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // A 20 × 10 image, set through the session's WatermarkSettings.
        stateHandler.getStateModel(WatermarkSettings::class.java).image = ImageSource.create(file)

        operator.render(false)
        assertNotNull(TestSinkOperation.received)
        // Now the sink receives a texture other than the source's, the one the watermark was drawn
        // on.
        assertNotSame(TestSourceOperation.texture, TestSinkOperation.received)
    }
}
