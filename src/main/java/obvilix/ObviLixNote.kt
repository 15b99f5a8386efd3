package obvilix

import android.os.Parcel
import android.os.Parcelable
import nk.WordAttributes
import pk.Block
import pk.WordBlock
import uk.Words

/**
 * This text design sets the text in lower case in a handwritten font.
 *
 * @see ObviLix
 */
open class ObviLixNote : ObviLix {

    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_note"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf(
                "imgly_font_trash_hand")

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixNote> {
            override fun createFromParcel(parcel: Parcel) = ObviLixNote(parcel)
            override fun newArray(size: Int): Array<ObviLixNote?> = arrayOfNulls(size)
        }
    }

    /**
     * Every block takes the words in lower case.
     */
    override fun createBlock(words: Words, index: Int, width: Float, attributes: WordAttributes): Block =
        WordBlock(words.transformed(), width, attributes)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)
}
