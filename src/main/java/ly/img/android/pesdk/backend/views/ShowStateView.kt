package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.views.abstracts.StateFrameLayout

/**
 * A view of the editor stage: it reads and sets the stage geometry through the session's
 * [ly.img.android.pesdk.backend.model.state.EditorShowState] ([showState]).
 */
open class ShowStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StateFrameLayout(context, attrs, defStyleAttr)
