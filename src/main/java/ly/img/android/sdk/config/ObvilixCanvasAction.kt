/*
 * Names the six canvas actions of the text design tool and converts each one to and from its
 * lowercase string. forValue reverses toValue for every constant.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class ObvilixCanvasAction {
    ADD,

    BRINGTOFRONT,

    DELETE,

    INVERT,

    REDO,

    UNDO;

    fun toValue(): String {
        return when (this) {
            ADD -> "add"
            BRINGTOFRONT -> "bringtofront"
            DELETE -> "delete"
            INVERT -> "invert"
            REDO -> "redo"
            UNDO -> "undo"
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ObvilixCanvasAction {
            // Matching is exact and case-sensitive, so "Add" or an unknown word throws IOException
            // and no default is returned.
            return when(value) {
                "add" -> ADD
                "bringtofront" -> BRINGTOFRONT
                "delete" -> DELETE
                "invert" -> INVERT
                "redo" -> REDO
                "undo" -> UNDO
                else -> throw IOException("Cannot deserialize ObvilixCanvasAction")
            }
        }
    }
}
