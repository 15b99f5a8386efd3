/*
 * Lists the canvas actions for a selected brush stroke and maps each one to and from a lowercase
 * string.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class BrushCanvasAction {
    BRINGTOFRONT,
    DELETE,
    REDO,
    UNDO;

    fun toValue(): String {
        return when (this) {
            BRINGTOFRONT -> "bringtofront"
            DELETE -> "delete"
            REDO -> "redo"
            UNDO -> "undo"
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): BrushCanvasAction {
            // Only the four exact lowercase strings match. Anything else, including
            // "bring_to_front", throws an IOException.
            return when {
                value == "bringtofront" -> BRINGTOFRONT
                value == "delete" -> DELETE
                value == "redo" -> REDO
                value == "undo" -> UNDO
                else -> throw IOException("Cannot deserialize BrushCanvasAction")
            }
        }
    }
}
