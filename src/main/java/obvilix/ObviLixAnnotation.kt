package obvilix

import android.os.Parcel
import android.os.Parcelable
import pk.Block
import sk.DividerBlock
import uk.Words

/**
 * This text design underlines the text with a long and a short line.
 *
 * @see ObviLix
 */
open class ObviLixAnnotation : ObviLix {

    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_annotation"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf(
                "imgly_font_nexa_script")

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixAnnotation> {
            override fun createFromParcel(parcel: Parcel) = ObviLixAnnotation(parcel)
            override fun newArray(size: Int): Array<ObviLixAnnotation?> = arrayOfNulls(size)
        }
    }

    /**
     * The lines follow the text blocks.
     */
    override fun createBlocks(lines: ArrayList<Words>, width: Float): MutableList<Block> {
        val blocks = super.createBlocks(lines, width)
        val divider = DividerBlock(width, width * 0.08f, style = DividerBlock.DividerStyle.longAndShortLine)
        divider.layout()
        blocks.add(divider)
        return blocks
    }

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)
}
