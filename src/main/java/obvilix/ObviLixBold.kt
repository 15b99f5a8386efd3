package obvilix

import android.os.Parcel
import android.os.Parcelable

/**
 * This text design sets the text in upper case with bold fonts.
 *
 * @see ObviLix
 */
open class ObviLixBold : ObviLix {

    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_bold"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf(
                "imgly_font_open_sans_bold",
                "imgly_font_roboto_black")

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixBold> {
            override fun createFromParcel(parcel: Parcel) = ObviLixBold(parcel)
            override fun newArray(size: Int): Array<ObviLixBold?> = arrayOfNulls(size)
        }
    }

    /**
     * The text is set in upper case.
     */
    override fun transformText(inputText: String): String = super.transformText(inputText).uppercase()

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)
}
