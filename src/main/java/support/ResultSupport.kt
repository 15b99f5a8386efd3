package support

import android.app.Activity
import export.ExportResult
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** The editor's result when the host asked for it as a broadcast. */
object ResultSupport {

    /**
     * With a broadcast [action] the export runs on in the background, so the editor can close
     * (EditorSaveState.EXPORT_START_IN_BACKGROUND), and its result is broadcast under [action],
     * to receivers that hold [permission], once the file is written. Without an action nothing
     * happens.
     */
    @JvmStatic
    fun prepareResultBroadcast(activity: Activity, stateHandler: StateHandler, action: String?, permission: String?) {
        if (action == null) return
        val appContext = activity.applicationContext
        stateHandler[EditorSaveState::class].startExportWithCallback(appContext) { handler, source, result ->
            val intent = ExportResult.Builder(ExportResult.Status.EXPORT_DONE)
                .setProduct(handler.config)
                .setSource(source)
                .setOutputUri(result)
                .setSettingsList(handler.createSettingsListDump())
                .buildIntent()
            intent.action = action
            appContext.sendBroadcast(intent, permission)
        }
        stateHandler.notifyStateChange("EditorSaveState.EXPORT_START_IN_BACKGROUND", false)
    }
}
