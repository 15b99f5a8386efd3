package obvilix

import android.os.Parcel
import android.os.Parcelable
import lk.Banderole

/**
 * This text design puts the words on slanted ribbons.
 *
 * @see ObviLix
 */
open class ObviLixBrush : ObviLix {

    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_brush"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf(
                "imgly_font_cookie_regular")

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixBrush> {
            override fun createFromParcel(parcel: Parcel) = ObviLixBrush(parcel)
            override fun newArray(size: Int): Array<ObviLixBrush?> = arrayOfNulls(size)
        }
    }

    constructor(identifier: String, fonts: List<String>, banderoles: List<Banderole>) : super(identifier, fonts, banderoles)

    constructor() : this(IDENTIFIER, FONTS, listOf(Banderole.secondDefaultBanderole))

    constructor(parcel: Parcel) : super(parcel)
}
