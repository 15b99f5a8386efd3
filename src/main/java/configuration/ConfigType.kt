package configuration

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

    private companion object {
        val VIDEO_TOOLS = setOf(ToolType.AUDIO, ToolType.COMPOSITION, ToolType.TRIM, ToolType.VIDEO_LIBRARY)
    }
}
