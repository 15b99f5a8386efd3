package panelitems

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls lists so that a row becomes visible.
 */
object ViewScroller {
  /**
   * Scrolls the RecyclerView that holds [view] until the row is fully visible.
   */
  @JvmStatic
  fun scrollTo(view: View) {
    val list = view.parent as? RecyclerView ?: return
    val position = list.getChildAdapterPosition(view)
    if (position != RecyclerView.NO_POSITION) {
      list.smoothScrollToPosition(position)
    }
  }
}
