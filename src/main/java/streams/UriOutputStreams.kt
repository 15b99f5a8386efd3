package streams

import android.content.ContentResolver
import android.net.Uri
import app.AppContext
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Opens the output of an export.
 */
object UriOutputStreams {

    /**
     * A `file:` uri (or a bare path) is written directly, any other uri through the content resolver.
     *
     * @throws FileNotFoundException if the uri can not be written.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun open(uri: Uri): OutputStream {
        val scheme = uri.scheme
        if (scheme == null || scheme == ContentResolver.SCHEME_FILE) {
            val path = uri.path ?: throw FileNotFoundException("No path in $uri")
            return FileOutputStream(File(path))
        }
        return AppContext.getContext().contentResolver.openOutputStream(uri)
            ?: throw FileNotFoundException("Can not write to $uri")
    }
}
