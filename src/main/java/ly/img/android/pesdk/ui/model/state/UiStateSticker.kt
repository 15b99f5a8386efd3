package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * State of the sticker tool within one editor session.
 */
class UiStateSticker : ImglyState() {

    /**
     * Index of the sticker category chosen last, restored when the sticker tool opens again.
     */
    var lastSelectedIndex: Int = 0
}
