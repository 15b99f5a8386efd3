/*
 * Provides a trim slider that edits the selected sprite layer's start and end times instead of the
 * video trim. Its getter and setter lambdas read and write the SpriteLayerSettings of the
 * currently selected layer, clamped to the video's trimmed range from TrimSettings. The seek thumb
 * reads and drives VideoState's timeline position. The state models are resolved lazily from
 * stateHandler.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.util.AttributeSet

import uitheme.ThemeKeys

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.NumberUtils.clamp

import kotlin.math.max
import kotlin.math.min

open class TrimSpriteSlider @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        TrimSlider(context, attrs, defStyleAttr) {

    // Declared before init, which already reads them.
    private val layerSettings by lazy { stateHandler.getStateModel(LayerListSettings::class.java) }
    /**
     * This is re-read on every access, so it follows the current selection. It is null when
     * nothing is selected or the selection is not a sprite layer, in which case the setters do
     * nothing.
     */
    private val spriteTrimSettings: SpriteLayerSettings?
        get() = layerSettings.getSelected() as? SpriteLayerSettings
    private val trimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
    private val videoState by lazy { stateHandler.getStateModel(VideoState::class.java) }

    init {
        checkLimits = false
        themeReader.putAll(
                ThemeKeys.showPlayButton to false,
                ThemeKeys.showStartEndLabels to true,
                ThemeKeys.showSeekThumb to true,
                ThemeKeys.showCurrentTimeLabel to false
        )

        // The visible span equals the video's trimmed range.
        setMinVisibleTimeInNano(trimSettings.clampedStartTime)
        setMaxVisibleTimeInNano(trimSettings.clampedEndTime)

        // The shown start is never before the trimmed start. For example, a sprite start of 0 with
        // a trim start of 2 s shows 2 s.
        getStartTimeInNanoseconds = {
            max(spriteTrimSettings?.getStartTimeInNano() ?: 0L, trimSettings.clampedStartTime)
        }

        // The start moves back by one frame minus 1 ns. The upper bound keeps at least one second
        // (1,000,000,000 ns) before the current end; for example, with an end of 5 s and trim 0–10
        // s, the start can be at most 4 s.
        setStartTimeInNanoseconds = {
            spriteTrimSettings?.setStartTimeInNano(
                    clamp(
                            it - singleFrameDuration + 1L,
                            trimSettings.clampedStartTime,
                            min(trimSettings.clampedEndTime, max(endTimeInNanoseconds - 1000000000L, 0L))
                    )
            )
        }

        getCurrentTimeInNanoseconds = {
            videoState.timelinePosition
        }

        // The seek target is the clamped time, mapped into composition time when a video is
        // selected, plus one frame minus 1 ns. The slider receives the clamped time, not the seek
        // target.
        setCurrentTimeInNanoseconds = {
            val clampedTime = clamp(
                    it,
                    trimSettings.clampedStartTime,
                    trimSettings.clampedEndTime
            )
            videoState.requestSeek(
                    (getSelectedVideo()?.positionToCompositionTime(clampedTime) ?: clampedTime) + singleFrameDuration - 1L
            )
            clampedTime
        }

        // A negative sprite end means no end is set, so the trimmed video end is used.
        getEndTimeInNanoseconds = {
            val spriteEndTime = spriteTrimSettings?.getEndTimeInNano() ?: -1L
            if (spriteEndTime < 0) trimSettings.clampedEndTime
            else min(spriteEndTime, trimSettings.clampedEndTime)
        }
        setStartAndDuration = { start, duration ->
            spriteTrimSettings?.also {
                // This keeps the whole duration inside the trimmed range. For example, with trim
                // 0–10 s, a duration of 3 s and a requested start of 9 s, the start becomes 7 s
                // and the end 10 s.
                val startClamped = clamp(
                        start,
                        trimSettings.clampedStartTime,
                        trimSettings.clampedEndTime - duration
                )
                it.setStartTimeInNano(startClamped)
                it.setEndTimeInNano(startClamped + duration)
            }
        }
        // The end is kept between the later of the trimmed start and the current start, and the
        // trimmed end.
        setEndTimeInNanoseconds = {
            spriteTrimSettings?.setEndTimeInNano(
                    clamp(
                            it,
                            max(trimSettings.clampedStartTime, startTimeInNanoseconds),
                            trimSettings.clampedEndTime
                    )
            )
        }

        onSeekDone = { thumb ->
            if (thumb == TrimSlider.DraggingThump.END) {
                spriteTrimSettings?.also {
                    videoState.requestSeek(it.getEndTimeInNano() - 1L)
                }
            }
        }
    }

    override fun formatTimeLabel(timeInNanos: Long): String {
        // Labels count from the trimmed start. For example, with a trim start of 2 s, a time of 5
        // s is labelled as 3 s.
        return super.formatTimeLabel(timeInNanos - trimSettings.clampedStartTime)
    }
}
