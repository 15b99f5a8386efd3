package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton

import app.AppContext

import ly.img.android.pesdk.utils.BitmapLoader
import ly.img.android.pesdk.utils.ExifUtils
import ly.img.android.pesdk.utils.ThreadUtils

import java.io.File

import panelitems.PermissionHelper

/**
 * This is the GalleryButton that you can add to your layout.xml.
 * When added to the Layout, it will display the last image
 * that was taken from and saved to the image gallery.
 */
class GalleryButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageButton(context, attrs, defStyle), PermissionHelper.Callback {

    /**
     * The task is created once per button and reused by every later permission grant.
     */
    val loadLastImage: ThreadUtils.Task = LoadLastImageTask("LoadLastImage${System.identityHashCode(this)}", this)

    init {
        // The flag is read only at construction, so changing it later has no effect on existing
        // buttons.
        if (!deferInitialLoad) {
            // Posted so the permission check runs on the main thread after construction finishes.
            post {
                checkPermission()
            }
        }
    }

    /**
     * Only checks the permission and never requests it. If it is missing, nothing loads. API 33
     * and up uses READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
     */
    private fun checkPermission() {
        if (PermissionHelper.hasPermissions(
                context,
                arrayOf(
                    if (Build.VERSION.SDK_INT >= 33) "android.permission.READ_MEDIA_IMAGES"
                    else "android.permission.READ_EXTERNAL_STORAGE"
                )
            )
        ) {
            onGranted()
        }
    }

    override fun onGranted() {
        post {
            loadLastImage.start()
        }

    }

    override fun onDenied() {
        // NOP
    }

    companion object {
        /**
         * This flag will disable the initial image load.
         * You have to call the method manually your self.
         */
        @JvmField
        var deferInitialLoad = false

        /**
         * The column that is used to sort all images by date: [MediaStore.Images.Media.DATE_TAKEN].
         */
        val dateColumn: String = MediaStore.Images.Media.DATE_TAKEN
            get() {
                return field
            }
    }

    /**
     * Loads the newest gallery image from a DCIM folder and shows it on the button.
     */
    private class LoadLastImageTask(
        name: String,
        private val button: GalleryButton
    ) : ly.img.android.pesdk.utils.ThreadUtils.Task(name) {
        override fun run() {
            // Read on the main thread. If the button has not been measured yet this is 0.
            val buttonWidth: Int = ThreadUtils.runOnMainThreadAndWait { button.measuredWidth }
            val orderBy = "$dateColumn DESC"
            val filePathColumn = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, dateColumn)
            val query = AppContext.getContext().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, null, null, orderBy)
            var foundImage: Bitmap? = null
            var degree = 0f

            // The cursor is closed by use. A null cursor leaves the bitmap null, which clears the
            // button.
            query?.use {
                if (it.count > 0) {
                    it.moveToFirst()
                    do {
                        val path = it.getString(1)
                        // Rotation is read before the DCIM check, so on a match it belongs to the
                        // decoded file.
                        degree = ExifUtils.readRotation(path).toFloat()
                        // Rows are newest first (DESC), so the first existing path containing
                        // "DCIM" wins.
                        if (path.contains("DCIM") && File(path).exists()) {
                            foundImage = BitmapLoader.decodeFile(path, buttonWidth, true)
                            break
                        }
                    } while (it.moveToNext())
                }
            }
            // Both updates run on the main thread.
            ThreadUtils.runOnMainThreadAndWait {
                button.setImageBitmap(foundImage)
                button.rotation = degree
            }
        }
    }
}
