package obvilix

import android.os.Parcel
import android.os.Parcelable
import uk.Words

/**
 * This text design sets every word in its own line, in upper case.
 *
 * @see ObviLix
 */
open class ObviLixMegaphone : ObviLix {

    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_megaphone"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf(
                "imgly_font_bungee_inline")

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixMegaphone> {
            override fun createFromParcel(parcel: Parcel) = ObviLixMegaphone(parcel)
            override fun newArray(size: Int): Array<ObviLixMegaphone?> = arrayOfNulls(size)
        }
    }

    /**
     * The text is set in upper case.
     */
    override fun transformText(inputText: String): String = super.transformText(inputText).uppercase()

    /**
     * One word per block.
     */
    override fun getWordCount(words: Words): Int = 1

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)
}
