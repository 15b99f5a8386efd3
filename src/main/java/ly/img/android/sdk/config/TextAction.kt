/*
 * Lists the text tool's option actions, each paired with its lowercase string. forValue searches
 * all constants for an exact match and throws IOException if none is found.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class TextAction(private val value: String) {
    ALIGNMENT("alignment"),

    BACKGROUNDCOLOR("backgroundcolor"),

    COLOR("color"),

    FONT("font"),

    DURATION("duration");

    fun toValue(): String = this.value

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): TextAction = values().find { it.value == value }
             ?: throw IOException("Cannot deserialize TextAction")
    }
}
