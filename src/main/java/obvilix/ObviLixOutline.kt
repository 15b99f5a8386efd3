package obvilix

import android.os.Parcel
import android.os.Parcelable

/**
 * This text design sets the text in upper case in an outline font.
 *
 * @see ObviLix
 */
open class ObviLixOutline : ObviLix {

    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_outline"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf(
                "imgly_font_kumar_one_outline")

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixOutline> {
            override fun createFromParcel(parcel: Parcel) = ObviLixOutline(parcel)
            override fun newArray(size: Int): Array<ObviLixOutline?> = arrayOfNulls(size)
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
