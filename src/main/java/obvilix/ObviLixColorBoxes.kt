package obvilix

import android.os.Parcel
import android.os.Parcelable
import nk.WordAttributes
import pk.Block
import uk.Words

/**
 * This text design sets the groups of words alternately as boxes with the words cut out and as plain words.
 *
 * @see ObviLix
 */
open class ObviLixColorBoxes : ObviLix {

    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_color_boxes"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf(
                "imgly_font_campton_bold",
                "imgly_font_galano_grotesque_bold")

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixColorBoxes> {
            override fun createFromParcel(parcel: Parcel) = ObviLixColorBoxes(parcel)
            override fun newArray(size: Int): Array<ObviLixColorBoxes?> = arrayOfNulls(size)
        }
    }

    /**
     * Every other block is a masked block.
     */
    override fun createBlock(words: Words, index: Int, width: Float, attributes: WordAttributes): Block =
        createWordBlock(words, if (index % 2 == 0) BlockType.masked else BlockType.normal, width, attributes)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)
}
