package obvilix

import android.os.Parcel
import android.os.Parcelable
import dk.LazyOwner
import dk.LazyTextPath
import lk.TextLayout
import mk.TextPathPresets
import mk.TextPathStyle
import nk.WordAttributes
import pk.Block
import pk.WordBlock
import uk.Words
import zk.ComponentLookup
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * The ObviLixEqualWidth creates a text design in upper case with the fonts
 * "imgly_font_ultra", "imgly_font_bungee_inline" and "imgly_font_petit_formal_script".
 * The font "imgly_font_petit_formal_script" is used at most once per layout.
 *
 * @see ObviLix
 */
open class ObviLixEqualWidth : ObviLix {

    /**
     * This organizes the identifier and fonts of this ObviLix.
     */
    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_equal_width"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf(
                "imgly_font_ultra",
                "imgly_font_bungee_inline",
                "imgly_font_petit_formal_script")

        /**
         * Standard creator.
         * @see android.os.Parcelable
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixEqualWidth> {
            override fun createFromParcel(parcel: Parcel): ObviLixEqualWidth
                    = ObviLixEqualWidth(parcel)

            override fun newArray(size: Int): Array<ObviLixEqualWidth?>
                    = arrayOfNulls(size)

        }

    }

    /**
     * Records whether petit_formal_script was already handed out in the current layout. It is
     * reset in layoutText.
     */
    private var petitFormalUsed = false

    /**
     * Dynamically allocated presets out of TextPathPresets
     */
    private val fontPresetsLazy: LazyTextPath = LazyOwner.attach(
            LazyTextPath { TextPathPresets.getAll() }, lazyOwner)

    /**
     * @see ObviLix.getFontPresets
     */
    override fun getFontPresets(): TextPathStyle? = fontPresetsLazy.get()

    /**
     * We will transform all the Text to upper case.
     */
    override fun transformText(inputText: String): String {
        // Upper-casing runs after the base transform, so it applies to whatever super returns.
        val toUpperCase = super.transformText(inputText).uppercase()
        return toUpperCase
    }

    override fun createBlock(words: Words, index: Int, width: Float, attributes: WordAttributes): Block {
        // FONTS[2] is petit_formal_script, and only that font gets transformed words.
        val args = if (attributes.getFont().getId() == FONTS[2]) words.transformed() else words
        return WordBlock(args, width, attributes)
    }

    override fun getFontAsset(index: Int, words: Words): FontAsset {
        val fontAsset = super.getFontAsset(index, words)
        // The second and later picks of petit_formal_script are replaced by bungee_inline, so it
        // appears at most once per layout.
        if (fontAsset.getId() == FONTS[2]) {
            if (petitFormalUsed) {
                return ComponentLookup.lookup(context, FontAsset::class, "imgly_font_bungee_inline")
            } else {
                petitFormalUsed = true
            }
        }
        return fontAsset
    }

    /**
     * Resets the font usage before each layout.
     */
    override fun layoutText(text: String, width: Float): TextLayout {
        // Without this reset, petit_formal_script would be replaced in every layout after the
        // first.
        petitFormalUsed = false
        return super.layoutText(text, width)
    }

    /**
     * Constructor of the ObviLix.
     *
     * @param identifier This is the identifier to search for this text design.
     * @param fonts All key words to preselect the needed fonts for this design
     */
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        // The spacing is 0.25/10 = 0.025, and all four padding values are 0.1.
        spacing = 0.25f / 10f
        padding.top = 0.1f
        padding.left = 0.1f
        padding.bottom = 0.1f
        padding.right = 0.1f
    }

    constructor() : this(IDENTIFIER, FONTS)
    /**
     * The parcel path repeats the same spacing and padding as the other constructor, and the two
     * must be kept in step.
     */
    constructor(parcel: Parcel) : super(parcel) {
        spacing = 0.25f / 10f
        padding.top = 0.1f
        padding.left = 0.1f
        padding.bottom = 0.1f
        padding.right = 0.1f
    }
}
