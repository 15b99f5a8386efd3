package ly.img.android.sdk.config

/**
 * A sticker in the configuration: one of the editor's built-in stickers named by [identifier],
 * or a new one loaded from [stickerURI].
 */
class StickerItemClass {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: AssetURI? = null
    var stickerURI: AssetURI? = null
    var tintMode: TintMode? = null
}
