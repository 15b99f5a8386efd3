package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import config.OperationRoot
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ClassArrayLoader
import ly.img.android.pesdk.utils.MediaSaver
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
    var saver: AbstractRoxSaver? = null

    private var exportType: ExportFormat? = null

    /**
     * Callback for export finished
     */
    fun interface ExportCallback {
        fun onExportFinished(stateHandler: StateHandler, loadSource: Uri?, outputSource: Uri?)
    }

    private var callback: ExportCallback? = null

    fun getRoxOperationClasses(): Array<Class<*>> {
        return ClassArrayLoader.recursiveClassArrayLoad(
            OperationRoot.classes, RoxOperation::class.java
        )
    }

    /**
     * Returns the export format for the current state
     *
     * It is resolved on the first call and cached till [reset] is called
     *
     * @return resolved export format
     */
    fun resolveExportType(): ExportFormat {
        var exportTypeResult = exportType
        // A null cache means nothing is resolved since the last reset, so the value is taken from
        // SaveSettings.
        if (exportTypeResult == null) exportTypeResult = getSettings(
            SaveSettings::class.java
        ).exportFormat
        // AUTO picks a format from the loaded source: non-image sources give MP4, PNG and GIF give
        // PNG, and any other or missing image gives JPEG.
        if (exportTypeResult == ExportFormat.AUTO) {
            val loadState = getSettings(LoadState::class.java)
            if (loadState.sourceState != LoadState.SourceState.IMAGE) {
                exportTypeResult = ExportFormat.VIDEO_MP4
            } else {
                val imageSource = loadState.imageSource
                exportTypeResult = when (if (imageSource == null) ImageFileFormat.UNSUPPORTED else {
                    imageSource.imageFormat
                }) {
                    ImageFileFormat.PNG, ImageFileFormat.GIF -> ExportFormat.IMAGE_PNG
                    else -> ExportFormat.IMAGE_JPEG
                }
            }
            // This check can override the format chosen from the source with PNG.
            if (getSettings(
                    EditorShowState::class.java
                ).hasTransparency()
            ) {
                exportTypeResult = ExportFormat.IMAGE_PNG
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
        var changed = hasChanges("ly.img.android.pesdk.backend.model.state.TransformSettings") or
            hasChanges("ly.img.android.pesdk.backend.model.state.FilterSettings") or
            hasChanges("ly.img.android.pesdk.backend.model.state.FocusSettings") or
            hasChanges("ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings") or
            hasChanges("ly.img.android.pesdk.backend.model.state.AudioOverlaySettings") or
            hasChanges("ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings")
        // Video composition only counts for VESDK.
        if (configType == configuration.ConfigType.VESDK) {
            changed = changed or hasChanges("ly.img.android.pesdk.backend.model.state.VideoCompositionSettings")
        }
        // Trim changes count unless the caller asks to ignore them.
        val withTrim = if (!ignoreTrim) changed or hasChanges("ly.img.android.pesdk.backend.model.state.TrimSettings") else changed
        return hasChanges(LayerListSettings::class.java) or withTrim
    }

    /**
     * True when the session holds the settings of that class name and they differ from their
     * defaults. A class that is not part of the build counts as unchanged.
     */
    private fun hasChanges(settingsClassName: String): Boolean {
        val stateHandler = stateHandler ?: return false
        return stateHandler.containsSettingsName(settingsClassName) &&
            (stateHandler.getSettingsByName(settingsClassName) as? ImglySettings)?.hasNonDefaults() == true
    }

    private fun hasChanges(settingsClass: Class<*>): Boolean {
        val stateHandler = stateHandler ?: return false
        return stateHandler.containsSettings(settingsClass) &&
            (stateHandler.getStateModel(settingsClass) as? ImglySettings)?.hasNonDefaults() == true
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
            val loadSettings = getSettings(LoadSettings::class.java)
            val inputUri = loadSettings.source
            // The uri is captured now so the posted callback gets this export's uri even if reset
            // clears the field later.
            val outputUri = outputUri

            val finalStateHandler = stateHandler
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
        val exportDest = getSettings(SaveSettings::class.java).outputType
        // Only an allocated gallery uri gets this extra step; user and temp destinations skip it.
        if (exportDest == OutputType.GALLERY_URI && outputUri != null) {
            MediaSaver.finishOutputUri(outputUri)
        }

        notifyChange("EditorSaveState.EXPORT_DONE")
    }

    /**
     * Must be called before an export. Only after [onSuccess] was called an export call should be started.
     * If you start an export without calling [exportToDestination] the result for the export could be unexpected.
     *
     * @param activity the activity used to reserve the gallery entry
     * @param onError called when no output uri could be allocated.
     * @param onSuccess called when on a export start is possible.
     */
    fun exportToDestination(activity: Activity, onError: (() -> Unit), onSuccess: () -> Unit) {
        // Clears the previous uri and format so the format is resolved again from the current
        // settings.
        reset()
        val settingsModel = getSettings(SaveSettings::class.java)
        when (settingsModel.outputType) {
            OutputType.GALLERY_URI -> {
                val exportType = resolveExportType()
                // With no suffix set, an empty one is passed.
                val fileSuffix = settingsModel.outputFolder ?: ""

                MediaSaver.createOutputUri(
                    activity,
                    exportType,
                    fileSuffix,
                    SaveSettings.placeholderReplacer.invoke(settingsModel.outputName
                        ?: System.currentTimeMillis().toString())
                ) { allocatedOutputUri ->
                    outputUri = allocatedOutputUri
                    // A null allocation means the gallery entry could not be reserved.
                    val action = if (outputUri == null) onError else onSuccess
                    action()
                }
            }
            OutputType.USER_URI -> {
                outputUri = settingsModel.outputUri
                onSuccess()
            }
            OutputType.TEMP -> try {
                val fileSuffix = resolveExportType().fileSuffix
                val tempFile = File.createTempFile("imgly_", fileSuffix)
                outputUri = Uri.fromFile(tempFile)
                onSuccess()
            } catch (e: IOException) {
                e.printStackTrace()
                onError()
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
    fun startExport(context: Context?, callback: ExportCallback, progressListener: ProgressState.ProgressListener?) {
        // Set before any work so the render loop's condition holds from the start.
        exporting = true
        notifyChange("EditorSaveState.EXPORT_START")
        val editorShowState = getSettings(EditorShowState::class.java)
        val previewView = editorShowState.getPreviewView()
        if (previewView != null) {
            // With a preview, onExportDone invokes the stored callback.
            this.callback = callback
            if (progressListener != null) {
                getSettings(ProgressState::class.java).addListener(progressListener)
            }
            previewView.startExport()
        } else {
            // Without a preview, the callback is cleared so onExportDone does not call it; it is
            // called below once the loop ends.
            this.callback = null
            ThreadUtils.beginExport()
            GlThread.runOffscreen(Runnable {
                // Reuses the attached StateHandler or builds one from the context and these
                // settings.
                val stateHandler = stateHandler ?: StateHandler(context, owner as SettingsList)
                val imgEditorState = stateHandler[LoadState::class]
                imgEditorState.loadSource()
                val imgEditorEdiorState = stateHandler[EditorShowState::class]
                // Temporary bounds for rendering without a preview
                imgEditorEdiorState.setBounds(0, 0, 1000, 1000)
                val renderer = RoxOperator(stateHandler, true)
                renderer.addExportOperations(*getRoxOperationClasses())

                val progressState = stateHandler[ProgressState::class]
                progressState.start()
                Log.v("Renderer", "start rendering")

                // Always renders at least one frame, then keeps rendering until exporting turns
                // false, which onExportDone does.
                do {
                    Log.v("Renderer", "render frame")
                    renderer.render(false)
                    Log.v("Renderer", "after render frame")
                } while (isExporting())

                Log.v("Renderer", "render done")

                val loadSettings = stateHandler[LoadSettings::class]
                val inputUri = loadSettings.source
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
