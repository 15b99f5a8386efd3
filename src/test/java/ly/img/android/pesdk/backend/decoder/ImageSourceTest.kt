/*
 * Checks ImageSource on real files written under a TemporaryFolder. A 200 x 100 red PNG reports
 * its format and size, and decodes to the sizes asked for. A text file reports an empty size, is
 * unsupported, and gives a null bitmap. A drawn sticker class made without a variant starts at
 * variant 0. The NATIVE graphics mode makes Robolectric encode and decode actual pixels.
 */
package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.FileOutputStream
import model.ImageSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageSourceTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun aPngFileGivesItsSizeAndBitmapsScaledToTheRequest() {
        val picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.RED)
        val file = folder.newFile("picture.png")
        FileOutputStream(file).use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val source = ImageSource.create(Uri.fromFile(file))

        assertEquals(ImageFileFormat.PNG, source.imageFormat)
        assertEquals(ImageSize(200, 100), source.size)
        assertTrue(source.isSupportedImage)

        // Exact: fits into 50 x 50 with the aspect ratio kept.
        val exact = source.getBitmap(50, 50, false)
        // 200 x 100 is scaled by 0.25 to fit 50 x 50, giving 50 x 25; the pixel at 25, 12 lies
        // near the centre and stays red.
        assertEquals(50, exact.width)
        assertEquals(25, exact.height)
        assertEquals(Color.RED, exact.getPixel(25, 12))

        // Aligned: the next power-of-two sampling that is not smaller than the request.
        val aligned = source.getBitmap(60, 60, true)
        // Halving 200 x 100 once gives 100 x 50; halving again would give 50 x 25, whose width is
        // below the requested 60.
        assertEquals(100, aligned.width)
        assertEquals(50, aligned.height)
    }

    @Test
    fun aFileThatIsNoImageIsReportedAsUnsupported() {
        val file = folder.newFile("notes.txt")
        file.writeText("just some words, no picture")

        val source = ImageSource.create(Uri.fromFile(file))

        // An unreadable file gives an empty size and a null bitmap instead of throwing.
        assertTrue(source.size.isEmpty())
        assertFalse(source.isSupportedImage)
        assertNull(source.getBitmap(50, 50, true))
    }

    @Test
    fun aDrawnSourceMadeWithoutAVariantIsAtVariantZero() {
        assertEquals(0, ImageSource.create(stickers.WhiteDayOfWeekSticker::class.java).variantIndex)
    }
}
