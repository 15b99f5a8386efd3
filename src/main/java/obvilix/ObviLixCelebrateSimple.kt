package obvilix

import android.os.Parcel
import android.os.Parcelable
import dk.LazyImageSource
import dk.LazyInt
import dk.LazyOwner
import pk.Block
import qk.ImageBlock
import nk.WordAttributes
import obvilix.ObviLix.BlockType
import uk.Words
import zk.ComponentLookup
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * This is another example of how you can create an own Composition.
 * This text design will add a big image above the text
 * and hides the banderoles.
 *
 * @see ObviLix
 * @see ObviLixCelebrate
 */
open class ObviLixCelebrateSimple : ObviLixCelebrate {

    /**
     * Organisation of custom attributes parts.
     */
    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_celebrate_simple"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS2 = listOf(
                "imgly_font_allison_regular",
                "imgly_font_rasa_regular")
        /**
         * Standard creator.
         * @see android.os.Parcelable
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixCelebrateSimple> {
            override fun createFromParcel(parcel: Parcel): ObviLixCelebrateSimple
                    = ObviLixCelebrateSimple(parcel)

            override fun newArray(size: Int): Array<ObviLixCelebrateSimple?>
                    = arrayOfNulls(size)

        }
    }

    /**
     * A list of [ImageSource] the image block is taken from.
     */
    var imageSources: List<ImageSource> = listOf(
            ImageBlock.firstDefaultImage,
            ImageBlock.secondDefaultImage,
            ImageBlock.thirdDefaultImage)
        /**
         * Only this class can replace the image list.
         */
        private set

    /**
     * A lazy allocated [ImageSource] out of [imageSources].
     * @see LazyOwner
     * @see [LazyOwner.attach]
     */
    private val imageSourceLazy: LazyImageSource = LazyOwner.attach(
            LazyImageSource { imageSources }, lazyOwner)

    /**
     * Decides whether a block may be masked.
     */
    private val maskedLazy: LazyInt = LazyOwner.attach(LazyInt(2, 1), lazyOwner)

    /**
     * In this method we create our custom scene. It will add an image at the top
     * and hide the banderoles.
     *
     * @see ObviLix.createBlocks
     */
    override fun createBlocks(lines: ArrayList<Words>, width: Float): MutableList<Block> {
        // This holds only for the current layout, because ObviLixCelebrate.layoutText resets it
        // to false before the next one.
        setBanderoleHidden(true)

        val imageWidth = width
        // The image is half as tall as it is wide: width 600 gives 600 by 300.
        val imageHeight = width * 0.5f

        // A single image is taken from imageSources through the lazy holder attached to lazyOwner.
        val imageSource = imageSourceLazy.get()
        val imageBlock = ImageBlock(imageWidth, imageHeight,
                imageSource, true)

        // The image block is laid out here, before it joins the list.
        imageBlock.layout()


        val baseBlocks = super.createBlocks(lines, width)
        // Index 0 places the image above every text block.
        baseBlocks.add(0, imageBlock)

        return baseBlocks
    }

    /**
     * In this method we choose the correct [BlockType]. Short word groups may become a masked block,
     * otherwise the block of [ObviLixCelebrate] is used.
     */
    override fun createBlock(words: Words, index: Int, width: Float, attributes: WordAttributes): Block {
        val wordCount = words.size

        // Groups of fewer than four words are forced to the rasa font, whatever font was picked
        // before. This also applies when the parent builds the block.
        if (wordCount < 4) {
            // Fix default fonts for less words
            attributes.setFont(ComponentLookup.lookup(context, FontAsset::class, "imgly_font_rasa_regular"))
        }

        val masked = maskedLazy.get() == 1

        // Less than 13 words may become a masked block if isBanderoleHidden is false
        if (wordCount < 13 && !isBanderoleHidden && masked) {
            // A masked block needs fewer than 13 words, isBanderoleHidden false and a true value from
            // maskedLazy. Otherwise ObviLixCelebrate builds a plain word block.
            return createWordBlock(words, BlockType.masked, width, attributes)
        }

        return super.createBlock(words, index, width, attributes)
    }

    /**
     * Constructor of the ObviLix.
     *
     * @param identifier This is the identifier to search for this text design.
     * @param fonts All key words to preselect the needed fonts for this design
     */
    constructor(identifier: String, fonts: List<String>)
            : super(identifier, fonts, ObviLixCelebrate.getBanderoles()) {
        // No padding around the text
        padding.set(0f, 0f, 0f, 0f)
    }

    /**
     * This uses its own identifier and fonts but the parent's default banderoles.
     */
    constructor() : this(IDENTIFIER, FONTS2)
    constructor(parcel: Parcel) : super(parcel) {
        // No padding around the text
        padding.set(0f, 0f, 0f, 0f)
    }
}
