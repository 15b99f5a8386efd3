package ly.img.android.pesdk.ui.panels

import android.graphics.Rect
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Lets the editor run for a second: posted work, layouts and the panels' animations. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/** Asserts that the view shows whole, with a size, inside the window, as a person needs it to tap it. */
fun assertShownInWindow(view: View) {
    val shown = Rect()
    assertTrue("$view does not show whole in the window", view.isShown && view.width > 0 && view.height > 0 &&
        view.getGlobalVisibleRect(shown) && shown.width() == view.width && shown.height() == view.height)
}

/** Scrolls the list to the row of the first item that matches and taps it once it shows in the window. */
fun tapRow(list: RecyclerView, match: (AdapterItem) -> Boolean) {
    val adapter = list.adapter as OptionAdapter
    val position = (0 until adapter.itemCount).first { match(adapter.getItem(it)) }
    list.scrollToPosition(position)
    settle()
    val row = list.findViewHolderForAdapterPosition(position)!!.itemView
    assertShownInWindow(row)
    row.performClick()
    settle()
}

/** Taps a button of the window once it shows. */
fun tapButton(button: View) {
    assertShownInWindow(button)
    button.performClick()
    settle()
}
