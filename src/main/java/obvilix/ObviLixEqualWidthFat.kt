package obvilix

import android.os.Parcel
import android.os.Parcelable
import mk.TextPathStyle

/**
 * This is an example of how you can create an own Composition.
 * This text design is a variant of ObviLixEqualWidth
 * that uses only the imgly_font_ultra font and no padding.
 *
 * @see ObviLixEqualWidth
 */
open class ObviLixEqualWidthFat : ObviLixEqualWidth {

    /**
     * Organisation of custom parts.
     */
    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_equal_width_fat"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS3 = listOf(
                "imgly_font_ultra")
        /**
         * Standard creator.
         * @see android.os.Parcelable
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixEqualWidthFat> {
            override fun createFromParcel(parcel: Parcel): ObviLixEqualWidthFat
                    = ObviLixEqualWidthFat(parcel)

            override fun newArray(size: Int): Array<ObviLixEqualWidthFat?>
                    = arrayOfNulls(size)

        }
    }

    /**
     * Font presets of this design; never assigned, so it stays null.
     */
    private var fontPresets: TextPathStyle? = null

    /**
     * @see ObviLix.getFontPresets
     */
    override fun getFontPresets(): TextPathStyle? = fontPresets

    /**
     * Constructor of the ObviLix.
     *
     * @param identifier This is the identifier to search for this text design.
     * @param fonts All key words to preselect the needed fonts for this design
     */
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        // No padding around the text
        padding.set(0f, 0f, 0f, 0f)
    }

    /**
     * Only ultra is listed, so the parent's petit_formal_script handling has no font to act on.
     */
    constructor() : this(IDENTIFIER, FONTS3)
    /**
     * The parent constructor first sets padding to 0.1, and it is cleared afterwards here, so zero
     * padding wins. The parent's spacing of 0.025 is kept.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // No padding around the text
        padding.set(0f, 0f, 0f, 0f)
    }
}
