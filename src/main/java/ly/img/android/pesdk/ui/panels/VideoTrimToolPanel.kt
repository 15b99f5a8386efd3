/*
 * Shows a trim panel with start and end time labels, a trim slider and a play toggle, all backed
 * by the video state and trim settings. Views are bound in onAttached, and each update method does
 * nothing for a view that is null. TrimSettings is the only settings class returned for history.
 * The show animation is skipped when the editor starts directly in this tool.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import configuration.ToolType
import kotlin.math.floor
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.AnimationEndListener
import trim.R

/**
 * The tool panel for trimming videos.
 */
open class VideoTrimToolPanel constructor(stateHandler : StateHandler)
    : AbstractToolPanel(stateHandler) {

    final override fun feature(): ToolType {
        return ToolType.TRIM
    }

    /**
     * Fetched once at construction; togglePlayback and the update methods read only these two
     * models.
     */
    private val videoState = stateHandler.getStateModel(VideoState::class.java)
    private val trimSettings = stateHandler.getStateModel(TrimSettings::class.java)

    private var endTimeView: TextView? = null
    private var startTimeView: TextView? = null
    private var toggleButton: ToggleButton? = null
    private var trimSlider: TrimSlider? = null

    override fun getLayoutResource(): Int = layoutResource


    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        endTimeView = panelView.findViewById(R.id.imgly_layout_trim_text_view_time_end)
        startTimeView = panelView.findViewById(R.id.imgly_layout_trim_text_view_time_start)
        trimSlider = panelView.findViewById(R.id.imgly_layout_trim_trim_view)
        // The toggle's click runs togglePlayback; the safe call skips the listener if the layout
        // has no such button.
        toggleButton = panelView.findViewById<ToggleButton>(R.id
                .imgly_layout_trim_toggle_button).also { it?.setOnClickListener(this::togglePlayback) }
    }

    override fun onDetached() {}

    override fun createShowAnimator(panelView: View): Animator? {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
            )
            addListener(AnimationEndListener(panelView))
            // Zero when the editor was opened straight into the trim tool, so the panel appears
            // without sliding; otherwise 300 ms.
            duration = when (stateHandler[UiStateMenu::class].startToolId) {
                "imgly_tool_trim" -> 0
                else -> 300
            }.toLong()
        }
    }

    override fun createExitAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
            )
            addListener(AnimationEndListener(panelView))
            duration = 300
        }
    }

    override fun getHistorySettings() = arrayOf<Class<out Settings>>(TrimSettings::class.java)

    private fun togglePlayback(@Suppress("UNUSED_PARAMETER") view: View) {
        // When canPreview is true, a click stops the preview; otherwise it starts it.
        if (videoState.canPreview()) {
            videoState.stopPreview()
        } else {
            videoState.startPreview()
        }
    }

    open fun resetTrimSlider() {
        trimSlider?.resetZoomFocus()
    }

    open fun updateToggleState() {
        // Checked is the inverse of canPreview, the same condition togglePlayback tests.
        toggleButton?.isChecked = videoState.canPreview().not()
    }

    open fun updateTimeLabels() {
        // Times are in nanoseconds, and a negative presentation time is shown as zero.
        val passedTime: Long = videoState.getPresentationTime().coerceAtLeast(0L)
        // A negative clamped end means no end is set, so the video duration is used. For example,
        // end -1 with a 10 s duration and a 2 s start gives 8 s. A start past the end gives 0.
        val trimTime = ((if (trimSettings.clampedEndTime < 0)
                    videoState.duration
                else
                    trimSettings.clampedEndTime) - trimSettings.clampedStartTime).coerceAtLeast(0L)

        startTimeView?.also {
            // Whole seconds
            val elapsedTime = (passedTime / 1_000_000_000.0).toLong().toFloat()

            // For example, 125.9 s truncates to 125 s, which splits into 2 minutes and 5 seconds.
            val minutes = floor(elapsedTime / 60f)
            it.text = it.resources.getString(R.string.imgly_time_format_elapsed,
                    minutes.toLong(),
                    (elapsedTime - (minutes * 60)).toLong()
            )
        }

        endTimeView?.also {
            // Whole seconds
            val elapsedTime = (trimTime / 1_000_000_000.0).toLong().toFloat()

            // Uses the same minute and second split for the trimmed length, shown with the
            // duration format.
            val minutes = floor(elapsedTime / 60f)
            it.text = it.resources.getString(R.string.imgly_time_format_duration,
                    minutes.toLong(),
                    (elapsedTime - (minutes * 60)).toLong()
            )
        }
    }

    companion object {
        private val layoutResource = R.layout.imgly_panel_tool_trim
    }
}
