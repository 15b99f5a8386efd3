package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorRatioItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.AnimationEndListener
import uiresources.LayoutIds

/**
 * A list of colours for one colour of the current layer. The colour of the layer is preselected; a
 * tap on a colour gives it to the layer. The first entry of a list may be the pipette
 * ([ColorRatioItem]): while it is selected, the colour sampled by the pipette is given to the layer.
 */
abstract class ColorOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    OptionAdapter.OnItemClickListener {

    private val pipetteState = stateHandler.getStateModel(ColorPipetteState::class.java)

    private var listView: HorizontalListView? = null
    private var adapter: OptionAdapter? = null

    /** The colour of the current layer. */
    abstract fun getColor(): Int

    /** Gives the colour to the current layer. */
    abstract fun setColor(color: Int)

    /** The colours to choose from. */
    abstract fun getColorList(): List<ColorItem>

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_option_list

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val colorList = getColorList()
        val color = getColor()
        adapter = OptionAdapter().also {
            it.setData(colorList)
            it.setOnItemClickListener(this)
            // The first colour that is the layer's one; the pipette never matches.
            colorList.firstOrNull { item -> item !is ColorRatioItem && item.config.color == color }?.let { item ->
                it.setSelection(item)
            }
        }
        listView = (panelView.findViewById<View>(LayoutIds.optionList) as HorizontalListView).also {
            it.adapter = adapter
        }
    }

    override fun onItemClick(item: AdapterItem) {
        if (item is ColorRatioItem) {
            setPipetteColor()
        } else if (item is ColorItem) {
            setColor(item.config.color)
        }
    }

    /**
     * Takes the colour of the pipette while the pipette entry is selected.
     */
    fun setPipetteColor() {
        val adapter = adapter ?: return
        val index = adapter.getSelectedIndex()
        if (index < 0) return
        val selected = adapter.getItem(index)
        if (selected is ColorRatioItem) {
            setColor(pipetteState.getPipetteColor())
            adapter.updateItem(selected)
        }
    }

    override fun onDetached() {
        adapter = null
        listView = null
    }

    override fun createShowAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))
        set.addListener(AnimationEndListener(panelView))
        set.duration = 300
        return set
    }

    override fun createExitAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat()))
        set.addListener(AnimationEndListener(panelView))
        set.duration = 300
        return set
    }
}
