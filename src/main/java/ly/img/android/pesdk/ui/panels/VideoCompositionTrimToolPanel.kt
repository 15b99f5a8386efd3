/*
 * Drives the trim tool panel for one part of a video composition. The part comes from VideoState's
 * current video, which preAttach hands to the trim slider and onDetach clears. onAttached fills
 * the quick option list, whose items toggle the preview or write the current part back into the
 * composition and then accept. Time labels show the playhead position within the part and the
 * part's trimmed length. No settings are registered for local history.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import kotlin.math.floor
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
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

open class VideoCompositionTrimToolPanel(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler) {
  private val compositionSettings: VideoCompositionSettings
  private val trimSettings: TrimSettings
  private val videoState: VideoState
  private val uiStateMenu: UiStateMenu
  private val compositionConfig: UiConfigComposition
  private var startTimeView: TextView? = null
  private var endTimeView: TextView? = null
  private var trimSlider: TrimSlider? = null
  /**
   * Set only when onAttached finds the quick option list view. onMenuChanged reads both fields
   * unguarded, so calling it before that, or with a layout lacking the list, throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var quickOptionList: ArrayList<IntegerOptionItem>
  private lateinit var quickListAdapter: OptionAdapter


  init {
    compositionSettings = stateHandler[VideoCompositionSettings::class]
    trimSettings = stateHandler[TrimSettings::class]
    videoState = stateHandler[VideoState::class]
    uiStateMenu = stateHandler[UiStateMenu::class]
    compositionConfig = stateHandler[UiConfigComposition::class]
  }

  final override fun feature(): ToolType {
    return ToolType.TRIM
  }

  override fun getLayoutResource(): Int {
    return layoutResource
  }

  override fun getHistorySettings(): Array<Class<*>> {
    // The empty array means no settings classes are recorded for this panel's local history.
    return arrayOf()
  }

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)

    trimSlider = (view.findViewById<View>(R.id.trimSlider) as TrimSlider?)?.apply {
      themeReader.put(TrimR.attr.imgly_icon_color_control, true)
    }

    // Passes the part currently selected in VideoState, which may be null.
    trimSlider?.setSelectedVideo(videoState.getCurrentVideo())

    endTimeView = view.findViewById(TrimR.id.endTimeView)
    startTimeView = view.findViewById(TrimR.id.startTimeView)
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    val quickOptionListView = panelView.findViewById<HorizontalListView>(R.id.quickOptionList)

    if (quickOptionListView != null) {
      quickListAdapter = OptionAdapter()
      quickOptionList = createQuickOptionList()
      quickListAdapter.setData(quickOptionList)
      quickListAdapter.setOnItemClickListener(fun(item: AdapterItem) {
        // Non-integer items map to -1 and do nothing. Value 2 stops or starts the preview
        // depending on canPreview, and value 3 commits the part.
        val id = (item as? IntegerOptionItem)?.value ?: -1
        when (id) {
          // play / pause
          2 -> videoState.apply {
            if (videoState.canPreview()) {
              stopPreview()
            } else {
              startPreview()
            }
          }
          // accept the trimmed part
          3 -> {
            // Updates the composition with the current part first, and then accepts through the
            // menu state.
            compositionSettings.updatePart(videoState.getCurrentVideo())
            uiStateMenu.onAcceptClicked()
          }
        }
      })
      quickOptionListView.adapter = quickListAdapter
    }
  }

  override fun onDetached() {
  }

  override fun onDetach() {
    // Clears the selected part before the base detach runs, so VideoState holds no current video
    // after this tool is left.
    videoState.setCurrentVideo(null)
    super.onDetach()
  }

  open fun updateTimeLabels() {
    // Without a selected part, the labels keep their previous text.
    val part = videoState.getCurrentVideo()
        ?: return
    // Gives the playhead's time within the part, relative to the part's start offset and clamped
    // to 0. A part time of 12e9 with a start offset of 5e9 shows 0 minutes 7 seconds.
    val startTime = atLeast(
        (part.getTimeInPart(
            videoState.currentTime
        ) - part.startOffset), 0
    )
    // The length is the trimmed span, and an end offset below the start gives 0. Offsets of 5e9
    // and 65e9 give 60 s, shown as 1 minute 0 seconds.
    val length = atLeast(((part.endOffset - part.startOffset)), 0)
    startTimeView?.let {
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


  protected open fun onMenuChanged(historyState: HistoryState) {
    quickOptionList.forEach {
      if (it is ToggleOptionItem) {
        // Only the item with value 2 can be enabled, and only while preview is possible. Every
        // other toggle item is disabled, and the history state is not consulted.
        it.setEnabled(
            (it.value == 2 && videoState.canPreview())
        )
        quickListAdapter.updateItem(it)
      }
    }
  }


  protected open fun createQuickOptionList(): ArrayList<IntegerOptionItem> {
    return compositionConfig.trimQuickOptionList
  }

  override fun isCancelable(): Boolean {
    return false
  }

  override fun createExitAnimator(panelView: View): Animator {
    val transitionSet = AnimatorSet()
    // Fades out while sliding down by the panel height over 600 ms, and the show animation below
    // reverses this in a fixed 300 ms.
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
    transitionSet.duration = 300
    return transitionSet
  }

  companion object {
    private val layoutResource = R.layout.imgly_panel_tool_composition
  }
}
