/*
 * Drives the text-layer option panel. On attach it reads the selected text layer's alignment and
 * colors, falling back to UiConfigText defaults, and seeds the configured option items with them.
 * It then binds two OptionAdapters, one for the main option list and one for the quick option
 * list, and both report clicks back to this panel. Each click carries an integer code that
 * onOptionSelected maps to an action: editing the layer directly, pushing another tool by id, or
 * undo/redo. The textLayer field is set in onAttached and refresh and cleared in onDetached, so
 * layer edits do nothing while no text layer is selected.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Paint.Align
import android.graphics.Paint.Align.CENTER
import android.graphics.Paint.Align.LEFT
import android.graphics.Paint.Align.RIGHT
import android.view.View

import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.DualImageItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.TextAlignItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.AnimationEndListener
import textresources.Layouts
import textresources.PreviewIds
import uiresources.LayoutIds

open class TextOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), OptionAdapter.OnItemClickListener {
  private val layerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
  private val uiConfigText = stateHandler.getStateModel(UiConfigText::class.java)
  private val uiStateText = stateHandler.getStateModel(UiStateText::class.java)

  /**
   * Filled in onAttached; updateUndoRedoStates and updateLayerOptionStates iterate it, so calling
   * them before attach throws UninitializedPropertyAccessException.
   */
  private lateinit var quickOptionList: ArrayList<IntegerOptionItem>
  private lateinit var optionsListView: HorizontalListView
  private lateinit var quickOptionListView: HorizontalListView

  private var textLayer: TextLayerSettings? = null
  private lateinit var listAdapter: OptionAdapter
  private lateinit var quickListAdapter: OptionAdapter
  /**
   * Handles to the items with codes 5, 3 and 4 from the option list, kept so later changes can
   * refresh just those rows; each stays null if no item of the expected type carries that code.
   */
  private var alignItem: TextAlignItem? = null
  private var foregroundItem: DualImageItem? = null
  private var backgroundItem: DualImageItem? = null

  /**
   * Start from config defaults and are overwritten in onAttached before prepareItemValues reads
   * them.
   */
  private var alignment: Align = LEFT
  private var foregroundColor = uiConfigText.defaultTextColor
  private var backgroundColor = uiConfigText.resolvedDefaultTextBackgroundColor

  /**
   * Only LayerListSettings is tracked in this panel's history.
   */
  override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

  protected open val stateMenu: UiStateMenu
    get() = stateHandler.getStateModel(UiStateMenu::class.java)

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    // Must run before prepareItemValues, which reads the alignment and colors set from this layer.
    textLayer = currentTextLayerSettings

    val textConfig = textLayer?.textConfig
    alignment = textConfig?.align ?: LEFT
    foregroundColor = textConfig?.color ?: uiConfigText.defaultTextColor
    backgroundColor = textConfig?.backgroundColor ?: uiConfigText.resolvedDefaultTextBackgroundColor

    val itemList = prepareItemValues()
    for (item in itemList) {
      if (item is ToolItem) {
        // Codes match onOptionSelected: 5 alignment, 3 foreground color, 4 background color; a
        // matching code on an item of another type gives null through as?.
        when (item.value) {
          5 -> alignItem = item as? TextAlignItem
          3 -> foregroundItem = item as? DualImageItem
          4 -> backgroundItem = item as? DualImageItem
        }
      }
    }

    listAdapter = OptionAdapter()
    listAdapter.setData(itemList)
    listAdapter.setOnItemClickListener(this)
    optionsListView = panelView.findViewById<View>(LayoutIds.optionList) as HorizontalListView
    optionsListView.setAdapter(listAdapter)

    quickOptionListView = panelView.findViewById<View>(PreviewIds.quickOptionList) as HorizontalListView
    quickListAdapter = OptionAdapter()
    quickOptionList = createQuickOptionList()
    quickListAdapter.setData(quickOptionList)
    quickListAdapter.setOnItemClickListener(this)
    quickOptionListView.setAdapter(quickListAdapter)
  }

  open fun onMenuChanged(menuState: UiStateMenu) {
    // Compared by javaClass, so a subclass panel only matches its own class.
    if (menuState.currentToolData.panelClass == javaClass) {
      saveLocalState()
    }
  }

  open fun updateItemValues() {
    val textConfig = textLayer?.textConfig

    // With no text layer selected the cached items keep their previous values.
    if (textConfig != null) {
      foregroundItem?.also {
        it.setIndex(textConfig.color)
        listAdapter.updateItem(it)
      }
      backgroundItem?.also {
        it.setIndex(textConfig.backgroundColor)
        listAdapter.updateItem(it)
      }
      alignItem?.also {
        it.align = textConfig.align
        listAdapter.updateItem(it)
      }
    }
  }

  override fun onBeforeDetach(panelView: View, backStack: Boolean): Int {
    // Interaction on the layer is turned off before the base class handles detaching.
    textLayer?.apply { this.isInteractive = false }
    return super.onBeforeDetach(panelView, backStack)
  }

  override fun onDetached() {
    textLayer = null
  }

  override fun refresh() {
    // Re-reads the selection, so a switch to a non-text layer sets textLayer to null before the
    // items are refreshed.
    textLayer = currentTextLayerSettings
    updateItemValues()
  }

  open fun saveEndStateIfAttached() {
    // Saves and reopens the text tool only while the panel is attached; otherwise nothing happens.
    if (isAttached) {
      saveEndState()
      openTextTool()
    }
  }

  open fun updateUndoRedoStates(historyState: HistoryState) {
    for (item in quickOptionList) {
      if (item is ToggleOptionItem) {
        // Code 11 is undo and 12 is redo; each is enabled from one step of history. Other toggle
        // items are still passed to the adapter unchanged.
        if (item.value == 12 || item.value == 11) {
          item.setEnabled(item.value == 12 && historyState.canRedo(1) || item.value == 11 && historyState.canUndo(1))
        }
        quickListAdapter.updateItem(item)
      }
    }
  }

  override fun onItemClick(adapterItem: AdapterItem) {
    // Cast without check: any adapter item that is not an IntegerOptionItem throws
    // ClassCastException here.
    val entity = adapterItem as IntegerOptionItem
    onOptionSelected(entity)
  }

  open fun onOptionSelected(entity: IntegerOptionItem) {
    // Codes outside 0 to 13 fall through without any action.
    when (entity.value) {
      0 -> onDeselectLayer()
      1 -> openTextTool()
      2 -> openFontTool()
      3 -> openForegroundColorTool()
      4 -> openBackgroundColorTool()
      5 -> cycleAlignment()
      6 -> setLayerVisible(false)
      7 -> setLayerVisible(true)
      8 -> duplicateTextLayer()
      9 -> deleteTextLayer()
      10 -> flipVertically()
      11 -> undoLocalState()
      12 -> redoLocalState()
      13 -> openSpriteDurationTool()
    }
  }

  open fun updateLayerOptionStates() {
    for (item in quickOptionList) {
      if (item is ToggleOptionItem) {
        // Code 8 (duplicate in onOptionSelected) is enabled exactly when the selected layer is not
        // visible.
        if (item.value == 8) {
          item.setEnabled(!layerListSettings.isLayerVisible(layerListSettings.getSelected()))
        }
        quickListAdapter.updateItem(item)
      }
    }
  }

  protected open fun openSpriteDurationTool() {
    // Font, foreground color, sprite duration and deselect call saveLocalState before pushing a
    // tool; the text and background color tools open without saving.
    saveLocalState()
    stateMenu.pushToolById("imgly_tool_sprite_duration")
  }

  protected open fun openTextTool() {
    stateMenu.pushToolById("imgly_tool_text")
  }

  protected open fun openFontTool() {
    saveLocalState()
    stateMenu.pushToolById("imgly_tool_text_font")
  }

  protected open fun openForegroundColorTool() {
    saveLocalState()
    stateMenu.pushToolById("imgly_tool_text_foreground_color")
  }

  protected open fun openBackgroundColorTool() {
    stateMenu.pushToolById("imgly_tool_text_background_color")
  }

  protected open fun cycleAlignment() {
    // Cycles LEFT to CENTER to RIGHT and back; from the LEFT default, three clicks return to LEFT.
    alignment = when (alignment) {
      LEFT -> CENTER
      CENTER -> RIGHT
      RIGHT -> LEFT
    }

    alignItem?.also {
      it.align = alignment
      listAdapter.updateItem(it)
    }

    // The choice is written both to the layer and to UiStateText.
    applyAlignment(alignment)
    uiStateText.alignment = alignment
  }

  open fun applyAlignment(align: Align) {
    // notifyConfigChanged follows the write so the layer's listeners see the new alignment; both
    // calls are skipped when textLayer is null.
    textLayer?.textConfig?.align = align
    textLayer?.notifyConfigChanged()
  }

  open fun flipVertically() {
    textLayer?.also {
      // Counter the current image rotation so the layer stands upright
      val totalRotation = stateHandler.getStateModel(TransformSettings::class.java).totalRotation
      // For example, a total rotation of 90 sets the layer rotation to -90; saveLocalState below
      // runs even when no layer is selected.
      textLayer?.setRotation(-totalRotation)
    }
    saveLocalState()
  }

  private val currentTextLayerSettings: TextLayerSettings?
    get() {
      // Returns the selection only when it is a text layer; any other layer, or no selection,
      // gives null.
      val currentLayer = layerListSettings.getSelected()
      return if (currentLayer is TextLayerSettings) currentLayer else null
    }

  open fun deleteTextLayer() {
    textLayer?.also {
      layerListSettings.removeLayer(it)
      // Deleting ends with saveEndState, whereas duplicating and visibility changes call
      // saveLocalState.
      saveEndState()
    }
  }

  open fun duplicateTextLayer() {
    textLayer?.also {
      layerListSettings.duplicateLayer(it)
      saveLocalState()
    }
  }

  open fun setLayerVisible(shown: Boolean) {
    if (shown)
      textLayer?.show()
    else
      textLayer?.hide()

    saveLocalState()
  }

  protected open fun onDeselectLayer() {
    saveLocalState()
    // After saving, the selection is cleared and the text tool is pushed again.
    layerListSettings.setSelected(null)
    stateMenu.pushToolById("imgly_tool_text")
  }

  override fun getLayoutResource(): Int = layoutRes

  override fun createExitAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    set.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, optionsListView.height.toFloat()))
    set.addListener(AnimationEndListener(panelView))
    set.duration = 300
    return set
  }

  override fun createShowAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    set.playTogether(
        ObjectAnimator.ofFloat(optionsListView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(quickOptionListView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(optionsListView, "translationY", optionsListView.height.toFloat(), 0f),
        ObjectAnimator.ofFloat(quickOptionListView, "translationY", quickOptionListView.height.toFloat(), 0f))
    set.addListener(AnimationEndListener(optionsListView, quickOptionListView))
    set.duration = 300
    return set
  }

  open fun updateQuickOptionVisibility(menuState: UiStateMenu) {
    // Compared by identity, so only this panel instance shows the quick options; INVISIBLE keeps
    // their layout space.
    quickOptionListView.visibility = if (menuState.currentToolPanel === this) View.VISIBLE else View.INVISIBLE
  }

  protected open fun createQuickOptionList(): ArrayList<IntegerOptionItem> {
    return uiConfigText.quickOptionsList
  }

  protected open fun prepareItemValues(): ArrayList<IntegerOptionItem> {
    // Seeds the items with codes 5, 3 and 4 from the values read in onAttached, then hands the
    // list to the adapter.
    val itemList = uiConfigText.optionList

    for (item in itemList) {
      when (item.value) {
        5 -> (item as? TextAlignItem)?.also { it.align = this.alignment }
        3 -> (item as? DualImageItem)?.also { it.setIndex(this.foregroundColor) }
        4 -> (item as? DualImageItem)?.also { it.setIndex(this.backgroundColor) }
      }
    }

    return itemList
  }

  companion object {
    private val layoutRes = Layouts.textOptionToolPanel
  }
}
