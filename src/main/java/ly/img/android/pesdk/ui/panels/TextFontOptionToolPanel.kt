/*
 * Lists font previews in a horizontal option list and sets the tapped font on the selected text
 * layer. onAttached fills an OptionAdapter from UiConfigText and preselects the layer's current
 * font by id. The panel is its own click listener, so a tap reaches onItemClick, which resolves
 * the FontAsset, writes it into the layer's text config, notifies the layer and saves the local
 * state. The adapter is dropped on detach.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.AnimationEndListener
import uiresources.LayoutIds

/**
 * The font of the selected text layer ("imgly_tool_text_font"), chosen from the font previews of
 * [UiConfigText].
 */
open class TextFontOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    OptionAdapter.OnItemClickListener {

    private val layerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
    private val uiConfigText = stateHandler.getStateModel(UiConfigText::class.java)

    private var adapter: OptionAdapter? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_option_list

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    /**
     * Read again on each access, so it follows the current selection; it is null when the selected
     * layer is not a text layer.
     */
    private val textLayer: TextLayerSettings?
        get() = layerListSettings.getSelected() as? TextLayerSettings

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val fontList = uiConfigText.fontPreviewList
        // Null when no text layer is selected.
        val fontId = textLayer?.textConfig?.font?.id
        adapter = OptionAdapter().also {
            it.setData(fontList)
            it.setOnItemClickListener(this)
            // setSelection is called only when findById returns an item.
            fontList.findById(fontId)?.let { item -> it.setSelection(item) }
        }
        (panelView.findViewById<View>(LayoutIds.optionList) as HorizontalListView).adapter = adapter
    }

    override fun onItemClick(item: AdapterItem) {
        // A tap does nothing when no text layer is selected, when the item is not a FontItem, or
        // when no FontAsset with the item's identifier is found.
        val layer = textLayer ?: return
        val fontItem = item as? FontItem ?: return
        val font = stateHandler.getStateModel(AssetConfig::class.java)
            .findAsset(FontAsset::class.java, fontItem.identifier) as? FontAsset ?: return
        layer.textConfig.font = font
        // The font is set on the existing text config, so the layer is told of the change
        // explicitly before the local state is saved.
        layer.notifyConfigChanged()
        saveLocalState()
    }

    override fun onDetached() {
        adapter = null
    }

    override fun createShowAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        // Fades in while rising from one panel height below its rest position, over 300 ms.
        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))
        set.addListener(AnimationEndListener(panelView))
        set.duration = 300
        return set
    }

    override fun createExitAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        // Fades out while sinking by the panel's height.
        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat()))
        set.addListener(AnimationEndListener(panelView))
        set.duration = 300
        return set
    }
}
