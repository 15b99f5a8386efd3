/*
 * Drives the overlay panel: an overlay list, a blend-mode list and an intensity slider, each
 * writing into OverlaySettings and calling notifyChanges. onAttached finds the views, builds both
 * OptionAdapters from UiConfigOverlay, selects the entries matching current settings, and shows or
 * hides the slider and overlay view depending on whether an overlay is set. Overlay clicks go
 * through applyOverlayEntity, which updates settings and then resyncs lists and slider via
 * syncUiWithSettings. Show/hide animations cancel their predecessor and start from the view's
 * current values; when autoHideEnabled is set, autoHideTimer hides the overlay view again.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Toast
import baseres.LayoutIds
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.AnimationEndListener
import ly.img.android.pesdk.utils.DelayedTrigger
import overlayres.OverlayIds
import overlayres.OverlayLayouts
import app.ResourcesHolder

/**
 * The overlay tool panel for changing the current overlay.
 *
 */
@SuppressLint("ViewConstructor")
open class OverlayToolPanel(
    stateHandler: StateHandler
) : AbstractToolPanel(stateHandler), SeekSlider.SeekChangeListener {
    /**
     * Taken from stateHandler once at construction; every change below writes into
     * overlaySettings.
     */
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
    private val overlaySettings: OverlaySettings = stateHandler[OverlaySettings::class]
    private val uiConfigOverlay: UiConfigOverlay = stateHandler[UiConfigOverlay::class]
    /**
     * View references stay null until onAttached assigns them; the methods using them check for
     * null first, so calls before attach skip the view work.
     */
    private var overlayView: View? = null

    private var seekSlider: SeekSlider? = null

    private var overlayList: HorizontalListView? = null
    private var blendModeList: HorizontalListView? = null

    private var overlayAdapter: OptionAdapter? = null
    private var blendModeAdapter: OptionAdapter? = null

    /**
     * Kept so the next animation of the same view can cancel a still-running one instead of both
     * driving alpha and translationY at once.
     */
    private var overlayAnimator: Animator? = null
    private var seekSliderAnimator: Animator? = null

    /**
     * When fired, hides the overlay view, with the extra 300 ms start delay from
     * animateOverlayView.
     */
    private val autoHideTimer = DelayedTrigger(null).setListener {
        animateOverlayView(false, true)
    }

    /**
     * Fades and slides the overlay view: visible moves it to alpha 1 and offset 0, hidden to alpha
     * 0 and down by its own height. Both animators start from the current values, so reversing
     * mid-animation continues from where the view is.
     */
    private fun animateOverlayView(visible: Boolean, withDelay: Boolean) {
        val view = overlayView ?: return
        overlayAnimator?.cancel()

        val animator = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    view, "alpha",
                    view.alpha, if (visible) 1f else 0f
                ),
                ObjectAnimator.ofFloat(
                    view, "translationY",
                    view.translationY, if (visible) 0f else view.height.toFloat()
                )
            )
            addListener(AnimationEndListener(view))

            if (withDelay) {
                startDelay = 300L
            }
        }

        animator.start()
        this.overlayAnimator = animator
    }

    private fun animateSeekSlider(visible: Boolean) {
        val view = seekSlider ?: return
        seekSliderAnimator?.cancel()

        val animator = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    view, "alpha",
                    view.alpha, if (visible) 1f else 0f
                ),
                ObjectAnimator.ofFloat(
                    view, "translationY",
                    view.translationY, if (visible) 0f else view.height.toFloat()
                )
            )
        }

        // Screen y minus the current translationY gives the slider's resting top position
        // regardless of how far it is slid now; e.g. screen y 1500 while translated by 120 gives
        // 1380. Hiding passes -1.
        val seekYPosition = if (visible) {
            val loc = IntArray(2)
            view.getLocationOnScreen(loc)
            (loc[1] - view.translationY).toInt()
        } else -1

        // Called before the animation starts, with the target state rather than the finished one.
        updateStageOverlapping(seekYPosition)

        animator.addListener(AnimationEndListener(view))
        animator.start()
        this.seekSliderAnimator = animator
    }

    override fun createShowAnimator(panelView: View): AnimatorSet {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(
                    panelView, "translationY",
                    overlayList?.height?.toFloat() ?: panelView.height.toFloat(), 0f
                )
            )
            addListener(AnimationEndListener(panelView))
            // Zero duration when the editor was opened directly on the overlay tool, so the panel
            // appears at once; otherwise it slides up over 300 ms from the list height, or its own
            // height without a list.
            duration =
                if (stateHandler[UiStateMenu::class].startToolId == "imgly_tool_overlay") 0L else 300L
        }
    }

    /**
     * Used to handle clicks on an item in the overlay options. Applies the overlay item to the
     * overlay settings.
     *
     * @param entity The clicked overlay panelItem.
     */
    open fun applyOverlayEntity(entity: OverlayItem) {
        // getConfig resolves the clicked item against the OverlayAsset entries of assetConfig;
        // null means no matching asset, reported with a long toast and no settings change.
        val overlayAsset = entity.getConfig(
            assetConfig.getAssetList(
                OverlayAsset::class.java
            )
        )
        if (overlayAsset == null) {
            Toast.makeText(
                ResourcesHolder.context(),
                "Missing asset data for " + entity.identifier,
                Toast.LENGTH_LONG
            ).show()
        } else {
            // For the none overlay the blend mode is left as it is.
            if ("imgly_overlay_none" != entity.identifier) {
                // Selecting the current overlay again switches to the next blend mode
                if (overlayAsset.id == overlaySettings.overlayAsset.id) {
                    // Next blend mode wraps around: with 4 modes and index 3 selected, 3+1=4 ≥ 4
                    // gives 0. Without an adapter nextIndex is 0 but the item lookup yields null,
                    // so the blend mode stays.
                    val nextIndex = blendModeAdapter?.getSelectedIndex()?.plus(1)?.let {
                        if (it >= blendModeAdapter?.getItemCount() ?: 0) 0
                        else it
                    } ?: 0

                    ((blendModeAdapter?.getItem(nextIndex)) as? BlendModeItem)?.let {
                        overlaySettings.blendMode = it.blendMode
                    }
                } else {
                    // A newly chosen overlay starts with its asset's own blend mode.
                    overlaySettings.blendMode = overlayAsset.blendMode
                }
            }

            // Blend mode, asset and intensity are all set before one notifyChanges, so listeners
            // get a single consistent change; intensity resets to the asset's opacity on every
            // click.
            overlaySettings.overlayAsset = overlayAsset
            overlaySettings.setIntensity(overlayAsset.opacity)
            overlaySettings.notifyChanges()

            overlayList?.scrollItemToVisible(entity)
            // Runs after the settings update so the blend list selection and slider show the new
            // blend mode and opacity.
            syncUiWithSettings()

            if ("imgly_overlay_none" == entity.identifier) {
                animateSeekSlider(false)
                animateOverlayView(false, false)
            } else {
                animateSeekSlider(true)
                animateOverlayView(true, false)

                // Only the overlay view is auto-hidden; the slider stays visible.
                if (autoHideEnabled) {
                    autoHideTimer.triggerDelayed(2000)
                }
            }
        }
    }

    /**
     * Selects the first blend-mode item whose mode equals overlaySettings.blendMode (no selection
     * if none matches), smooth-scrolls to it, and sets the slider to the current intensity.
     */
    protected open fun syncUiWithSettings() {
        val blendModeList = blendModeList
        val blendModeAdapter = blendModeAdapter
        if (blendModeList != null && blendModeAdapter != null) {
            blendModeAdapter.setSelection(uiConfigOverlay.blendModeList
                .firstOrNull { (it as BlendModeItem).blendMode == overlaySettings.blendMode })
            blendModeList.scrollSmoothlyToPosition(blendModeAdapter.getSelectedIndex(), true)
        }

        val seekSlider = seekSlider
        if (seekSlider != null) {
            seekSlider.value = overlaySettings.intensity
        }
    }

    /**
     * Every slider move is written to overlaySettings and announced right away, so listeners are
     * notified on each step while dragging.
     */
    override fun onSeekChanged(seekSlider: SeekSlider, value: Float) {
        overlaySettings.setIntensity(value)
        overlaySettings.notifyChanges()
    }

    override fun onSeekStart(seekSlider: SeekSlider, value: Float) {
        // right now we have to do nothing
    }

    /**
     * Mirror of createShowAnimator, but always 300 ms, sliding the panel down by the list height
     * or its own height.
     */
    override fun createExitAnimator(panelView: View): AnimatorSet {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(
                    panelView,
                    "translationY",
                    0f,
                    overlayList?.height?.toFloat() ?: panelView.height.toFloat()
                )
            )
            addListener(AnimationEndListener(panelView))
            duration = 300L
        }
    }

    /**
     * OverlaySettings is the only settings class listed for this panel's history.
     */
    override fun getHistorySettings(): Array<Class<out Settings>> =
        arrayOf(OverlaySettings::class.java)

    override fun getLayoutResource(): Int = LAYOUT_RESOURCE

    /**
     * Views are looked up first, then adapters get their data and selections, and only then are
     * they attached to the lists, so the initial scroll positions use those selections.
     */
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        overlayView = panelView.findViewById(OverlayIds.imgly_panel_overlay)
        seekSlider = panelView.findViewById(OverlayIds.slider_seek_options)

        overlayList = panelView.findViewById(LayoutIds.option_list_image_overlay)
        blendModeList = panelView.findViewById(OverlayIds.option_list_image_blend_mode)

        overlayAdapter = OptionAdapter().apply {
            setData(uiConfigOverlay.overlayList)
            setOnItemClickListener { item ->
                (item as? OverlayItem)?.let {
                    applyOverlayEntity(it)
                }
            }
            // Initial selection is the item whose id matches the overlay in settings.
            setSelection(uiConfigOverlay.overlayList.findById(overlaySettings.overlayAsset.id))
        }
        blendModeAdapter = OptionAdapter().apply {
            setData(uiConfigOverlay.blendModeList)
            // Blend-mode clicks change only blendMode; unlike overlay clicks they don't resync the
            // slider or trigger the auto-hide timer.
            setOnItemClickListener { item ->
                (item as? BlendModeItem)?.let {
                    overlaySettings.blendMode = it.blendMode
                    blendModeList?.scrollItemToVisible(item)
                    overlaySettings.notifyChanges()
                }
            }

            setSelection(uiConfigOverlay.blendModeList
                .firstOrNull { (it as BlendModeItem).blendMode == overlaySettings.blendMode })
        }

        val overlayList = overlayList
        val overlayAdapter = overlayAdapter
        if (overlayList != null && overlayAdapter != null) {
            overlayList.setAdapter(overlayAdapter)
            overlayList.scrollToPosition(overlayAdapter.getSelectedIndex())
        }

        val blendModeList = blendModeList
        val blendModeAdapter = blendModeAdapter
        if (blendModeList != null && blendModeAdapter != null) {
            blendModeList.setAdapter(blendModeAdapter)
            blendModeList.scrollToPosition(blendModeAdapter.getSelectedIndex())
            // Touching the blend list triggers the auto-hide timer again; returning false leaves
            // the touch to the list so scrolling and clicks still work.
            blendModeList.setOnTouchListener { _, _ ->
                if (autoHideEnabled) {
                    autoHideTimer.triggerDelayed(2000)
                }
                false
            }
        }

        seekSlider?.apply {
            // Slider range matches the intensity range 0 to 1, split into 255 steps.
            setRange(0f, 1f)
            setSteps(255)
            value = overlaySettings.intensity
            setOnSeekBarChangeListener(this@OverlayToolPanel)
            // Starts shifted down by its own height so the show animation slides it up to offset
            // 0.
            translationY = height.toFloat()
        }

        // noOverlay means nothing is selected, so slider and overlay view are hidden; any other
        // asset shows both.
        animateSeekSlider(OverlayAsset.noOverlay != overlaySettings.overlayAsset)
        animateOverlayView(OverlayAsset.noOverlay != overlaySettings.overlayAsset, false)
    }

    override fun onDetached() {
    }

    companion object {
        private val LAYOUT_RESOURCE: Int = OverlayLayouts.overlay_tool_panel

        /**
         * Global switch shared by every panel instance; when false, autoHideTimer is never
         * triggered and the overlay view stays visible after choosing an overlay.
         */
        @JvmField
        var autoHideEnabled = true
    }
}
