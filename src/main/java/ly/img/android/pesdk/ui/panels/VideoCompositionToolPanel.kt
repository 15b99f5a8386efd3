/*
 * Drives the composition tool panel. It reads trim, composition, video, load and UI config state
 * from the state handler once, at construction. Before attach it binds the time labels and the
 * trim slider. On attach it fills a quick option list whose clicks play or pause the preview and
 * step local undo and redo. onMenuChanged refreshes which quick options are enabled, and
 * onMenuSelected animates the panel in or out. canDetach blocks leaving while the composition is
 * empty and the loaded source is of type EMPTY.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import kotlin.math.floor
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.AnimationEndListener
import math.MathUtils.atLeast
import configuration.ToolType
import videocomposition.R
import videotrim.R as TrimR

/**
 * Modifies an opened video
 */

open class VideoCompositionToolPanel(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler) {
  private val compositionSettings: VideoCompositionSettings
  private val trimSettings: TrimSettings
  private val videoState: VideoState
  private val loadState: LoadState
  private val compositionConfig: UiConfigComposition
  private var startTimeView: TextView? = null
  private var endTimeView: TextView? = null
  private var trimSlider: TrimSlider? = null
  /**
   * Null until onAttached finds the quick option list view, and onMenuChanged skips its work while
   * it is still null.
   */
  private var quickOptionList: ArrayList<IntegerOptionItem>? = null
  private var quickListAdapter: OptionAdapter? = null
  /**
   * Animator last started by onMenuSelected. It is kept so the next menu change can cancel it
   * before starting the opposite transition.
   */
  private var currentAnimator: Animator? = null

  init {
    compositionSettings = stateHandler[VideoCompositionSettings::class]
    trimSettings = stateHandler[TrimSettings::class]
    videoState = stateHandler[VideoState::class]
    loadState = stateHandler[LoadState::class]
    compositionConfig = stateHandler[UiConfigComposition::class]
  }

  final override fun feature(): ToolType {
    return ToolType.COMPOSITION
  }

  override fun getLayoutResource(): Int {
    return layoutResource
  }

  /**
   * Local undo and redo for this panel record only these two settings classes, at the level
   * returned by getHistoryLevel, which onMenuChanged also uses.
   */
  override fun getHistorySettings(): Array<Class<*>> {
    return arrayOf(TrimSettings::class.java, VideoCompositionSettings::class.java)
  }

  override fun getHistoryLevel(): Int {
    return 1
  }

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)

    endTimeView = view.findViewById(TrimR.id.endTimeView)
    startTimeView = view.findViewById(TrimR.id.startTimeView)

    // The cast to a nullable type lets a layout without a trim slider leave the field null instead
    // of throwing.
    trimSlider = (view.findViewById<View>(R.id.trimSlider) as TrimSlider?)?.apply {
      themeReader.put(TrimR.attr.imgly_icon_color_control, true)
    }
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    val quickOptionListView = panelView.findViewById<HorizontalListView>(R.id.quickOptionList)

    if (quickOptionListView != null) {
      quickOptionList = createQuickOptionList()
      val adapter = OptionAdapter()
      adapter.setData(quickOptionList)
      adapter.setOnItemClickListener { item ->
        val id = (item as? IntegerOptionItem)?.value ?: -1
        when (id) {
          // play / pause
          0 -> {
            // Stops or starts the preview depending on canPreview, so one item acts as a
            // play/pause toggle.
            if (videoState.canPreview()) {
              videoState.stopPreview()
            } else {
              videoState.startPreview()
            }
          }
          1 -> undoLocalState()
          2 -> redoLocalState()
        }
      }
      quickOptionListView.adapter = adapter
      quickListAdapter = adapter
    }
  }

  override fun onDetached() {
  }

  open fun updateTimeLabels() {
    // Both values are in nanoseconds and clamped to at least 0. A negative clamped end time falls
    // back to the full video duration, so a duration of 90e9 with a start of 10e9 gives a length
    // of 80e9.
    val startTime = atLeast(videoState.getPresentationTime(), 0)
    val length = atLeast(
        ((when {
          trimSettings.clampedEndTime < 0 -> {
            videoState.duration
          }
          else -> {
            trimSettings.clampedEndTime
          }
        } - trimSettings.clampedStartTime)), 0
    )
    startTimeView?.let {
      // Truncates to whole seconds, then splits them into minutes and remainder: 125.7e9 ns gives
      // 125 s, shown as 2 minutes and 5 seconds.
      var seconds = (startTime / 1e9).toLong()
      val minutes = floor(seconds / 60f).toLong()
      seconds = (seconds - minutes * 60f).toLong()
      it.text = it.resources.getString(TrimR.string.imgly_format_time_minutes, minutes, seconds)
    }
    endTimeView?.let {
      var seconds = (length / 1e9).toLong()
      val minutes = floor(seconds / 60f).toLong()
      seconds = (seconds - minutes * 60f).toLong()
      it.text = it.resources.getString(TrimR.string.imgly_format_time_minutes_total, minutes, seconds)
    }
  }

  fun onMenuSelected(menu: UiStateMenu) {
    toolView?.also { toolView ->
      val currentAnimator = currentAnimator
      // Cancelling first keeps a running show animation and a running exit animation from both
      // driving alpha and translationY at once.
      currentAnimator?.cancel()
      val newAnimator: Animator = when (menu.currentToolPanel == this) {
        true -> createShowAnimator(toolView)
        else -> createExitAnimator(toolView)
      }
      this@VideoCompositionToolPanel.currentAnimator = newAnimator
      newAnimator.start()
    }
  }

  protected open fun onMenuChanged(historyState: HistoryState) {
    quickOptionList?.forEach {
      if (it is ToggleOptionItem) {
        // The item with value 0 is enabled while preview is possible, 1 while undo is available
        // and 2 while redo is available at this panel's history level. Any other toggle item is
        // disabled.
        it.setEnabled(
            (it.value == 0 && videoState.canPreview())
                || (it.value == 1 && historyState.canUndo(getHistoryLevel()))
                || (it.value == 2 && historyState.canRedo(getHistoryLevel()))
        )
        quickListAdapter?.updateItem(it)
      }
    }
  }

  override fun canDetach(): Boolean {
    var result = true
    // Reads the videos under the read lock, and the finally block releases it even if the check
    // throws. Detaching is refused only when no composition video exists and the source type is
    // EMPTY. A null video source lets detaching proceed.
    compositionSettings.lockRead()
    try {
      if (compositionSettings.videos.isEmpty() && loadState.videoSource?.sourceType == VideoSource.SOURCE_TYPE.EMPTY) {
        result = false
      }
    } finally {
      compositionSettings.unlockRead()
    }
    return result
  }

  override fun onDetachPrevented(value: Boolean?) {
    super.onDetachPrevented(value)
    // When detaching is refused, the menu state's close action is triggered instead.
    stateHandler[UiStateMenu::class].onCloseClicked()
  }

  open fun saveState() {
    saveLocalState()
  }

  protected open fun createQuickOptionList(): ArrayList<IntegerOptionItem> {
    return compositionConfig.quickOptionList
  }

  override fun isCancelable(): Boolean {
    return false
  }

  override fun createExitAnimator(panelView: View): Animator {
    val transitionSet = AnimatorSet()
    // Fades out while sliding down by the panel's current height, over 600 ms.
    transitionSet.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
    )
    transitionSet.addListener(
        AnimationEndListener(
            panelView
        )
    )
    transitionSet.duration = 600
    return transitionSet
  }

  override fun createShowAnimator(panelView: View): Animator {
    val transitionSet = AnimatorSet()
    transitionSet.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
    )
    transitionSet.addListener(
        AnimationEndListener(
            panelView
        )
    )
    val menuState = stateHandler[UiStateMenu::class]
    // The show animation is instant when the editor's start tool is this composition tool, and
    // takes 300 ms otherwise.
    transitionSet.duration = if (menuState.startToolId == "imgly_tool_composition") 0L else 300L
    return transitionSet
  }

  companion object {
    private val layoutResource = R.layout.imgly_panel_tool_composition2
  }
}
