/*
 * Provides the tool panel that edits how long a sprite layer is visible. On attach it pauses
 * preview, remembering whether it was playing, and fills the quick option list from
 * UiConfigSpriteDuration. Clicks on that list are routed to undo, redo or play/pause by the item's
 * integer value. The trim slider found in preAttach has its controls enabled only while playback
 * is stopped, both after a play/pause click and in onPlayStateChanged. On detach, playback resumes
 * only if it was running at attach time. Show and exit slide the panel by its own height while
 * fading, over 300 ms.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels

import android.animation.ObjectAnimator

import spriteduration.R

import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.AnimationEndListener
import ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration

import uitheme.ThemeKeys

open class SpriteDurationToolPanel(stateHandler: ly.img.android.pesdk.backend.model.state.manager.StateHandler) : ly.img.android.pesdk.ui.panels.AbstractToolPanel(stateHandler) {
    /**
     * Sprite start and end times live on layer settings, which is what TrimSpriteSlider writes
     * through LayerListSettings, so those are the settings this panel's history tracks.
     */
    override fun getHistorySettings(): Array<Class<out ly.img.android.pesdk.backend.model.state.manager.Settings>> = arrayOf(ly.img.android.pesdk.backend.model.state.LayerListSettings::class.java)
    /**
     * onMenuChanged passes this same level to canUndo/canRedo, so the undo/redo items follow this
     * history level.
     */
    override fun getHistoryLevel(): Int = -2
    override fun getLayoutResource(): Int = R.layout.sprite_duration_panel
    private val quickListAdapter = ly.img.android.pesdk.ui.adapter.OptionAdapter()
    private val videoState = stateHandler[ly.img.android.pesdk.backend.model.state.VideoState::class]
    private val uiConfig = stateHandler[UiConfigSpriteDuration::class]
    var videoWasInitiallyPlayed = false

    override fun onAttached(context: android.content.Context, panelView: android.view.View) {
        super.onAttached(context, panelView)

        // This must be read before stopPreview; otherwise it would always be false and playback
        // would never resume on detach.
        videoWasInitiallyPlayed = videoState.canPreview()
        videoState.stopPreview()

        panelView.findViewById<HorizontalListView>(R.id.quick_option_list)?.also { listView ->
            quickListAdapter.setData(createQuickOptionList())

            quickListAdapter.setOnItemClickListener { option ->
                when ((option as? IntegerOptionItem)?.getValue() ?: -1) {
                    OPTION_UNDO -> undoLocalState()
                    OPTION_REDO -> redoLocalState()
                    OPTION_PLAY_PAUSE -> {
                        if (videoState.canPreview()) videoState.stopPreview()
                        else videoState.startPreview()

                        // Slider controls are enabled only while paused. For example, a click that
                        // starts preview makes canPreview() true, which disables them.
                        trimView?.setControlsEnabled(!videoState.canPreview())
                    }
                }
            }

            listView.setAdapter(quickListAdapter)
        }
    }

    /**
     * This stays null if the layout has no trim_slider view; every use goes through ?. so it is
     * skipped then.
     */
    private var trimView: ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider? = null

    override fun preAttach(context: android.content.Context?, view: android.view.View) {
        super.preAttach(context, view)
        trimView = view.findViewById<ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider?>(R.id.trim_slider)?.also {
            it.themeReader.put(ThemeKeys.inToolPanel, true)
        }
    }

    override fun onDetachPrevented(v: Boolean?) {
        super.onDetachPrevented(v)
        // When detaching is prevented, the close click is forwarded to the menu state.
        stateHandler[ly.img.android.pesdk.ui.model.state.UiStateMenu::class].onCloseClicked()
    }

    override fun onDetached() {
        if (videoWasInitiallyPlayed) videoState.startPreview()
    }

    /**
     * This is open so subclasses can supply a different list; by default it returns the list held
     * in the config.
     */
    protected open fun createQuickOptionList(): ArrayList<ly.img.android.pesdk.ui.panels.item.IntegerOptionItem> {
        return uiConfig.quickOptionListTrimView
    }

    protected fun onSettingsChangedEvents() {
        // Records a local history state after settings change; undoLocalState/redoLocalState step
        // through these states.
        saveLocalState()
    }

    protected open fun onMenuChanged(historyState: HistoryState) {
        // Only ToggleOptionItem entries have their enabled flag recomputed. Each one is passed to
        // updateItem so its view reflects the new flag.
        quickListAdapter.getData()?.forEach { item ->
            if (item is ly.img.android.pesdk.ui.panels.item.ToggleOptionItem) {
                item.isEnabled = when (item.getValue()) {
                    OPTION_PLAY_PAUSE -> videoState.canPreview()
                    OPTION_UNDO -> historyState.canUndo(getHistoryLevel())
                    OPTION_REDO -> historyState.canRedo(getHistoryLevel())
                    else -> true
                }

                quickListAdapter.updateItem(item)
            }
        }
    }

    fun onPlayStateChanged() {
        // This applies the same rule as the play/pause click: the controls are usable only when
        // preview is not running.
        trimView?.setControlsEnabled(!videoState.canPreview())
    }

    override fun createShowAnimator(panelView: android.view.View): android.animation.Animator = android.animation.AnimatorSet().apply {
        // The panel slides up from one panel height below its resting position while fading in.
        playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))
        addListener(AnimationEndListener(panelView))
        duration = 300L
    }

    override fun createExitAnimator(panelView: android.view.View): android.animation.Animator = android.animation.AnimatorSet().apply {
        playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat()))
        addListener(AnimationEndListener(panelView))
        duration = 300L
    }

    companion object {
        /**
         * OPTION_* values must stay distinct, because they are the item values matched in the
         * click and menu handlers.
         */
        const val TOOL_ID = "imgly_tool_sprite_duration"
        const val OPTION_PLAY_PAUSE = 0
        const val OPTION_UNDO = 1
        const val OPTION_REDO = 2
    }
}
