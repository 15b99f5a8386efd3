/*
 * Runs the bottom options panel for a video's audio overlay: a track title line, a volume slider
 * bound to the overlay's audio level, and a quick option list whose items toggle preview playback
 * or remove the track. preAttach binds the views, then onAttached fills the option list and, when
 * no track is set, pushes the audio gallery tool on top of this panel through UiStateMenu.
 * animateForMenu cancels any running animator and then plays the show or exit animation, depending
 * on whether this panel is the top tool. Leaving is allowed only while a video is present, and a
 * blocked leave becomes a close request.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView

import resources.IdResources
import resources.LayoutResources
import resources.StringResources

import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.AnimationEndListener
import ly.img.android.pesdk.utils.ThreadUtils

import configuration.ToolType

open class AudioOverlayOptionsToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    companion object {
        private val layoutRes = LayoutResources.audioOptionsPanel
    }


    /**
     * Settings references
     * --------------------------------------------------------------------------------------------
     */
    private val videoCompositionSettings = stateHandler[VideoCompositionSettings::class] as VideoCompositionSettings
    private val audioOverlaySettings = stateHandler[AudioOverlaySettings::class] as AudioOverlaySettings
    private val videoState = stateHandler[VideoState::class] as VideoState
    private val uiStateMenu = stateHandler[UiStateMenu::class] as UiStateMenu
    private val loadState = stateHandler[LoadState::class] as LoadState
    private val uiConfigAudio = stateHandler[UiConfigAudio::class] as UiConfigAudio




    /**
     * View references
     * --------------------------------------------------------------------------------------------
     */
    private var titleView: TextView? = null
    private var volumeSlider: SeekSlider? = null
    private var adapter = OptionAdapter()


    /**
     * Adapter lists
     * --------------------------------------------------------------------------------------------
     */
    private var quickOptions: ArrayList<IntegerOptionItem>? = null


    /**
     * Needed for animations
     * --------------------------------------------------------------------------------------------
     */
    private var currentAnimator: Animator? = null


    /**
     * Necessary animations
     * --------------------------------------------------------------------------------------------
     */
    fun animateForMenu(menu: UiStateMenu) {
        // if there is no view we do not need to do any animations
        val panelView = toolView ?: return
        // Cancelling first keeps a show and an exit animation from running on the same view at
        // once.
        currentAnimator?.cancel()
        currentAnimator =
            if (menu.currentToolPanel == this) {
                // This panel is currently enabled => enter
                createShowAnimator(panelView)
            } else {
                // This panel isnt enabled => exit
                createExitAnimator(panelView)
            }
        // Execute the animation
        currentAnimator?.start()
    }


    override fun feature(): ToolType {
        return ToolType.AUDIO
    }


    /**
     * Updates the title and artist of the audio track.
     */
    fun updateTrackInfo() {
        // A local copy is captured so the posted task keeps using this view even if the field is
        // reassigned before the task runs.
        val titleView = titleView
        if (titleView != null) {
            val config: AudioTrackAsset? = audioOverlaySettings.audioOverlay
            // Empty strings count as missing, so a title of "Intro" with an artist of "" shows
            // just "Intro".
            val title = config?.title?.takeIf { it.isNotEmpty() }
            val artist = config?.artist?.takeIf { it.isNotEmpty() }
            // Posted to the main thread, so this may be called from any thread.
            object : ThreadUtils.RunOnMainTask() {
                override fun run() {
                    when {
                        // With one part missing the other is shown alone; with both missing the
                        // text is set to null.
                        title == null || artist == null -> {
                            titleView.text = title ?: artist
                        }
                        else -> {
                            titleView.text = titleView.resources.getString(StringResources.trackTitleWithArtist, title, artist)
                        }
                    }
                }
            }.post()
        }
    }



    override fun canDetach(): Boolean {
        // The read lock is held only while the video list is read, and the finally block releases
        // it even if the check throws.
        videoCompositionSettings.lockRead()
        try {
            // A null video source compares unequal to EMPTY, so the panel may then detach even
            // with no videos in the composition.
            return videoCompositionSettings.videos.isNotEmpty()
                || loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
        } finally {
            videoCompositionSettings.unlockRead()
        }
    }


    /**
     * Necessary creator for different animations
     * --------------------------------------------------------------------------------------------
     */
    override fun createExitAnimator(panelView: View): Animator {
        val showAnimatorSet = AnimatorSet()
        // The fade starts from the view's current alpha rather than 1, so an exit that interrupts
        // a half-finished show does not jump.
        showAnimatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", panelView.alpha, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        showAnimatorSet.addListener(AnimationEndListener(panelView))
        showAnimatorSet.duration = 600
        return showAnimatorSet
    }


    override fun createShowAnimator(panelView: View): Animator {
        // With no track set, the panel stays hidden while the audio gallery pushed in onAttached
        // sits above it.
        panelView.visibility = if (audioOverlaySettings.audioOverlay == null) {
            View.GONE
        } else {
            View.VISIBLE
        }
        val showAnimatorSet = AnimatorSet()
        showAnimatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        showAnimatorSet.addListener(AnimationEndListener(panelView))
        showAnimatorSet.duration = 300
        return showAnimatorSet
    }


    /**
     * Provides an array where implicit change events will listen on
     * --------------------------------------------------------------------------------------------
     */
    override fun getHistorySettings(): Array<Class<out Settings>> {
        // An empty array means no settings class is given for change events to listen on.
        return arrayOf()
    }


    override fun getLayoutResource(): Int {
        return layoutRes
    }


    override fun isCancelable(): Boolean {
        // Returning false reports this panel as not cancelable.
        return false
    }


    /**
     * Sets up the quick option list and opens the audio gallery if no track is set.
     *
     * @param panelView the root view of this panel
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        // Attach quick option list
        val listView = panelView.findViewById<HorizontalListView>(IdResources.quickOptionList)
        if (listView != null) {
            val options = createQuickOptionList()
            quickOptions = options
            adapter.setData(options)
            // Items that are not IntegerOptionItem map to -1 and match neither branch, so clicking
            // them does nothing.
            adapter.setOnItemClickListener { item: AdapterItem ->
                when ((item as? IntegerOptionItem)?.value ?: -1) {
                    0 -> {
                        // Preview on/off
                        if (videoState.canPreview()) {
                            // Value 0 switches preview: it stops preview when canPreview() is true
                            // and starts it otherwise.
                            videoState.stopPreview()
                        } else {
                            videoState.startPreview()
                        }
                    }
                    1 -> {
                        // remove audio from clip
                        audioOverlaySettings.audioOverlay = null
                        audioOverlaySettings.startInNanoseconds = 0L
                        audioOverlaySettings.setAudioLevel(0F)
                        uiStateMenu.popToGround()
                    }
                }
            }
            listView.adapter = adapter
        }

        if (audioOverlaySettings.audioOverlay == null) {
            // Opening the audio panel without a track goes straight to the track picker.
            uiStateMenu.pushToolById("imgly_tool_audio_gallery")
        }
    }



    override fun onDetachPrevented(b1: Boolean?) {
        super.onDetachPrevented(b1)
        // Reached when canDetach returned false because no video is present; onCloseClicked then
        // sends a close only while no progress is running.
        val uiStateMenu = getStateHandler()[UiStateMenu::class] as UiStateMenu
        uiStateMenu.onCloseClicked()
    }


    override fun onDetached() {
    }


    /**
     * Creates the quick option list
     * --------------------------------------------------------------------------------------------
     */
    protected open fun createQuickOptionList(): ArrayList<IntegerOptionItem> {
        // Load from settings
        return uiConfigAudio.quickOptionList
    }


    protected open fun onMenuChanged(historyState: HistoryState) {
        // Does nothing until onAttached has built the option list.
        val quickOptions = quickOptions ?: return

        for (item in quickOptions) {
            if (item is ToggleOptionItem) {
                // Only the toggle with value 0 gets true, and only while preview is possible;
                // every other toggle is set to false.
                item.setEnabled(item.value == 0 && videoState.canPreview())
                // Update the options list
                adapter.updateItem(item)
            }
        }
    }


    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        titleView = view.findViewById(IdResources.trackTitle)
        // The text is cleared first because updateTrackInfo sets it later, on the main thread.
        titleView?.text = ""
        updateTrackInfo()
        volumeSlider = view.findViewById(IdResources.volumeSlider)

        volumeSlider?.let {
            // The label follows the sign of the value: for example, -0.4 picks the negative label,
            // 0 the neutral one and 0.5 the positive one.
            it.labelFormatter = { value ->
                view.resources.getString(
                    when {
                        value == 0F -> StringResources.volumeLabelNeutral
                        value < 0F -> StringResources.volumeLabelNegative
                        else -> StringResources.volumeLabelPositive
                    }
                )
            }
            // The slider spans -1 to 1 and snaps to 0, which is also its neutral start point, and
            // it begins at the stored audio level.
            it.setMin(-1f)
            it.setMax(1f)
            it.setSnapValue(0f)
            it.setNeutralStartPoint(0f)
            it.setValue(audioOverlaySettings.getAudioLevel())

            it.setOnSeekBarChangeListener(object : SeekSlider.SeekChangeListener {
                override fun onSeekChanged(seekSlider: SeekSlider, value: Float) {
                    // Every drag step writes the level straight into the settings, so nothing is
                    // left to do when the drag finishes.
                    audioOverlaySettings.setAudioLevel(value)
                }

                override fun onSeekFinished(seekSlider: SeekSlider, value: Float) {
                }
            })
        }
    }
}
