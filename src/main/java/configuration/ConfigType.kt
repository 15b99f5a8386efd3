package configuration

import android.content.Context
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The editor a settings list belongs to: the photo editor (PESDK) or the video editor (VESDK).
 * UNKNOWN is the config of settings that are not attached yet.
 */
enum class ConfigType {
    UNKNOWN,
    PESDK,
    VESDK;

    /** The photo editor has no video tools; the video editor has every tool. */
    fun supports(toolType: ToolType): Boolean = when (this) {
        UNKNOWN -> false
        PESDK -> toolType !in VIDEO_TOOLS
        VESDK -> true
    }

    companion object {
        private val VIDEO_TOOLS = setOf(ToolType.AUDIO, ToolType.COMPOSITION, ToolType.TRIM, ToolType.VIDEO_LIBRARY)

        /** The config of the editor the context belongs to; UNKNOWN outside an editor. */
        @JvmStatic
        fun fromContext(context: Context): ConfigType = try {
            StateHandler.getInstance(context).config
        } catch (e: StateHandler.StateHandlerException) {
            UNKNOWN
        }
    }
}
