package obvilix

import android.os.Parcel
import android.os.Parcelable
import lk.Banderole
import lk.TextLayout
import nk.WordAttributes
import pk.Block
import pk.WordBlock
import uk.Words
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * This is an example of how you can create an own Composition.
 * This text design rotates its fonts and uses the transformed words
 * for some of them.
 *
 * @see ObviLix
 */
open class ObviLixCelebrate : ObviLix {

    /**
     * Organisation of custom attributes parts.
     */
    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_celebrate"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf(
                "imgly_font_handycheera_regular",
                "imgly_font_rasa_regular"
        )

        /**
         * A List of banderole assets that are used by this ObviLix.
         */
        private val BANDEROLES = listOf(
                Banderole.firstDefaultBanderole,
                Banderole.secondDefaultBanderole)

        /**
         * Standard creator to recreate parcel object.
         * @see android.os.Parcelable
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixCelebrate> {
            override fun createFromParcel(parcel: Parcel): ObviLixCelebrate
                    = ObviLixCelebrate(parcel)

            override fun newArray(size: Int): Array<ObviLixCelebrate?>
                    = arrayOfNulls(size)

        }

        /**
         * The default banderoles of this ObviLix.
         */
        @JvmStatic
        protected fun getBanderoles() = BANDEROLES
    }

    /**
     * We use this to set the banderoles inactive.
     */
    protected var isBanderoleHidden: Boolean = false
        private set

    /**
     * Creates a new standard WordBlock.
     */
    private fun createWordBlock(words: Words, width: Float, attributes: WordAttributes): Block {
        val fontId = attributes.getFont().getId()
        // Only these two fonts get the transformed words. Allison is not in this class's own
        // fonts, but ObviLixCelebrateSimple lists it.
        val otherWord = if (fontId == "imgly_font_handycheera_regular" || fontId == "imgly_font_allison_regular") {
            words.transformed()
        } else words

        return WordBlock(otherWord, width, attributes)
    }

    /**
     * ObviLixCelebrateSimple sets this while it builds blocks, and layoutText clears it again
     * before each layout.
     */
    fun setBanderoleHidden(hidden: Boolean) {
        isBanderoleHidden = hidden
    }

    /**
     * Resets the banderole state and the spacing before each layout.
     */
    override fun layoutText(text: String, width: Float): TextLayout {
        // Resetting on every layout keeps a hidden state from the previous layout from carrying
        // over. A spacing of 1/30 is about 0.0333.
        isBanderoleHidden = false
        spacing = 1.0f / 30.0f
        return super.layoutText(text, width)
    }

    /**
     * One block for every five words, at least one.
     */
    override fun getBlockCount(words: Words) = Math.max(words.size / 5, 1)

    /**
     * You can change here the amount of displayed words.
     * Note it calls the word count from the super call
     * therefore you have do called the super call to get the original value.
     */
    override fun getWordCount(words: Words): Int {
        val originalWordCount = super.getWordCount(words)
        // This keeps 70% of the base count, truncated, and never less than one. A count of 10
        // gives 7, and a count of 1 gives 0.7, which truncates to 0 and is raised to 1.
        return Math.max((originalWordCount * 0.7f).toInt(), 1)
    }

    /**
     * Every block is a standard word block.
     */
    override fun createBlock(words: Words, index: Int, width: Float, attributes: WordAttributes): Block {
        // The index is ignored here, so every block is a plain word block.
        return createWordBlock(words, width, attributes)
    }

    /**
     * Returns the font assets one after another by the index.
     */
    override fun getFontAsset(index: Int, words: Words): FontAsset {
        // We rotate the fonts
        return fontAssets[index % fontAssets.size]
    }

    /**
     * Constructor of the ObviLix.
     *
     * @param identifier This is the identifier to search for this text design.
     * @param fonts All key words to preselect the needed fonts for this design
     * @param banderoles The banderoles of this design
     */
    constructor(identifier: String, fonts: List<String>, banderoles: List<Banderole>)
            : super(identifier, fonts, banderoles) {
        // No padding around the text
        padding.set(0f, 0f, 0f, 0f)
    }

    /**
     * The no-argument constructor uses the two default banderoles.
     */
    constructor() : this(IDENTIFIER, FONTS, BANDEROLES)
    /**
     * Padding is cleared here as well, so a design restored from a parcel matches one built
     * directly.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // No padding around the text
        padding.set(0f, 0f, 0f, 0f)
    }
}
