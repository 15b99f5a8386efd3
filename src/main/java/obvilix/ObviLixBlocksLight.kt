package obvilix

import android.os.Parcel
import android.os.Parcelable
import nk.WordAttributes
import pk.Block
import pk.WordBlock
import sk.DividerBlock
import obvilix.ObviLix.BlockType
import uk.Words

/**
 * Use this implementation in order to provide custom design of the text.
 *
 * This text design is using only the imgly_font_sue_ellen_francisco font
 * and frames the text with a divider block above and below it.
 *
 * @see ObviLix
 */
open class ObviLixBlocksLight : ObviLix {

    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_blocks_light"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf("imgly_font_sue_ellen_francisco")
        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixBlocksLight> {
            override fun createFromParcel(parcel: Parcel) = ObviLixBlocksLight(parcel)
            override fun newArray(size: Int): Array<ObviLixBlocksLight?> = arrayOfNulls(size)
        }
    }

    /**
     * Creates a plain word block for every block type.
     */
    override fun createWordBlock(words: Words, type: BlockType, width: Float,
                                 attributes: WordAttributes): Block = WordBlock(words, width, attributes)

    /**
     * Creates additional blocks for the text.
     * We add here one divider block in the beginning of the text
     * and one in the end.
     */
    override fun createBlocks(lines: ArrayList<Words>, width: Float): MutableList<Block> {
        // The text blocks from super come first, and the dividers are inserted around them
        // afterwards, so the returned list has to stay mutable.
        val textBlocks = super.createBlocks(lines, width)

        // Both dividers take their second argument from the width: at width 1000 it is 32 for the
        // first and 80 for the second.
        val dividerBlockOne = DividerBlock(width, width * 0.032f,
                style = DividerBlock.DividerStyle.longLine)
        val dividerBlockTwo = DividerBlock(width, width * 0.08f,
                style = DividerBlock.DividerStyle.longAndShortLine)
        // Each divider is laid out here, before it joins the list of text blocks.
        dividerBlockOne.layout()
        dividerBlockTwo.layout()

        // Index 0 puts this divider above all text blocks, and the plain add puts the second one
        // after them.
        textBlocks.add(0, dividerBlockOne)
        textBlocks.add(dividerBlockTwo)
        return textBlocks
    }

    /**
     * Constructor of the ObviLix.
     *
     * @param identifier This is the identifier to search for this text design.
     * @param fonts All key words to preselect the needed fonts for this design
     */
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)
    constructor() : this(IDENTIFIER, FONTS)
    /**
     * CREATOR relies on this constructor to restore the design from a parcel.
     */
    constructor(parcel: Parcel) : super(parcel)
}
