/*
 * Edits the text of a text layer through an EditText. onAttached remembers the selected text layer
 * and fills the field with its text. The editor action leaves the current tool. When the panel
 * detaches, onBeforeDetach hides the keyboard and, unless the detach was canceled, passes the
 * trimmed text to saveText before the base class runs. The keyboard opens when the show animation
 * ends without being canceled. onDetached clears the kept field and layer.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.utils.AnimationEndListener

/**
 * Text entry ("imgly_tool_text"). It edits the text of the selected text layer, or creates a text
 * layer when none is selected. The text is taken when the panel closes without cancel: blank text
 * removes the edited layer.
 */
open class TextToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), TextView.OnEditorActionListener {

    private val layerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)
    private val uiConfigText = stateHandler.getStateModel(UiConfigText::class.java)
    private val uiStateText = stateHandler.getStateModel(UiStateText::class.java)

    private var editText: EditText? = null
    /**
     * Captured once in onAttached, so a later change of selection does not change which layer
     * saveText edits.
     */
    private var textLayer: TextLayerSettings? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // Null when nothing is selected or the selected layer is not a text layer; saveText then
        // creates a new layer.
        textLayer = layerListSettings.getSelected() as? TextLayerSettings
        editText = panelView.findViewById<EditText>(R.id.imgly_text_input).also {
            // A new layer starts with an empty field; the cursor goes to the end of the text so
            // typing appends to it.
            it.setText(textLayer?.textConfig?.text ?: "")
            it.setSelection(it.text.length)
            it.setOnEditorActionListener(this)
        }
    }

    /**
     * The text is taken before the base class saves (or, on cancel, reverts) the history.
     */
    override fun onBeforeDetach(panelView: View, canceled: Boolean): Int {
        setKeyboardVisible(false)
        if (!canceled) {
            // The text is trimmed, so a field holding only spaces counts as blank: "  " becomes ""
            // and removes the edited layer.
            editText?.let { saveText(it.text.toString().trim()) }
        }
        return super.onBeforeDetach(panelView, canceled)
    }

    override fun onDetached() {
        // Both are cleared, so the next attach reads the selection anew and setKeyboardVisible
        // does nothing in between.
        editText = null
        textLayer = null
    }

    /**
     * Blank text removes the edited layer; other text goes into the edited layer, or into a new
     * one with the last chosen colours and alignment (else the defaults of [UiConfigText]).
     */
    private fun saveText(text: String) {
        val layer = textLayer
        // Blank text with no edited layer changes nothing.
        if (text.isEmpty()) {
            if (layer != null) {
                layerListSettings.removeLayer(layer)
            }
        } else if (layer != null) {
            layer.textConfig.text = text
            // The text is set on the existing config, so the layer must be notified; it is then
            // selected again.
            layer.notifyConfigChanged()
            layerListSettings.setSelected(layer)
        } else {
            // A new layer always gets the default font, while its alignment and colours prefer the
            // values kept in UiStateText.
            val font = stateHandler.getStateModel(AssetConfig::class.java)
                .requireAsset(FontAsset::class.java, uiConfigText.defaultFontId) as FontAsset
            val config = TextStickerConfig(
                text,
                uiStateText.alignment ?: uiConfigText.defaultTextAlignment,
                font,
                uiStateText.getForegroundColor() ?: uiConfigText.defaultTextColor,
                uiStateText.getBackgroundColor() ?: uiConfigText.resolvedDefaultTextBackgroundColor
            )
            // The new layer is added and selected in one call.
            layerListSettings.addAndSelectLayer(TextLayerSettings(config))
        }
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // An Enter key reports its press and its release: only the press leaves.
        if (event != null && event.action != KeyEvent.ACTION_DOWN) return true
        stateHandler.getStateModel(UiStateMenu::class.java).leaveCurrentTool(false)
        // Returns true in every case, so the event counts as handled, including the ignored key
        // release.
        return true
    }

    private fun setKeyboardVisible(visible: Boolean) {
        // Does nothing once onDetached has cleared the field.
        val editText = editText ?: return
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Showing focuses the field first so the soft input goes to it; hiding uses the field's
        // window token.
        if (visible) {
            editText.requestFocus()
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    override fun createShowAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))
        set.addListener(AnimationEndListener(panelView))
        // Tracks cancellation, so the keyboard opens only when the show animation ends normally
        // and is hidden if it was canceled.
        set.addListener(object : Animator.AnimatorListener {
            private var canceled = false
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                setKeyboardVisible(!canceled)
            }
            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }
            override fun onAnimationRepeat(animation: Animator) {}
        })
        set.duration = 300
        return set
    }

    override fun createExitAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        // Fades out while sinking by the panel's height, over 300 ms.
        set.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat()))
        set.addListener(AnimationEndListener(panelView))
        set.duration = 300
        return set
    }
}
