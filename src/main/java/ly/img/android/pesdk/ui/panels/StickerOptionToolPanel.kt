/*
 * Drives the editing panel for the currently selected image sticker layer. It has three controls:
 * a filtered option list, a quick option list with undo, redo and delete, and one seek slider that
 * edits opacity, brightness, contrast or saturation. onAttached binds the views and adapters and
 * then calls refresh. refresh reads the selected layer, derives temporaryEnabled and rebuilds the
 * option filter, which reads that flag back through the panel. Clicks from both adapters go
 * through onEntityClicked: most actions change the layer and call saveLocalState, while adjustment
 * options switch sliderMode. Slider drags write to the layer live and are saved once in
 * onSeekFinished.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState.SupportState
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.SwitchOptionItem
import ly.img.android.pesdk.ui.panels.item.ThumbnailPairItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.AnimationEndListener
import panelitems.FilteredList
import slider.SliderMode
import stickerresources.Ids
import stickerresources.Layouts
import uiresources.LayoutIds

/**
 * The panel is the click listener for both option adapters and the change listener for the single
 * seek slider.
 */
open class StickerOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
  OptionAdapter.OnItemClickListener, SeekSlider.SeekChangeListener {

  private lateinit var seekBar: SeekSlider
  private lateinit var optionsListView: HorizontalListView
  private lateinit var quickOptionListView: HorizontalListView
  private lateinit var listAdapter: OptionAdapter
  private lateinit var quickListAdapter: OptionAdapter
  /**
   * Filtered view over uiConfig.optionList. setupOptions swaps its filter whenever the selected
   * sticker changes.
   */
  private lateinit var optionList: FilteredList<IntegerOptionItem>
  private lateinit var quickOptionList: ArrayList<IntegerOptionItem>
  /**
   * Keeps the running slider animation so a later toggle can cancel it before starting a new one.
   */
  private var animatorSet: AnimatorSet? = null
  private val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
  private val uiConfig: UiConfigSticker = stateHandler.getStateModel(UiConfigSticker::class.java)
  /**
   * Null when the selected layer is not an ImageStickerLayerSettings, or after onDetached. All the
   * setters and actions below then do nothing to a layer.
   */
  private var stickerSettings: ImageStickerLayerSettings? = null
  /**
   * Read by OptionFilter to decide whether the temporary switch item passes the filter.
   */
  private var temporaryEnabled: Boolean = false

  override fun getLayoutResource(): Int = LAYOUT_RESOURCE

  override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)
  /**
   * Selects which layer property the slider edits. NONE means the slider is hidden.
   */
  private var sliderMode = SliderMode.NONE

  /**
   * Without a sticker layer these getters return positive infinity, and animateSliderVisibility
   * uses the result as the slider's target value.
   */
  open val brightness: Float
    get() = stickerSettings?.getBrightness() ?: Float.POSITIVE_INFINITY

  open val opacity: Float
    get() = stickerSettings?.getOpacity() ?: Float.POSITIVE_INFINITY

  open val contrast: Float
    get() = stickerSettings?.getContrast() ?: Float.POSITIVE_INFINITY

  open val saturation: Float
    get() = stickerSettings?.getSaturation() ?: Float.POSITIVE_INFINITY


  /**
   * Falls back to -1 when no sticker layer is selected, and that value is passed straight to the
   * color items' setIndex.
   */
  open val tintColorIndex: Int
    get() = stickerSettings?.getTintColor() ?: -1

  open val inkColorIndex: Int
    get() = stickerSettings?.getInkColor() ?: -1


  companion object {
    private val LAYOUT_RESOURCE = Layouts.stickerOptionPanel

    /**
     * These ids are compared with IntegerOptionItem.value from the configured option lists.
     * setupOptions decides which ids pass the filter.
     */
    private const val OPTION_REPLACE_STICKER_ID = 0
    private const val OPTION_TINT_COLOR_SELECT_ID = 1
    private const val OPTION_INK_COLOR_SELECT_ID = 2
    private const val OPTION_FLIP_HORIZONTAL_ID = 3
    private const val OPTION_FLIP_VERTICAL_ID = 4
    private const val OPTION_ROTATE_STICKER_ID = 5
    private const val OPTION_TO_FRONT_ID = 6
    private const val OPTION_DELETE_ID = 7
    private const val OPTION_REDO_STEP_ID = 8
    private const val OPTION_UNDO_STEP_ID = 9
    private const val OPTION_CONTRAST_ADJUSTMENT_ID = 10
    private const val OPTION_SATURATION_ADJUSTMENT_ID = 11
    private const val OPTION_BRIGHTNESS_ADJUSTMENT_ID = 12
    private const val OPTION_OPACITY_ID = 13
    private const val OPTION_OPEN_STICKER_SELECTION_ID = 14
    private const val OPTION_IS_TEMPORARY_ID = 15
    private const val OPTION_DURATION_ID = 16
  }


  protected open val menuState: UiStateMenu
    get() = stateHandler.getStateModel(UiStateMenu::class.java)

  /**
   * Toggles whether the temporary option is shown, depending on the background removal support.
   */
  open fun toggleTemporaryOptions() {
    // Can be called before onAttached. Without this guard the lateinit access would throw.
    if (!this::optionList.isInitialized) {
      return
    }
    // Flips the flag only when background-removal support disagrees with it: YES while disabled
    // turns it on, NO while enabled turns it off. Any other support state leaves it unchanged.
    // refresh() re-runs OptionFilter so the temporary item appears or disappears.
    if (stickerSettings?.bgRemovalSupport == SupportState.YES && !temporaryEnabled
      || stickerSettings?.bgRemovalSupport == SupportState.NO && temporaryEnabled
    ) {
      temporaryEnabled = !temporaryEnabled
      optionList.refresh()
    }
  }

  /**
   * Sets the given mode for sliders. If slider is equal to the given parameter, it will hide the slider.
   *
   * @param selectSlider the given slider mode.
   */
  private fun toggleSliderMode(selectSlider: SliderMode) {
    // Choosing the mode that is already active hides the slider and clears the list selection.
    // Passing NONE while already NONE just replays the hide animation.
    if (sliderMode === selectSlider) {
      sliderMode = SliderMode.NONE
      listAdapter.setSelection(null)
    } else {
      sliderMode = selectSlider
    }
    animateSliderVisibility()
  }

  /**
   * Sets the visibility of sliders according to the slider mode.
   */
  open fun animateSliderVisibility() {
    if (!this::optionList.isInitialized) {
      return
    }
    // For CONTRAST, positive values are halved so the slider shows half of them. For example,
    // contrast 1.5 becomes slider 0.75, and onSeekChanged doubles it back. Negative contrast is
    // passed through unchanged.
    var value = 0f
    when (sliderMode) {
      SliderMode.OPACITY -> value = opacity
      SliderMode.BRIGHTNESS -> value = brightness
      SliderMode.CONTRAST -> {
        value = contrast
        if (value > 0) {
          value /= 2
        }
      }
      SliderMode.SATURATION -> value = saturation
      SliderMode.NONE -> value = 0f
    }
    val animateIn = sliderMode !== SliderMode.NONE
    val seekBar = seekBar
    // Cancelling the previous set stops two animations fighting over the same slider properties.
    // The cancelled set's listener then skips its end-visibility update.
    animatorSet?.cancel()
    animatorSet = null
    val set = AnimatorSet()
    // Range, value, alpha and offset animate together, so the slider morphs into the new mode's
    // min/max. The quick option list moves with the slider, but its start value is taken from the
    // slider's translationY, not its own.
    set.playTogether(
      ObjectAnimator.ofFloat(seekBar, "min", seekBar.min, sliderMode.minValue),
      ObjectAnimator.ofFloat(seekBar, "max", seekBar.max, sliderMode.maxValue),
      ObjectAnimator.ofFloat(seekBar, "value", seekBar.value, value),
      ObjectAnimator.ofFloat(seekBar, "alpha", seekBar.alpha, if (animateIn) 1f else 0f),
      ObjectAnimator.ofFloat(
        seekBar,
        "translationY",
        seekBar.translationY,
        if (animateIn) 0f else seekBar.height.toFloat()
      ),
      ObjectAnimator.ofFloat(
        quickOptionListView,
        "translationY",
        seekBar.translationY,
        if (animateIn) 0f else seekBar.height.toFloat()
      )
    )
    // The slider is made visible as soon as animation starts, so it can fade in from alpha 0.
    set.addListener(object : Animator.AnimatorListener {

      private var cancled: Boolean = false

      override fun onAnimationStart(animation: Animator) {
        seekBar.visibility = View.VISIBLE
      }

      override fun onAnimationEnd(animation: Animator) {
        if (!cancled) {
          // After a completed hide the alpha is 0, so the slider becomes INVISIBLE. It stays
          // visible after a show.
          seekBar.visibility = if (seekBar.alpha == 0f) View.INVISIBLE else View.VISIBLE
        }
      }

      override fun onAnimationRepeat(animation: Animator) {

      }

      override fun onAnimationCancel(animation: Animator) {
        cancled = true
      }
    })
    set.duration = 300
    animatorSet = set
    set.start()
  }

  /**
   * To update the quick options list visibility.
   *
   * @param menuState the menu state.
   */
  open fun updateQuickOptionVisibility(menuState: UiStateMenu) {
    // Shows the quick options only while this panel is the current tool panel; the check is by
    // identity.
    if (this::quickOptionListView.isInitialized) {
      quickOptionListView.visibility =
        if (menuState.currentToolPanel === this) View.VISIBLE else View.INVISIBLE
    }
  }

  protected open fun createOptionList(): FilteredList<IntegerOptionItem> {
    val optionList = FilteredList<IntegerOptionItem>()
    optionList.setSource(uiConfig.optionList)
    return optionList
  }

  /**
   * Commits the sticker layer and saves the end state.
   */
  open fun commitStickerChange() {
    val settings = stickerSettings
    if (settings != null) {
      // Commits the layer to the layer list and then records the end state. Without a sticker
      // nothing is saved.
      layerListSettings.commitLayer(settings)
      saveEndState()
    }
  }

  open fun setMirrored(mirror: Boolean) {
    val sticker = stickerSettings
    if (sticker != null) {
      // Note the mapping: mirror == true flips vertically and false flips horizontally.
      // saveLocalState runs even when no sticker is selected.
      if (mirror) {
        sticker.flipVertical()
      } else {
        sticker.flipHorizontal()
      }
    }
    saveLocalState()
  }

  open fun removeStickerLayer() {
    val sticker = stickerSettings
    if (sticker != null) {
      // The local state is saved only when a layer was actually removed.
      layerListSettings.removeLayer(sticker)
      saveLocalState()
    }
  }

  open fun bringStickerToFront() {
    stickerSettings?.bringToFront()
    saveLocalState()
  }

  /**
   * Sets the brightness value to the sticker settings.
   *
   * @param value the input brightness value.
   */
  open fun setBrightness(value: Float) {
    // The value setters do not save history themselves. onSeekFinished saves once when a drag
    // ends.
    stickerSettings?.setBrightness(value)
  }

  /**
   * Sets the contrast value to the sticker settings.
   *
   * @param value the input contrast value.
   */
  open fun setContrast(value: Float) {
    stickerSettings?.setContrast(value)
  }

  /**
   * Sets the opacity value to the sticker settings.
   *
   * @param value the input opacity value.
   */
  open fun setOpacity(value: Float) {
    stickerSettings?.setOpacity(value)
  }

  /**
   * Sets the saturation value to the sticker settings.
   *
   * @param value the input saturation value.
   */
  open fun setSaturation(value: Float) {
    stickerSettings?.setSaturation(value)
  }

  /**
   * Sets the sticker rotation to the negative of the total image rotation.
   */
  open fun rotateSticker() {
    // Counteracts the image rotation. For example, a total rotation of 90 sets the sticker
    // rotation to -90.
    stickerSettings?.setRotation(
      -stateHandler.getStateModel(TransformSettings::class.java).totalRotation
    )
    saveLocalState()
  }

  /**
   * Toggles the background removal of the sticker.
   */
  open fun resetStickerState() {
    // Despite the name, this toggles background removal on the layer and then saves. Without a
    // sticker it does nothing.
    stickerSettings?.apply {
      toggleRemoveBackground()
      saveLocalState()
    }
  }

  /**
   * To refresh the tint and ink color values.
   */
  open fun refreshOptionValues() {
    if (!this::optionList.isInitialized) {
      return
    }
    // Only ThumbnailPairItems with the ink or tint id are updated. The dirty flag plus updateItem
    // makes the adapter redraw them with the new index.
    if (stickerSettings != null) {
      for (item in optionList) {
        if (item is ThumbnailPairItem) {
          if (item.value === OPTION_INK_COLOR_SELECT_ID) {
            item.setIndex(inkColorIndex)
            item.setDirtyFlag(true)
            listAdapter.updateItem(item)
          } else if (item.value === OPTION_TINT_COLOR_SELECT_ID) {
            item.setIndex(tintColorIndex)
            item.setDirtyFlag(true)
            listAdapter.updateItem(item)
          }
        }
      }
    }
  }

  /**
   * Updates the quick options list according to the history position.
   * Like updates the undo and redo button in the quick options list.
   *
   * @param historyState the history state.
   */
  open fun updateQuickOptionsFromHistory(historyState: HistoryState) {
    if (!this::quickOptionList.isInitialized) {
      return
    }
    // Every ToggleOptionItem is pushed to the adapter again. Only undo and redo get a new enabled
    // state: redo needs canRedo(1), undo needs canUndo(1).
    for (item in quickOptionList) {
      if (item is ToggleOptionItem) {
        if (item.value === OPTION_REDO_STEP_ID || item.value === OPTION_UNDO_STEP_ID) {
          val canDo = (item.value === OPTION_REDO_STEP_ID
            && historyState.canRedo(1)
            || item.value === OPTION_UNDO_STEP_ID
            && historyState.canUndo(1))
          item.setEnabled(canDo)
        }
        quickListAdapter.updateItem(item)
      }
    }
  }

  open fun updateTemporaryItem() {
    if (!this::optionList.isInitialized) {
      return
    }
    // Stops at the first temporary item. Without a sticker the switch is set unchecked.
    for (item in optionList) {
      if (item.value === OPTION_IS_TEMPORARY_ID) {
        val switchOptionItem = if (item is SwitchOptionItem) item else null
        switchOptionItem?.setChecked(stickerSettings?.removeBackground ?: false)
        listAdapter.updateItem(item)
        break
      }
    }
  }

  /**
   * Refreshes the panel and the slider.
   */
  open fun reloadPanel() {
    if (!this::optionList.isInitialized) {
      return
    }
    refresh()
    animateSliderVisibility()
  }

  /**
   * Saves the local state if this panel is the current tool.
   *
   * @param menuState the menu state.
   */
  open fun saveIfMenuActive(menuState: UiStateMenu) {
    // Compares against the runtime class, so a subclass instance matches only when its own class
    // is the current tool.
    if (menuState.currentToolData.panelClass === javaClass) {
      saveLocalState()
    }
  }

  /**
   * Opens the duration tool.
   */
  protected open fun openDurationTool() {
    // Saves before pushing the duration tool, so pending changes enter history first.
    saveLocalState()
    menuState.pushToolById("imgly_tool_sprite_duration")
  }

  /**
   * Opens the sticker ink color chooser option.
   */
  open fun openInkColorTool() {
    menuState.pushToolById("imgly_tool_sticker_ink_color")
  }

  /**
   * Opens the sticker tint color chooser option.
   */
  open fun openTintColorTool() {
    menuState.pushToolById("imgly_tool_sticker_tint_color")
  }

  /**
   * Updates the toggle items of the quick option list by the state of the selected layer.
   */
  open fun updateQuickLayerLock() {
    if (!this::quickOptionList.isInitialized) {
      return
    }
    for (item in quickOptionList) {
      if (item is ToggleOptionItem) {
        if (item.value === OPTION_DELETE_ID) {
          // Delete is disabled while the selected layer is locked. Other toggle items are only
          // re-bound.
          item.setEnabled(!layerListSettings.isLayerLocked(layerListSettings.getSelected()))
        }
        quickListAdapter.updateItem(item)
      }
    }
  }

  private fun findStickerLayer(): ImageStickerLayerSettings? {
    // Returns null when the selected layer is not an image sticker layer.
    return layerListSettings.getSelected().let { layer -> layer as? ImageStickerLayerSettings }
  }

  protected open fun createQuickOptionList(): ArrayList<IntegerOptionItem> {
    return uiConfig.quickOptionList
  }

  override fun createShowAnimator(panelView: View): Animator {
    // The option list fades in and rises from its own height. The quick list fades in while moving
    // from half its height down to the slider's height, which leaves room for a hidden slider.
    val set = AnimatorSet()
    set.playTogether(
      ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(
        optionsListView,
        "translationY",
        optionsListView.height.toFloat(),
        0f
      ),
      ObjectAnimator.ofFloat(
        quickOptionListView, "translationY",
        quickOptionListView.height / 2f, seekBar.height.toFloat()
      )
    )
    set.addListener(AnimationEndListener(optionsListView, quickOptionListView))
    set.duration = 300
    return set
  }

  override fun createExitAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    // Fades the whole panel out while sliding it down by the option list's height.
    set.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, optionsListView.height.toFloat())
    )
    set.addListener(AnimationEndListener(panelView))
    set.duration = 300
    return set
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    // Views must be bound before any adapter or animation code below touches them.
    seekBar = panelView.findViewById(Ids.seekBar)
    optionsListView = panelView.findViewById(LayoutIds.optionList)
    optionsListView.setAnimated(false)

    quickOptionListView = panelView.findViewById(Ids.quickOptionList)

    seekBar.setOnSeekBarChangeListener(this)
    // The slider starts at value 0 in range -1 to 1, fully transparent and pushed down by its
    // height. The quick list gets the same offset.
    seekBar.setRange(-1f, 1f)
    seekBar.value = 0f
    seekBar.alpha = 0f
    seekBar.translationY = seekBar.height.toFloat()
    quickOptionListView.translationY = seekBar.height.toFloat()


    // Adapters are filled from the overridable factory methods. Both report clicks back to this
    // panel.
    listAdapter = OptionAdapter()
    optionList = createOptionList()
    listAdapter.setOnItemClickListener(this)
    listAdapter.setData(optionList)
    optionsListView.setAdapter(listAdapter)
    quickListAdapter = OptionAdapter()
    quickOptionList = createQuickOptionList()
    quickListAdapter.setData(quickOptionList)
    quickListAdapter.setOnItemClickListener(this)
    quickOptionListView.adapter = quickListAdapter


    // Loads the selected sticker and applies its option filter now that the lists exist.
    refresh()
  }

  override fun onBeforeDetach(panelView: View, viewReplacesAnother: Boolean): Int {
    // Takes the layer out of edit mode before the base class detaches the view.
    stickerSettings?.setInEditMode(false)
    return super.onBeforeDetach(panelView, viewReplacesAnother)
  }

  override fun onDetached() {
    stickerSettings = null
  }

  //==============================================================================================
  // Seek Listener
  //==============================================================================================
  override fun onSeekChanged(seekSlider: SeekSlider, value: Float) {
    // Inverse of the halving in animateSliderVisibility: positive slider values are doubled, so
    // 0.75 sets contrast 1.5, and negative values are used as is.
    when (sliderMode) {
      SliderMode.CONTRAST -> {
        var newValue = value
        if (newValue > 0) {
          newValue *= 2f
        }
        setContrast(newValue)
      }
      SliderMode.BRIGHTNESS -> setBrightness(value)
      SliderMode.SATURATION -> setSaturation(value)
      SliderMode.OPACITY -> setOpacity(value)
      else -> {}
    }
  }

  override fun onSeekFinished(seekBar: SeekSlider, value: Float) {
    // History is saved once per completed drag rather than on every change.
    saveLocalState()
  }


  override fun onItemClick(adapterItem: AdapterItem) {
    // Both adapters are filled with IntegerOptionItem lists, so the cast matches what they hold.
    onEntityClicked(adapterItem as IntegerOptionItem)
  }

  override fun refresh() {
    // The order matters here. stickerSettings must be set before getStickerConfig reads it, and
    // temporaryEnabled must be set before setupOptions, because the filter reads it. A temporary
    // asset with support YES enables the switch; support NO or a non-temporary asset disables it.
    stickerSettings = findStickerLayer()
    val assetConfig = getStickerConfig()
    temporaryEnabled = assetConfig != null && (assetConfig.isTemporary() && stickerSettings?.bgRemovalSupport == SupportState.YES)
    // With no sticker config the old filter is kept. The slider is still reset to NONE, which
    // hides it.
    getStickerConfig()?.let { it1 -> setupOptions(it1) }
    toggleSliderMode(SliderMode.NONE)
  }


  open fun getStickerConfig(): ImageStickerAsset? {
    val stickerSettings = stickerSettings
    return stickerSettings?.getCurrentConfig()
  }

  /**
   * Sets up the option list with a filter according to the given sticker config and updates
   * the color items.
   *
   * @param stickerConfig the config of current sticker.
   */
  protected open fun setupOptions(stickerConfig: ImageStickerAsset) {
    // Open-selection, opacity and duration are always offered. The temporary switch is added only
    // for temporary assets, and the asset's options mode adds ink, tint or the three adjustment
    // ids.
    val list = ArrayList<Int>()
    list.add(OPTION_OPEN_STICKER_SELECTION_ID)
    list.add(OPTION_OPACITY_ID)
    list.add(OPTION_DURATION_ID)
    if (stickerConfig.isTemporary()) {
      list.add(OPTION_IS_TEMPORARY_ID)
    }
    when (stickerConfig.options) {
      ImageStickerAsset.Options.COLORIZED_STICKER -> list.add(OPTION_INK_COLOR_SELECT_ID)
      ImageStickerAsset.Options.SOLID_STICKER -> list.add(OPTION_TINT_COLOR_SELECT_ID)
      ImageStickerAsset.Options.NO_OPTIONS -> {}
      ImageStickerAsset.Options.ADJUSTMENT_OPTIONS -> {
        list.add(OPTION_BRIGHTNESS_ADJUSTMENT_ID)
        list.add(OPTION_CONTRAST_ADJUSTMENT_ID)
        list.add(OPTION_SATURATION_ADJUSTMENT_ID)
      }
      else -> throw RuntimeException("Not supported option mode")
    }
    // Resetting the source and then the filter re-evaluates every configured item against the new
    // id list.
    optionList.setSource(uiConfig.optionList)
    optionList.setFilter(OptionFilter(list, this))
    // Sets the ink and tint thumbnails to the layer's current color indices, or -1 without a
    // sticker.
    for (item in optionList) {
      if (item is ThumbnailPairItem) {
        when {
          item.value === OPTION_INK_COLOR_SELECT_ID -> item.setIndex(inkColorIndex)
          item.value === OPTION_TINT_COLOR_SELECT_ID -> item.setIndex(tintColorIndex)
        }
      }
    }
  }

  open fun onEntityClicked(entity: IntegerOptionItem) {
    val value = entity.value
    // This local shadows the field. Actions that do not return leave it NONE, so the final
    // toggleSliderMode hides the slider. Adjustment ids select their mode, and clicking the same
    // one again hides it.
    var sliderMode = SliderMode.NONE
    when (value) {
      OPTION_REPLACE_STICKER_ID -> {
        // Replaces this tool with sticker selection instead of pushing it on top, unlike
        // OPTION_OPEN_STICKER_SELECTION_ID.
        openStickerSelection()
        return
      }
      OPTION_TINT_COLOR_SELECT_ID -> openTintColorOption()
      OPTION_INK_COLOR_SELECT_ID -> openInkColorOption()
      OPTION_FLIP_HORIZONTAL_ID -> setMirrored(false)
      OPTION_FLIP_VERTICAL_ID -> setMirrored(true)
      OPTION_DELETE_ID -> removeStickerLayer()
      OPTION_ROTATE_STICKER_ID -> {
        rotateSticker()
        return
      }
      OPTION_TO_FRONT_ID -> {
        bringStickerToFront()
        return
      }
      OPTION_BRIGHTNESS_ADJUSTMENT_ID -> sliderMode = SliderMode.BRIGHTNESS
      OPTION_CONTRAST_ADJUSTMENT_ID -> sliderMode = SliderMode.CONTRAST
      OPTION_SATURATION_ADJUSTMENT_ID -> sliderMode = SliderMode.SATURATION
      OPTION_OPACITY_ID -> sliderMode = SliderMode.OPACITY
      OPTION_OPEN_STICKER_SELECTION_ID -> openStickerSelectionTool()
      OPTION_IS_TEMPORARY_ID -> {
        // Hides any open slider before background removal is toggled and saved.
        toggleSliderMode(SliderMode.NONE)
        resetStickerState()
        return
      }
      OPTION_REDO_STEP_ID -> {
        redoLocalState()
        return
      }
      OPTION_UNDO_STEP_ID -> {
        undoLocalState()
        return
      }
      OPTION_DURATION_ID -> {
        openDurationTool()
        return
      }
      else -> return
    }
    toggleSliderMode(sliderMode)
  }

  open fun openInkColorOption() {
    openInkColorTool()
  }

  open fun openTintColorOption() {
    openTintColorTool()
  }

  open fun openStickerSelection() {
    // replaceWithToolById swaps out the current tool, while pushToolById below stacks the
    // selection tool above this panel.
    menuState.replaceWithToolById("imgly_tool_sticker_selection")
  }

  open fun openStickerSelectionTool() {
    menuState.pushToolById("imgly_tool_sticker_selection")
  }


  /**
   * The filter to filter out the option list according to the sticker config.
   */
  private class OptionFilter(
    private val list: ArrayList<Int>,
    private val panel: StickerOptionToolPanel
  ) : FilteredList.Filter {

    override fun accept(o: Any): Boolean {
      // Items reaching this filter come from uiConfig.optionList, which holds IntegerOptionItems.
      return acceptsItem(o as IntegerOptionItem)
    }

    private fun acceptsItem(item: IntegerOptionItem): Boolean {
      var temporaryEnabled = false
      // Ids outside the list are rejected. The temporary item has its checked state synced to the
      // layer's removeBackground and is re-bound when the state differs or the item is not a
      // switch. It is then shown only while panel.temporaryEnabled is true; every other listed id
      // is accepted.
      return if (list.contains(item.value)) {
        if (OPTION_IS_TEMPORARY_ID === item.value) {
          val stickerSettings = panel.stickerSettings
          if (stickerSettings != null) {
            temporaryEnabled = stickerSettings.removeBackground
          }
          val switchOptionItem = item as? SwitchOptionItem
          if (switchOptionItem == null || temporaryEnabled != switchOptionItem.isChecked()) {
            switchOptionItem?.setChecked(temporaryEnabled)
            panel.listAdapter.updateItem(item)
          }
          return panel.temporaryEnabled
        }
        true
      } else {
        false
      }
    }

  }

}
