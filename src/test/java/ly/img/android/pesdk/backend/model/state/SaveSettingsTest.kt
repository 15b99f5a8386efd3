/*
 * Checks that SaveSettings resolves to the editor-specific save settings of the session's product,
 * and how a gallery output is set up. Asking a PESDK session for the abstract class gives the
 * photo settings, and a VESDK session gives the video settings. The same instance comes back when
 * the concrete class is requested. A second case sets gallery output with a PNG format and expands
 * the default output name.
 */
package ly.img.android.pesdk.backend.model.state

import configuration.ConfigType
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.ImageExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SaveSettingsTest {

    /**
     * Each call builds a new session, so the photo and video lookups share no state.
     */
    private fun session(config: ConfigType) =
        StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(config) {})

    @Test
    fun theAbstractSaveSettingsAreThePhotoOrVideoSettingsOfTheProduct() {
        val photo = session(ConfigType.PESDK)
        val photoSettings = photo[SaveSettings::class]
        assertTrue(photoSettings is PhotoEditorSaveSettings)
        // The abstract and concrete lookups must return one and the same object, not two copies.
        assertSame(photoSettings, photo[PhotoEditorSaveSettings::class])

        val video = session(ConfigType.VESDK)
        assertTrue(video[SaveSettings::class] is VideoEditorSaveSettings)
        assertSame(video[SaveSettings::class], video[VideoEditorSaveSettings::class])
    }

    @Test
    fun theGalleryOutputGetsADatedDefaultNameAndTheFormatIsApplied() {
        val settings = session(ConfigType.PESDK)[PhotoEditorSaveSettings::class]
        // A folder with a null name gives GALLERY_URI output and leaves outputName to a default.
        settings.setOutput("Pictures", null)
        settings.applyImageExportFormat(ImageExportFormat.PNG)

        assertEquals(OutputType.GALLERY_URI, settings.outputType)
        assertEquals(ExportFormat.IMAGE_PNG, settings.exportFormat)
        // Switching to PNG leaves jpegQuality at 80.
        assertEquals(80, settings.jpegQuality)
        // The stored name holds placeholders, and placeholderReplacer expands them: "img_"
        // followed by a four-digit group and five two-digit groups, joined by underscores.
        val name = SaveSettings.placeholderReplacer(settings.outputName!!)
        assertTrue(name, Regex("img_\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}").matches(name))
    }
}
