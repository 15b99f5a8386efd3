package core

import android.content.Context
import font.DrawableFont
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * A sticker drawn on a canvas when it is shown, such as the current time or date.
 */
abstract class Sticker(context: Context) : CanvasDecoderDrawable(context) {

    /**
     * The fonts the stickers draw with, by font asset id; the files are the app's font assets.
     */
    enum class Font(val assetId: String) {
        OpenSans("imgly_font_open_sans_bold"),
        NunitoBold("imgly_font_nunito_bold")
    }

    fun getDrawableFont(font: Font): DrawableFont =
        DrawableFont(FontAsset(font.assetId, "fonts/${font.assetId}.ttf").typeface)
}
