package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import java.io.OutputStream
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation

/**
 * Writes the cropped image as a JPEG of [PhotoEditorSaveSettings.jpegQuality] to the output of
 * the export; the rest of the work is the PNG saver's.
 */
class RoxSaverJPEG(saveOperation: RoxSaveOperation) : PngSaver(saveOperation) {

    private val saveSettings by lazy { stateHandler.getStateModel(PhotoEditorSaveSettings::class.java) }

    override fun compress(bitmap: Bitmap, out: OutputStream) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, saveSettings.jpegQuality.coerceIn(0, 100), out)
    }
}
