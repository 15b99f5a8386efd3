package ly.img.android.pesdk.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import app.AppContext
import java.io.File
import java.io.IOException
import ly.img.android.pesdk.backend.model.constant.ExportFormat

/**
 * Makes the gallery entries that exports are written to.
 */
object MediaSaver {
    private const val TAG = "MediaSaver"

    /**
     * Makes a gallery entry for a file named [name] in [folder] of the pictures (or, for a video,
     * the movies) collection and gives its uri to [callback], or null if no entry could be made.
     * From Android 10 on the entry stays pending, hidden from other apps, until
     * [finishOutputUri] is called.
     */
    @JvmStatic
    fun createOutputUri(activity: Activity, format: ExportFormat, folder: String, name: String, callback: (Uri?) -> Unit) {
        val isVideo = format == ExportFormat.VIDEO_MP4
        val directory = if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
        val fileName = name + format.fileSuffix
        val uri = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType(format))
                    put(MediaStore.MediaColumns.RELATIVE_PATH, if (folder.isEmpty()) directory else "$directory/$folder")
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                val collection = if (isVideo) {
                    MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                } else {
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                }
                activity.contentResolver.insert(collection, values)
            } else {
                @Suppress("DEPRECATION")
                val outputFolder = File(Environment.getExternalStoragePublicDirectory(directory), folder)
                if (!outputFolder.isDirectory && !outputFolder.mkdirs()) {
                    throw IOException("Can not create $outputFolder")
                }
                val file = File(outputFolder, fileName)
                file.createNewFile()
                Uri.fromFile(file)
            }
        } catch (e: Exception) {
            Log.e(TAG, "No gallery entry for $fileName", e)
            null
        }
        callback(uri)
    }

    /**
     * Shows the written file of [uri] in the gallery: a pending entry is released, a file is
     * scanned.
     */
    @JvmStatic
    fun finishOutputUri(uri: Uri) {
        val context = AppContext.getContext()
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            MediaScannerConnection.scanFile(context, arrayOf(uri.path), null, null)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.IS_PENDING, 0)
            }
            context.contentResolver.update(uri, values, null, null)
        }
    }

    private fun mimeType(format: ExportFormat): String = when (format) {
        ExportFormat.VIDEO_MP4 -> "video/mp4"
        ExportFormat.IMAGE_PNG -> "image/png"
        else -> "image/jpeg"
    }
}
