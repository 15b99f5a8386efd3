package ly.img.android.sdk.config

/**
 * A category of stickers in the configuration: either its own stickers ([items]) or, without
 * them, one of the editor's built-in categories named by [identifier].
 */
class StickerCategoryClass {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: AssetURI? = null
    var items: Array<StickerItemClass>? = null

    /**
     * Sets up the source of the category's stickers before the category is added.
     */
    var provider: StickerProvider? = null
}
