/*
 * Lists canvas actions, each carrying its own string form, and parses strings back into them.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class CanvasAction(private val value: String) {
    ADD("add"),
    BRINGTOFRONT("bringtofront"),
    DELETE("delete"),
    FLIP("flip"),
    INVERT("invert"),
    REDO("redo"),
    UNDO("undo"),
    PLAY_PAUSE("playpause"),
    SOUND_ON_OFF("soundonoff");

    fun toValue(): String {
        return value
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): CanvasAction {
            // An exact match is tried first, then the same value with its underscores removed. So
            // "play_pause" gives PLAY_PAUSE, but "PLAY_PAUSE" still throws because matching is
            // case-sensitive.
            return values().firstOrNull { it.value == value } ?: values().firstOrNull { it.value == value.replace("_", "") }
                ?: throw IOException("Cannot deserialize CanvasAction")
        }
    }
}
