/*
 * Maps the sticker tool's canvas actions to their configuration strings and back; reading any
 * other string throws IOException.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class StickerCanvasAction {
    ADD,
    BRINGTOFRONT,
    DELETE,
    FLIP,
    REDO,
    UNDO;

    /**
     * This is the inverse of forValue. Each string is the lowercase constant name with no
     * separators.
     */
    fun toValue(): String {
        // There is no else, so each new constant needs a string here and a branch in forValue.
        return when (this) {
            ADD -> "add"
            BRINGTOFRONT -> "bringtofront"
            DELETE -> "delete"
            FLIP -> "flip"
            REDO -> "redo"
            UNDO -> "undo"
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): StickerCanvasAction {
            // Case matters, so "Undo" is rejected.
            return when (value) {
                "add" -> ADD
                "bringtofront" -> BRINGTOFRONT
                "delete" -> DELETE
                "flip" -> FLIP
                "redo" -> REDO
                "undo" -> UNDO
                else -> throw IOException("Cannot deserialize StickerCanvasAction")
            }
        }
    }
}
