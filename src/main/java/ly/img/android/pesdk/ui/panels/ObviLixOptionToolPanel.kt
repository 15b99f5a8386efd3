/*
 * Drives an option panel for editing a selected ObviLix layer. On attach it fills a main list and
 * an optional quick list from UiConfigObviLix, and every tap in either list goes through
 * OptionClickListener. That listener dispatches on the item's integer value to commit, apply,
 * undo, redo, toggle the overlay, close, or push a sub-tool, saving the local state before each
 * sub-tool push. The cached layerSettings and sliderOption are set in onAttached and kept current
 * by refresh, while navigation goes through the shared UiStateMenu and layer changes through
 * LayerListSettings.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import baseresources.LayoutIds
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.panels.item.ToggledImageItem
import ly.img.android.pesdk.ui.panels.item.ValueOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.AnimationEndListener
import ly.img.android.pesdk.utils.DataSourceArrayList
import uiresources.TextLayoutIds
import uiresources.ToolIds

/**
 * Panel Controller for the text design tool
 *
 * @property optionList The list of options used by the optionAdapter.
 */
open class ObviLixOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  private val layerListSettings: LayerListSettings
  private val config: UiConfigObviLix
  protected val menuState: UiStateMenu

  private lateinit var quickOptionList: ArrayList<IntegerOptionItem>
  private lateinit var optionList: DataSourceArrayList<IntegerOptionItem>
  private var quickOptionAdapter: OptionAdapter? = null
  private var optionAdapter: OptionAdapter? = null
  private var quickOptionListView: HorizontalListView? = null
  private var optionListView: HorizontalListView? = null
  /**
   * Cached at attach and on refresh, and keeps its last value when the selection stops being an
   * ObviLix layer.
   */
  private var layerSettings: ObviLixLayerSettings? = null
  private var sliderOption: ValueOption? = null

  /**
   * Reads the selection again on each access and yields null for any non-ObviLix layer, so callers
   * get the live selection rather than the cached layerSettings.
   */
  private val obviLixLayerSettings: ObviLixLayerSettings?
    get() {
      val srcLayerSettings = layerListSettings.getSelected()
      return if (srcLayerSettings is ObviLixLayerSettings) {
        srcLayerSettings
      } else null
    }

  init {
    layerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
    config = stateHandler.getStateModel(UiConfigObviLix::class.java)
    menuState = stateHandler[UiStateMenu::class]
  }

  override fun getLayoutResource(): Int {
    return layoutResId
  }

  /**
   * {@inheritDoc}
   */
  override fun getHistorySettings(): Array<Class<*>> {
    return arrayOf(LayerListSettings::class.java)
  }

  /**
   * {@inheritDoc}
   */
  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    optionList = config.optionList
    optionListView = panelView.findViewById<HorizontalListView>(LayoutIds.optionListView)
    quickOptionListView = panelView.findViewById(ToolIds.quickOptionListView)

    // Each adapter gets its own OptionClickListener, but both route taps into the same value-based
    // dispatch.
    optionAdapter = OptionAdapter().also {
      it.setData(optionList)
      it.setOnItemClickListener(OptionClickListener())
    }

    // The safe cast leaves layerSettings null when the selection is not an ObviLix layer, and
    // updateSliderOption then returns without touching the slider.
    layerSettings = layerListSettings.getSelected() as? ObviLixLayerSettings

    updateSliderOption()

    // The quick option list and its adapter are built only when the layout contains the quick
    // option list view.
    quickOptionListView?.let { quickOptionListView ->
      quickOptionList = createQuickOptionList()

      quickOptionAdapter = OptionAdapter().also {
        it.setData(quickOptionList)
        it.setOnItemClickListener(OptionClickListener())
      }

      quickOptionListView?.adapter = quickOptionAdapter

      // Toggled image items mirror the layer's overlay flag, and show untoggled when no ObviLix
      // layer is cached.
      quickOptionList.forEach {
        if (it is ToggledImageItem) {
          val layerSettings = layerSettings
          it.isToggled = layerSettings?.isOverlayEnabled
              ?: false
        }
      }
    }

    optionListView?.adapter = optionAdapter

    optionList.forEach { item ->
      // The slider option shares the id of the color option
      if (item.value == 6) {
        // If several items carry value 6, the last one wins, and a non-ValueOption item with that
        // value sets sliderOption back to null.
        this.sliderOption = item as? ValueOption
      }
    }
  }

  override fun onDetached() {}

  override fun refresh() {
    // Only an ObviLix selection updates the cache, so any other selection leaves layerSettings and
    // the slider as they were.
    if (layerListSettings.getSelected() is ObviLixLayerSettings) {
      layerSettings = layerListSettings.getSelected() as ObviLixLayerSettings
      updateSliderOption()
    }
  }

  inner class OptionClickListener : OptionAdapter.OnItemClickListener {

    fun onOptionSelected(item: IntegerOptionItem?) {
      // A null item or an unlisted value does nothing. For example, value 8 saves the local state
      // and pushes the sprite duration tool. An item with value 0 must be a ToggledImageItem, or
      // the cast throws.
      when (item?.value) {
        2 -> {
          finishObviLix()
        }
        6 -> {
          selectColorTool()
        }
        7 -> {
          selectLayoutTool()
        }
        8 -> {
          selectDurationTool()
        }

        1 -> applyDefaultAction()
        5 -> closeTool()
        3 -> {
          undoLocalState()
        }
        4 -> {
          redoLocalState()
        }
        0 -> toggleInvertOption(item as ToggledImageItem)
      }
    }

    override fun onItemClick(item: AdapterItem?) {
      onOptionSelected(item as IntegerOptionItem?)
    }
  }

  fun updateVisibility(menuState: UiStateMenu) {
    // Visible only while this very instance is the current tool panel. INVISIBLE keeps the view's
    // layout space, unlike GONE.
    quickOptionListView?.visibility = if (menuState.currentToolPanel == this)
      View.VISIBLE
    else
      View.INVISIBLE
  }

  /**
   * {@inheritDoc}
   */
  override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
    // Uses the live selection, so a non-ObviLix selection skips leaving edit mode and the detach
    // still proceeds.
    obviLixLayerSettings?.setInEditMode(false)

    return super.onBeforeDetach(panelView, revertChanges)
  }

  /**
   * Save the local state and open the color tool
   */
  protected open fun selectColorTool() {
    saveLocalState()
    menuState.pushToolById("imgly_tool_text_design_color")
  }

  fun applyDefaultAction() {
    applyObviLix()
  }

  open fun applyObviLix() {
    val layerSettings = obviLixLayerSettings
    // Both apply and finish do nothing when the current selection is not an ObviLix layer.
    if (layerSettings != null) {
      layerListSettings.replaceCurrentLayerSettingsWithHistory(layerSettings)
      saveLocalState()
    }
  }

  /**
   * Commit the end state and push this tool again
   */
  fun commitEndState() {
    // The isAttached guard keeps a detached panel from saving its end state or pushing itself
    // again.
    if (isAttached) {
      saveEndState()
      selectThisTool()
    }
  }

  /**
   * Commit the current layer settings and save the end state
   */
  fun finishObviLix() {
    val layerSettings = obviLixLayerSettings
    if (layerSettings != null) {
      layerListSettings.commitLayer(layerSettings)
      saveEndState()
    }
  }

  /**
   * Select this tool and push it to the menu
   */
  protected open fun selectThisTool() {
    menuState.pushToolById("imgly_tool_text_design")
  }

  /**
   * Open the layout tool panel
   */
  protected open fun selectLayoutTool() {
    saveLocalState()
    menuState.pushToolById("imgly_tool_text_design_layout")
  }

  /**
   * Opens the sprite duration tool
   */
  protected open fun selectDurationTool() {
    saveLocalState()
    menuState.pushToolById("imgly_tool_sprite_duration")
  }

  /**
   * Remove this tool from the menu
   */
  fun closeTool() {
    val index = menuState.toolStack.indexOfFirst { it.toolPanel === this }
    // The tools above it are left first; a tool that refuses to detach stops the loop.
    if (index >= 1) {
      while (menuState.toolStack.size > index) {
        val size = menuState.toolStack.size
        menuState.leaveCurrentTool(false)
        if (menuState.toolStack.size == size) break
      }
    }
  }

  protected open fun createQuickOptionList(): ArrayList<IntegerOptionItem> {
    return config.quickOptionList
  }

  /**
   * Fades in whichever list views exist and slides each up from one own-height below. With neither
   * view present, the set stays empty but still gets the duration.
   */
  override fun createShowAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    val optionListView = optionListView
    val quickOptionListView = quickOptionListView
    if (optionListView != null && quickOptionListView != null) {
      animatorSet.playTogether(
          ObjectAnimator.ofFloat(optionListView, "alpha", 0f, 1f),
          ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
          ObjectAnimator.ofFloat(optionListView, "translationY", optionListView.height.toFloat(), 0f),
          ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.height.toFloat(), 0f)
      )
      animatorSet.addListener(AnimationEndListener(optionListView, quickOptionListView))
    } else if (optionListView != null) {
      animatorSet.playTogether(
          ObjectAnimator.ofFloat(optionListView, "alpha", 0f, 1f),
          ObjectAnimator.ofFloat(optionListView, "translationY", optionListView.height.toFloat(), 0f)
      )
      animatorSet.addListener(AnimationEndListener(optionListView))
    } else if (quickOptionListView != null) {

      animatorSet.playTogether(
          ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
          ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.height.toFloat(), 0f)
      )
      animatorSet.addListener(AnimationEndListener(quickOptionListView))
    }
    animatorSet.duration = 300L
    return animatorSet
  }

  override fun createExitAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", *floatArrayOf(1f, 0f)),
        ObjectAnimator.ofFloat(panelView, "translationY", *floatArrayOf(0f, (optionListView?.height
            ?: panelView.height).toFloat()))
    )
    animatorSet.addListener(AnimationEndListener(panelView))
    animatorSet.duration = 300L
    return animatorSet
  }

  fun updateUndoRedoOptions(historyState: HistoryState) {
    // Only toggle option items are pushed to the adapter, including those that are neither undo
    // nor redo. For example, item 3 is disabled when canUndo(1) is false.
    quickOptionList.forEach { item ->
      if (item is ToggleOptionItem) {
        // 4 is the redo option, 3 the undo option
        if (item.value == 4 || item.value == 3) {
          val value =
              (item.value == 4 && historyState.canRedo(1))
                  || (item.value == 3 && historyState.canUndo(1))
          item.setEnabled(value)
        }
        quickOptionAdapter?.updateItem(item)
      }
    }
  }

  fun updateStateOptions() {
    quickOptionList.forEach { item ->
      if (item is ToggleOptionItem) {
        // Value 1 is the apply action, which is disabled while the selected layer already has
        // history layer settings.
        if (item.value == 1) {
          item.setEnabled(!layerListSettings.hasHistoryLayerSettings(
              layerListSettings.getSelected()))
        }
        quickOptionAdapter?.updateItem(item)
      }
    }
  }

  /**
   * Update the slider option with the current value
   */
  fun updateSliderOption() {
    // Without a cached ObviLix layer the slider keeps whatever value it showed before.
    val layerSettings = layerSettings ?: return
    sliderOption?.apply {
      setValue(layerSettings.offsetProgress)
      optionAdapter?.updateItem(this)
    }
  }

  fun toggleInvertOption(optionItem: ToggledImageItem) {
    // Flips the flag on the cached layer. The item then shows that layer's flag, or untoggled when
    // no layer is cached.
    layerSettings?.let { it.isOverlayEnabled = !it.isOverlayEnabled }
    optionItem.isToggled = layerSettings?.isOverlayEnabled == true
    quickOptionAdapter?.updateItem(optionItem)
  }

  fun onMenuChanged(menuState: UiStateMenu) {
    // Compares against the runtime class, so a subclass panel saves only when its own class is the
    // current tool's panel class.
    if (menuState.currentToolData.panelClass == javaClass) {
      saveLocalState()
    }
  }

  companion object {
    private val layoutResId = TextLayoutIds.pesdk_text_design_options_panel
  }
}
