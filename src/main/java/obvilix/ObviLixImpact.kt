package obvilix

import android.os.Parcel
import android.os.Parcelable
import mk.TextPathPresets
import mk.TextPathStyle

/**
 * This text design sets the text in upper case with condensed letters and no padding.
 *
 * @see ObviLix
 */
open class ObviLixImpact : ObviLix {

    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_impact"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf(
                "imgly_font_ostrich_sans_black")

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixImpact> {
            override fun createFromParcel(parcel: Parcel) = ObviLixImpact(parcel)
            override fun newArray(size: Int): Array<ObviLixImpact?> = arrayOfNulls(size)
        }
    }

    /**
     * The text is set in upper case.
     */
    override fun transformText(inputText: String): String = super.transformText(inputText).uppercase()

    /**
     * The letters are condensed.
     */
    override fun getFontPresets(): TextPathStyle? = TextPathPresets.condensed

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        padding.set(0f, 0f, 0f, 0f)
    }

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel) {
        padding.set(0f, 0f, 0f, 0f)
    }
}
