package obvilix

import android.os.Parcel
import android.os.Parcelable
import nk.WordAttributes
import pk.Block
import uk.Words

/**
 * This text design sets every group of words as a dark box with the words cut out of it.
 *
 * @see ObviLix
 */
open class ObviLixBlocksDark : ObviLix {

    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_blocks_dark"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf(
                "imgly_font_sue_ellen_francisco")

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixBlocksDark> {
            override fun createFromParcel(parcel: Parcel) = ObviLixBlocksDark(parcel)
            override fun newArray(size: Int): Array<ObviLixBlocksDark?> = arrayOfNulls(size)
        }
    }

    /**
     * Every block is a masked block.
     */
    override fun createBlock(words: Words, index: Int, width: Float, attributes: WordAttributes): Block =
        createWordBlock(words, BlockType.masked, width, attributes)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)
}
