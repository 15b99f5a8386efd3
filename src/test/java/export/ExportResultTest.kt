/*
 * Builds a result intent with ExportResult.Builder and reads each extra back. The status and the
 * product are stored as their names, and the source and result uris are stored as parcelables.
 */
package export

import android.net.Uri
import configuration.ConfigType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExportResultTest {

    @Test
    fun theResultIntentCarriesStatusProductAndUris() {
        val source = Uri.parse("file:///sdcard/in.jpg")
        val output = Uri.parse("file:///sdcard/out.jpg")
        val intent = ExportResult.Builder(ExportResult.Status.EXPORT_DONE)
            .setProduct(ConfigType.PESDK)
            .setSource(source)
            .setOutputUri(output)
            .buildIntent()

        // The status and the product are read as strings, so they are stored by name.
        assertEquals("EXPORT_DONE", intent.getStringExtra(ExportResult.EXTRA_STATUS))
        assertEquals("PESDK", intent.getStringExtra(ExportResult.EXTRA_PRODUCT))
        assertEquals(source, intent.getParcelableExtra<Uri>(ExportResult.EXTRA_SOURCE_URI))
        assertEquals(output, intent.getParcelableExtra<Uri>(ExportResult.EXTRA_RESULT_URI))
    }
}
