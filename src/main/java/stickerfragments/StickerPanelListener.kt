package stickerfragments

import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Takes the image that a sticker fragment picked, to be added as a sticker.
 */
fun interface StickerPanelListener {
    fun onImageSourceSelected(imageSource: ImageSource)
}
