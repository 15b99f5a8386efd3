package launcher

import android.app.Activity
import android.content.Intent
import configuration.ConfigType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.activity.EditorActivity2
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity
import ly.img.android.pesdk.ui.activity.VideoEditorActivity

/**
 * How a host opens the editor: it hands over the settings list, and the editor that matches the
 * list's config (photo or video) is started for a result.
 */
class ExportLauncher(private val activity: Activity) {
    private var settingsList: SettingsList? = null

    fun setSettingsList(settingsList: SettingsList): ExportLauncher {
        this.settingsList = settingsList
        return this
    }

    fun start(activity: Activity, requestCode: Int) {
        val settings = settingsList ?: throw IllegalStateException("No settings list to start the editor with")
        val editor = when (settings.config) {
            ConfigType.PESDK -> PhotoEditorActivity::class.java
            ConfigType.VESDK -> VideoEditorActivity::class.java
            else -> throw IllegalArgumentException("No editor for a ${settings.config} settings list")
        }
        @Suppress("DEPRECATION")
        activity.startActivityForResult(
            Intent(this.activity, editor).putExtra(EditorActivity2.EXTRA_SETTINGS_LIST, settings),
            requestCode
        )
    }
}
