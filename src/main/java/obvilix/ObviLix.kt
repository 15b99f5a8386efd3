package obvilix

import android.os.Parcel
import android.os.Parcelable
import dk.LazyOwner
import geometry.MultiRect
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.sqrt
import lk.Banderole
import lk.TextLayout
import ly.img.android.pesdk.backend.model.config.AssetConfig2
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import mk.TextPathStyle
import nk.WordAttributes
import pk.Block
import pk.WordBlock
import uk.Words
import zk.ComponentLookup

/**
 * A text design: it lays out a text as a stack of blocks ([layoutText]). The words of the text are
 * split into groups ([getWordCount]); each group becomes a block ([createBlock]) in a font of the
 * design ([getFontAsset]) that fills the width. Subclasses change these steps.
 *
 * A design is an asset of the editor ([AssetConfig]); its fonts are looked up in the assets it is
 * bound to ([context]).
 */
open class ObviLix : AssetConfig2 {

    /**
     * The kinds of word blocks: plain words, or words cut out of a filled box.
     */
    enum class BlockType {
        normal,
        masked
    }

    companion object {
        /**
         * Identifier of this ObviLix.
         */
        @JvmField
        val IDENTIFIER = "imgly_text_design_default"

        /**
         * A List of Resource Fonts that are used by this ObviLix.
         */
        private val FONTS = listOf("imgly_font_open_sans_bold")

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLix> {
            override fun createFromParcel(parcel: Parcel) = ObviLix(parcel)
            override fun newArray(size: Int): Array<ObviLix?> = arrayOfNulls(size)
        }
    }

    private val fontIds: List<String>
    private val banderoles: List<Banderole>

    /** The space between two blocks, relative to the layout width. */
    var spacing: Float = 0.02f

    /** The space around the blocks, relative to the layout width. */
    val padding: MultiRect = MultiRect.permanent(0.05f, 0.05f, 0.05f, 0.05f)

    /** The assets of the editor session the fonts are looked up in. */
    lateinit var context: AssetConfig

    /** Makes the random picks of a layout. */
    val lazyOwner = LazyOwner()

    /** The fonts of the design. */
    val fontAssets: List<FontAsset>
        get() = fontIds.map { ComponentLookup.lookup(context, FontAsset::class, it) }

    /**
     * Constructor of the ObviLix.
     *
     * @param identifier This is the identifier to search for this text design.
     * @param fonts All key words to preselect the needed fonts for this design
     * @param banderoles The ribbons the blocks of words sit on, none for plain words
     */
    constructor(identifier: String, fonts: List<String>, banderoles: List<Banderole>) : super(identifier) {
        fontIds = fonts
        this.banderoles = banderoles
    }

    constructor(identifier: String, fonts: List<String>) : this(identifier, fonts, emptyList())

    constructor() : this(IDENTIFIER, FONTS)

    constructor(parcel: Parcel) : super(parcel) {
        fontIds = parcel.createStringArrayList() ?: emptyList()
        banderoles = (parcel.createIntArray() ?: IntArray(0)).map { Banderole.all[it] }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeStringList(fontIds)
        dest.writeIntArray(banderoles.map { Banderole.all.indexOf(it) }.toIntArray())
    }

    /** Every design is registered and looked up as an [ObviLix]. */
    final override fun getConfigType(): Class<*> = ObviLix::class.java

    /**
     * Changes the text before it is split into words.
     */
    open fun transformText(inputText: String): String = inputText.trim()

    /**
     * The number of blocks the words are spread over: about as many blocks as words per block.
     */
    open fun getBlockCount(words: Words): Int = max(ceil(sqrt(words.size.toDouble())).toInt(), 1)

    /**
     * The number of words of each block.
     */
    open fun getWordCount(words: Words): Int =
        max(ceil(words.size.toDouble() / getBlockCount(words)).toInt(), 1)

    /**
     * The letter setting of the blocks, or null for the plain one.
     */
    open fun getFontPresets(): TextPathStyle? = null

    /**
     * The font of the block with the index: one of the design's fonts, picked at random.
     */
    open fun getFontAsset(index: Int, words: Words): FontAsset {
        val fonts = fontAssets
        return fonts[lazyOwner.random.nextInt(fonts.size)]
    }

    /**
     * Creates a block of words of the type.
     */
    open fun createWordBlock(words: Words, type: BlockType, width: Float, attributes: WordAttributes): Block =
        WordBlock(words, width, attributes, type == BlockType.masked)

    /**
     * Creates the block of a group of words.
     */
    open fun createBlock(words: Words, index: Int, width: Float, attributes: WordAttributes): Block =
        createWordBlock(words, BlockType.normal, width, attributes)

    /**
     * Creates and lays out the blocks of the groups of words, one block per group.
     */
    open fun createBlocks(lines: ArrayList<Words>, width: Float): MutableList<Block> {
        val blocks = ArrayList<Block>(lines.size)
        lines.forEachIndexed { index, words ->
            val attributes = WordAttributes(getFontAsset(index, words), pathStyle = getFontPresets())
            val block = createBlock(words, index, width, attributes)
            block.layout()
            blocks.add(block)
        }
        return blocks
    }

    /**
     * Lays out the text for the width in pixels. The random picks depend on the text only, so a
     * text is laid out the same way every time.
     */
    open fun layoutText(text: String, width: Float): TextLayout {
        lazyOwner.reset(text.hashCode().toLong())
        val words = Words.of(transformText(text))
        val lines = ArrayList<Words>()
        if (words.isNotEmpty()) {
            val wordCount = getWordCount(words).coerceIn(1, words.size)
            words.chunked(wordCount).forEach { lines.add(Words(it)) }
        }
        val contentWidth = width * (1f - padding.left - padding.right)
        val blocks = createBlocks(lines, contentWidth)
        val paddingPixels = MultiRect.obtain(
            padding.left * width, padding.top * width, padding.right * width, padding.bottom * width
        )
        val layout = TextLayout(blocks, width, spacing * width, paddingPixels, banderoles)
        paddingPixels.recycle()
        return layout
    }
}
