package ly.img.android.sdk.config

import android.net.Uri
import java.io.File

/**
 * Reading of configuration values.
 */
object ConfigLoader {

    /**
     * Turns a configured location into a Uri: a string with a scheme ("https://…", "file://…",
     * "content://…") is parsed as is, a plain path becomes a file Uri.
     */
    @JvmStatic
    fun parseUri(value: String): Uri? =
        if (Uri.parse(value).scheme != null) Uri.parse(value) else Uri.fromFile(File(value))
}
