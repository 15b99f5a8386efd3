package ly.img.android.pesdk.utils

import android.net.Uri
import java.io.File
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Turns picked or configured sources into ones the editor can read.
 */
object SourceUtils {

  /**
   * A Uri without scheme is a plain file path and becomes a file Uri; any other Uri is used as is.
   *
   * @return the readable Uri, or null for an empty one
   */
  @JvmStatic
  fun resolveUri(stateHandler: StateHandler, uri: Uri): Uri? {
    val text = uri.toString()
    return when {
      text.isEmpty() -> null
      uri.scheme == null -> Uri.fromFile(File(text))
      else -> uri
    }
  }

  /**
   * The video source with its Uri resolved by [resolveUri]; the same source if nothing changes.
   */
  @JvmStatic
  fun getVideoSource(stateHandler: StateHandler, source: VideoSource): VideoSource {
    val uri = source.uri ?: return source
    val resolved = resolveUri(stateHandler, uri) ?: return source
    return if (resolved == uri) source else VideoSource.create(resolved)
  }
}
