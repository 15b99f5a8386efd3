package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.content.Context
import android.net.Uri
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.n1_2
import ly.img.android.pesdk.backend.operator.rox.saver.a_2
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.g0_2
import ly.img.android.pesdk.utils.k0_2
import ly.img.android.pesdk.utils.x0_2
import oi.g_2
import java.io.File
import java.io.IOException

/**
 * ### Setting wrapper for the export endpoint
 *
 * If you want to just export a current state to the file system,
 * take a look at [ly.img.android.pesdk.backend.model.state.SaveSettings]
 */
class EditorSaveState : ImglyState() {
    /**
     * Volatile because the render loop in startExport reads this flag on another thread, and it
     * must see the false written by onExportDone or it never stops.
     */
    @Volatile
    private var exporting = false
    var saver: a_2? = null

    private var exportType: uj.d_2? = uj.d_2.AUTO

    /**
     * Callback for export finished
     */
    fun interface ExportCallback {
        fun onExportFinished(stateHandler: StateHandler, loadSource: Uri?, outputSource: Uri?)
    }

    private var callback: ExportCallback? = null

    fun getRoxOperationClasses(): Array<Class<*>> {
        return g0_2.recursiveClassArrayLoad(
            g_2.b, RoxOperation::class.java
        )
    }

    /**
     * Returns the export format for the current state
     *
     * It is resolved on the first call and cached till [reset] is called
     *
     * @return resolved export format
     */
    fun resolveExportType(): uj.d_2 {
        var exportTypeResult = exportType
        // A null cache means nothing is resolved since the last reset, so the value is taken from
        // SaveSettings.
        if (exportTypeResult == null) exportTypeResult = p(
            SaveSettings::class
        ).V()
        // AUTO picks a format from the loaded source: non-image sources give MP4, PNG and GIF give
        // PNG, and any other or missing image gives JPEG.
        if (exportTypeResult == uj.d_2.AUTO) {
            val loadState = getStateModel(LoadState::class.java)
            if (loadState.E() != LoadState.a_2.IMAGE) {
                exportTypeResult = uj.d_2.VIDEO_MP4
            } else {
                val imageSource = loadState.B()
                exportTypeResult = when (if (imageSource == null) ImageFileFormat.UNSUPPORTED else {
                    imageSource.imageFormat
                }) {
                    ImageFileFormat.PNG, ImageFileFormat.GIF -> uj.d_2.IMAGE_PNG
                    else -> uj.d_2.IMAGE_JPEG
                }
            }
            // This check can override the format chosen from the source with PNG.
            if (p(
                    EditorShowState::class
                ).F0()
            ) {
                exportTypeResult = uj.d_2.IMAGE_PNG
            }
        }
        // After this the cache is never AUTO, so later calls return it unchanged until reset
        // clears it.
        exportType = exportTypeResult
        return exportTypeResult
    }

    /**
     * Checks the settings that are relevant for the export
     *
     * @param ignoreTrim skips the trim settings
     */
    fun hasChanges(ignoreTrim: Boolean): Boolean {
        // The non-short-circuit or evaluates every check, even after one has already reported a
        // change.
        var changed = r("ly.img.android.pesdk.backend.model.state.TransformSettings") or
            r("ly.img.android.pesdk.backend.model.state.FilterSettings") or
            r("ly.img.android.pesdk.backend.model.state.FocusSettings") or
            r("ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings") or
            r("ly.img.android.pesdk.backend.model.state.AudioOverlaySettings") or
            r("ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings")
        // Video composition only counts for VESDK.
        if (n() == configuration.ConfigType.VESDK) {
            changed = changed or r("ly.img.android.pesdk.backend.model.state.VideoCompositionSettings")
        }
        // Trim changes count unless the caller asks to ignore them.
        val withTrim = if (!ignoreTrim) changed or r("ly.img.android.pesdk.backend.model.state.TrimSettings") else changed
        return q(LayerListSettings::class.java) or withTrim
    }

    /**
     * Already a Renderer is exporting?
     *
     * @return the current state
     */
    fun isExporting(): Boolean {
        return exporting
    }

    fun onExportDone() {
        if (callback != null) {
            val loadSettings = getStateModel(LoadSettings::class.java)
            val inputUri = loadSettings.T()
            // The uri is captured now so the posted callback gets this export's uri even if reset
            // clears the field later.
            val outputUri = outputUri

            val finalStateHandler = i()
            ThreadUtils.runOnMainThread(object : ThreadUtils.RunOnMainTask() {
                override fun run() {
                    callback?.onExportFinished(finalStateHandler, inputUri, outputUri)
                    // Cleared after firing, so a callback fires at most once per export.
                    callback = null
                }
            })
        }

        exporting = false

        val outputUri = outputUri
        val exportDest = p(SaveSettings::class).a0()
        // Only an allocated gallery uri gets this extra step; user and temp destinations skip it.
        if (exportDest == uj.h_2.GALLERY_URI && outputUri != null) {
            k0_2.g(outputUri)
        }

        d("EditorSaveState.EXPORT_DONE")
    }

    /**
     * Must be called before an export. Only after [onSuccess] was called an export call should be started.
     * If you start an export without calling [exportToDestination] the result for the export could be unexpected.
     *
     * @param activity the activity used to reserve the gallery entry
     * @param onError called when no output uri could be allocated in the gallery.
     * @param onSuccess called when on a export start is possible.
     */
    fun exportToDestination(activity: Activity, onError: (() -> Unit), onSuccess: () -> Unit) {
        // Clears the previous uri and format so the format is resolved again from the current
        // settings.
        reset()
        val settingsModel = p(SaveSettings::class)
        when (settingsModel.a0()) {
            uj.h_2.GALLERY_URI -> {
                val exportType = resolveExportType()
                // With no suffix set, an empty one is passed.
                val fileSuffix = settingsModel.W() ?: ""

                k0_2.d(
                    activity,
                    exportType,
                    fileSuffix,
                    SaveSettings.F.a().invoke(settingsModel.Y()
                        ?: System.currentTimeMillis().toString())
                ) { allocatedOutputUri ->
                    outputUri = allocatedOutputUri
                    // A null allocation means the gallery entry could not be reserved.
                    val action = if (outputUri == null) onError else onSuccess
                    action()
                }
            }
            uj.h_2.USER_URI -> {
                outputUri = settingsModel.f0()
                onSuccess()
            }
            uj.h_2.TEMP -> try {
                val fileSuffix = resolveExportType().b()
                val tempFile = File.createTempFile("imgly_", fileSuffix)
                outputUri = Uri.fromFile(tempFile)
                onSuccess()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            else -> {}
        }
    }

    /**
     * Clears the output uri and the resolved export type.
     */
    fun reset() {
        outputUri = null
        exportType = null
    }

    /**
     * Uri set by the [ly.img.android.pesdk.backend.model.state.SaveSettings] or directly, the result is written to it.
     * It must fit the media mime type.
     */
    var outputUri: Uri? = null

    /**
     * Starts the export. With a preview attached it renders through the preview,
     * otherwise a renderer on the GL thread renders till the export is done.
     *
     * @param context used to create a StateHandler if none is attached
     * @param callback is called after the export with the relevant uris and the StateHandler
     * @param progressListener optional listener for the export progress
     */
    fun startExport(context: Context?, callback: ExportCallback, progressListener: ProgressState.b_2?) {
        // Set before any work so the render loop's condition holds from the start.
        exporting = true
        d("EditorSaveState.EXPORT_START")
        val editorShowState = getStateModel(EditorShowState::class.java)
        val previewView = editorShowState.M()
        if (previewView != null) {
            // With a preview, onExportDone invokes the stored callback.
            this.callback = callback
            if (progressListener != null) {
                getStateModel(ProgressState::class.java).K(progressListener)
            }
            previewView.O()
        } else {
            // Without a preview, the callback is cleared so onExportDone does not call it; it is
            // called below once the loop ends.
            this.callback = null
            ThreadUtils.beginExport()
            ly.img.android.opengl.canvas.h_2.i(Runnable {
                // Reuses the attached StateHandler or builds one from the context and these
                // settings.
                val stateHandler = i() ?: StateHandler(context, j() as SettingsList)
                val imgEditorState = stateHandler[LoadState::class]
                imgEditorState.J()
                val imgEditorEdiorState = stateHandler[EditorShowState::class]
                // Temporary bounds for rendering without a preview
                imgEditorEdiorState.L0(0, 0, 1000, 1000)
                val renderer = n1_2(stateHandler, true)
                renderer.h(*getRoxOperationClasses())

                val progressState = stateHandler[ProgressState::class]
                progressState.F()
                x0_2.j("Renderer", "start rendering")

                // Always renders at least one frame, then keeps rendering until exporting turns
                // false, which onExportDone does.
                do {
                    x0_2.j("Renderer", "render frame")
                    renderer.render(false)
                    x0_2.j("Renderer", "after render frame")
                } while (isExporting())

                x0_2.j("Renderer", "render done")

                val loadSettings = stateHandler[LoadSettings::class]
                val inputUri = loadSettings.T()
                // Read after the loop, so it holds the uri the export wrote to.
                val outputUri = outputUri

                ThreadUtils.runOnMainThread(object : ThreadUtils.RunOnMainTask() {
                    override fun run() {
                        callback.onExportFinished(stateHandler, inputUri, outputUri)
                        ThreadUtils.endExport()
                    }
                })
            })
        }
    }

    /**
     * Begin a export with a function callback if you don't need a progress listener.
     * After Export it give the callback the relevant uris and the StateHandler.
     *
     * @param context  used to create a StateHandler if none is attached
     * @param callback is called after the Export with the relevant uris and the StateHandler
     */
    fun startExportWithCallback(context: Context?, callback: (StateHandler, Uri?, Uri?) -> Unit) {
        // Adapts the lambda to ExportCallback; no progress listener is attached.
        startExport(context, object : ExportCallback {
            override fun onExportFinished(stateHandler: StateHandler, loadSource: Uri?, outputSource: Uri?) {
                callback(stateHandler, loadSource, outputSource)
            }
        }, null)
    }
}
