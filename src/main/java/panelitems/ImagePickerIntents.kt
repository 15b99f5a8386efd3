/*
 * Builds an intent for choosing images from shared storage. createImagePickerIntent fixes the URI
 * and image MIME type, then hands off to buildPickIntent, which picks the intent action and adds
 * the settings both actions share.
 */
package panelitems

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import photopicker.PhotoPickerSupport

/**
 * Builds local image picker intents using the Android Photo Picker when available and
 * falling back to [Intent.ACTION_PICK] otherwise.
 */
object ImagePickerIntents {
  @JvmStatic
  fun createImagePickerIntent(allowMultiple: Boolean): Intent {
    return buildPickIntent(
      uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
      type = "image/*",
      allowMultiple = allowMultiple,
    )
  }

  private fun buildPickIntent(
    uri: Uri,
    type: String,
    allowMultiple: Boolean,
  ): Intent {
    // Both checks must pass to use the system photo picker; otherwise the older pick action is the
    // fallback.
    val pickerIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && PhotoPickerSupport.isAvailable()) {
      Intent(MediaStore.ACTION_PICK_IMAGES).apply {
        if (allowMultiple) {
          // Without this extra the photo picker returns one image, so multi-select asks for the
          // platform's maximum.
          putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, MediaStore.getPickImagesMaxLimit())
        }
      }
    } else {
      Intent(Intent.ACTION_PICK).apply {
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
      }
    }
    // These last steps apply to both branches, so either intent gets the same data, MIME filter
    // and read grant.
    pickerIntent.setDataAndType(uri, type)
    pickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf(type))
    pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    return pickerIntent
  }
}
