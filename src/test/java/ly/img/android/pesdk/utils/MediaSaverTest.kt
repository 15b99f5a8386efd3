/*
 * Asks MediaSaver for an output Uri for a PNG export and inspects the insert it made through the
 * shadowed content resolver. The entry goes into the primary external image collection, with the
 * base name plus the format's extension, a relative path under Pictures, and IS_PENDING set, which
 * keeps a MediaStore item hidden from other apps until it is cleared.
 */
package ly.img.android.pesdk.utils

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaSaverTest {

    @Test
    fun createsAPendingGalleryEntryInTheFolder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var result: Uri? = null
        MediaSaver.createOutputUri(activity, ExportFormat.IMAGE_PNG, "Edits", "photo_1") { result = it }

        // The callback has already run when createOutputUri returns, since nothing is idled before
        // this check.
        assertNotNull(result)
        val insert = shadowOf(activity.contentResolver).insertStatements.last()
        assertTrue(insert.uri.toString().startsWith(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY).toString()))
        val values = insert.contentValues
        assertEquals("photo_1.png", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("Pictures/Edits", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals(1, values.getAsInteger(MediaStore.MediaColumns.IS_PENDING).toInt())
    }
}
