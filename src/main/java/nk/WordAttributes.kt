package nk

import android.graphics.Color
import android.graphics.Paint
import ly.img.android.pesdk.backend.model.config.FontAsset
import mk.TextPathStyle

/**
 * How the words of a block are drawn: font, alignment, colour and letter setting.
 */
class WordAttributes @JvmOverloads constructor(
    private var font: FontAsset,
    var alignment: Paint.Align = Paint.Align.CENTER,
    var textColor: Int = Color.WHITE,
    var pathStyle: TextPathStyle? = null
) {
    fun getFont(): FontAsset = font

    fun setFont(font: FontAsset) {
        this.font = font
    }

    fun font(): FontAsset = font

    fun alignment(): Paint.Align = alignment

    fun color(): Int = textColor
}
