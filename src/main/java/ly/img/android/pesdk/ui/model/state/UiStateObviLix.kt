package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The choices of the text design tool that outlive one text: the design (a colour of
 * [UiConfigObviLix.textColorList]) and the layout ([UiConfigObviLix.obviLixList]) a new text
 * design layer starts with. Until the user picks one, the defaults of [UiConfigObviLix] apply.
 */
class UiStateObviLix : ImglyState() {
    companion object

    private val config by lazy { getSettings(UiConfigObviLix::class.java) }

    private var selectedDesignIdValue: Int? = null

    private var selectedLayoutIdValue: String? = null

    fun getSelectedDesignId(): Int = selectedDesignIdValue ?: config.defaultTextColor

    fun setSelectedDesignId(designId: Int) {
        selectedDesignIdValue = designId
    }

    fun getSelectedLayoutId(): String = selectedLayoutIdValue ?: config.defaultLayoutId

    fun setSelectedLayoutId(layoutId: String) {
        selectedLayoutIdValue = layoutId
    }
}
