package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A context inside the editor: the editor activity, or a themed context wrapping it.
 */
interface ImgLyContext {
    val editorActivity: EditorActivity2
    val stateHandler: StateHandler
}
