package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Class for background removal state.
 */
open class BackgroundRemovalState : ImglyState() {
    /**
     * Background removal state.
     */
    enum class SupportState {
        UNKNOWN,
        YES,
        NO
    }

    /**
     * Get the current background removal state.
     */
    var state = SupportState.UNKNOWN
        set(state) {
            field = state
            // UNKNOWN fires no callback. The value is not compared before the callback, so setting
            // YES twice fires the callback twice.
            when (state) {
                SupportState.YES -> notifyChange("BackgroundRemovalState.IS_SUPPORTED")
                SupportState.NO -> notifyChange("BackgroundRemovalState.IS_UNSUPPORTED")
                else -> {
                }
            }
        }
}
