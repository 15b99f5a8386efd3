package obvilix

import android.os.Parcel
import android.os.Parcelable
import pk.Block
import sk.DividerBlock
import uk.Words

/**
 * This text design puts a line under every group of words.
 *
 * @see ObviLix
 */
open class ObviLixCrossOut : ObviLix {

    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_crossed_out"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf(
                "imgly_font_permanent_marker")

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixCrossOut> {
            override fun createFromParcel(parcel: Parcel) = ObviLixCrossOut(parcel)
            override fun newArray(size: Int): Array<ObviLixCrossOut?> = arrayOfNulls(size)
        }
    }

    /**
     * A line follows every block of words.
     */
    override fun createBlocks(lines: ArrayList<Words>, width: Float): MutableList<Block> {
        val textBlocks = super.createBlocks(lines, width)
        val blocks = ArrayList<Block>(textBlocks.size * 2)
        for (block in textBlocks) {
            blocks.add(block)
            val line = DividerBlock(width, width * 0.04f, style = DividerBlock.DividerStyle.longLine)
            line.layout()
            blocks.add(line)
        }
        return blocks
    }

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)
}
