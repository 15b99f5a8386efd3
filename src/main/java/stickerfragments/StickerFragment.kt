package stickerfragments

import androidx.fragment.app.Fragment

/**
 * A page of the sticker tool that offers stickers from its own source (a search, say) instead of a
 * sticker list. The sticker tool panel creates it and sets itself as the listener of the picks.
 */
abstract class StickerFragment : Fragment() {

    private var listener: StickerPanelListener? = null

    fun setListener(listener: StickerPanelListener?) {
        this.listener = listener
    }

    /**
     * Hands a picked image to the listener set at that moment; without one the pick is dropped.
     */
    fun stickerSelectedListener(): StickerPanelListener = StickerPanelListener { imageSource ->
        listener?.onImageSourceSelected(imageSource)
    }

    /**
     * Brings the page back to its start state.
     */
    open fun reset() {
    }

    /**
     * Called when the sticker tool panel closes, so the page starts anew next time.
     */
    open fun onToolPanelDetach() {
        reset()
    }
}
