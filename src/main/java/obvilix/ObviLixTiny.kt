package obvilix

import android.os.Parcel
import android.os.Parcelable
import mk.TextPathPresets
import mk.TextPathStyle

/**
 * This text design sets the text in upper case with wide letters.
 *
 * @see ObviLix
 */
open class ObviLixTiny : ObviLix {

    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_tiny"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf(
                "imgly_font_roboto_light")

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixTiny> {
            override fun createFromParcel(parcel: Parcel) = ObviLixTiny(parcel)
            override fun newArray(size: Int): Array<ObviLixTiny?> = arrayOfNulls(size)
        }
    }

    /**
     * The text is set in upper case.
     */
    override fun transformText(inputText: String): String = super.transformText(inputText).uppercase()

    /**
     * The letters are set wide.
     */
    override fun getFontPresets(): TextPathStyle? = TextPathPresets.wide

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel)
}
