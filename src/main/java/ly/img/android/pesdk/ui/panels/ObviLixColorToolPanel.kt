/*
 * Shows the text design colours in a horizontal option list and applies the one the user taps.
 * onAttached fills an OptionAdapter from the config list and preselects the matching colour. A tap
 * goes through selectColor, which writes UiStateObviLix, then the selected text design layer if
 * there is one, then the local state. The show and exit animations fade and slide the panel over
 * 300 ms.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import baseresources.LayoutIds
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.model.state.UiStateObviLix
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.AnimationEndListener
import uiresources.TextLayoutIds

/**
 * Panel of the text design tool that lists the colours ([UiConfigObviLix.textColorList]). A picked
 * colour colours the selected text design layer and is the colour of the next new one.
 */
open class ObviLixColorToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  private val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
  private val config: UiConfigObviLix = stateHandler.getStateModel(UiConfigObviLix::class.java)
  private val uiState: UiStateObviLix = stateHandler.getStateModel(UiStateObviLix::class.java)

  private var listView: HorizontalListView? = null
  private var adapter: OptionAdapter? = null

  /** The selected layer when it is a text design layer, else null. */
  private val obviLixLayerSettings: ObviLixLayerSettings?
    get() = layerListSettings.getSelected() as? ObviLixLayerSettings

  override fun getLayoutResource(): Int = TextLayoutIds.pesdk_text_design_options_panel

  override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    listView = panelView.findViewById(LayoutIds.optionListView)

    // The layer's own colour comes first; with no text design layer selected, the value that
    // selectColor last stored via setSelectedDesignId is used, so the colour meant for the next
    // new layer stays marked.
    val currentColor = obviLixLayerSettings?.overlayColor ?: uiState.getSelectedDesignId()
    adapter = OptionAdapter().also {
      it.setData(config.textColorList)
      // Matches by colour value; when no listed colour equals currentColor, firstOrNull passes
      // null.
      it.setSelection(config.textColorList.firstOrNull { item -> item.config.color == currentColor })
      it.setOnItemClickListener { item -> selectColor(item as ColorItem) }
    }
    listView?.adapter = adapter
  }

  /**
   * Applies the colour of the item to the selected text design layer and keeps it for new ones.
   */
  protected open fun selectColor(item: ColorItem) {
    val color = item.config.color
    // Stored before the layer is touched, so the choice is kept even when no text design layer is
    // selected and the next line does nothing.
    uiState.setSelectedDesignId(color)
    obviLixLayerSettings?.overlayColor = color
    // Runs after both writes, including when no layer was changed.
    saveLocalState()
  }

  override fun onDetached() {}

  override fun createShowAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    // translationY starts at the panel's own height, so a 200 px tall panel starts 200 px below
    // its rest position and rises to 0 while alpha goes from 0 to 1.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
    )
    animatorSet.addListener(AnimationEndListener(panelView))
    animatorSet.duration = 300L
    return animatorSet
  }

  override fun createExitAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    // Reverse of the show animation: the panel fades out while moving down by its own height.
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
    )
    animatorSet.addListener(AnimationEndListener(panelView))
    animatorSet.duration = 300L
    return animatorSet
  }
}
