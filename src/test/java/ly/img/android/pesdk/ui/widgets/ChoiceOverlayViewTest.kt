/*
 * Shows a ChoiceOverlayView inside a bare FrameLayout and checks how its listener hears the
 * outcome. Tapping the positive button reports true and removes the overlay. dismissFrom on the
 * root reports false and returns whether there was an overlay to dismiss.
 */
package ly.img.android.pesdk.ui.widgets

import android.widget.FrameLayout
import identifiers.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import resourceids.LayoutIds

@RunWith(RobolectricTestRunner::class)
class ChoiceOverlayViewTest {

    @Test
    fun yesReportsTrueAndDismissFromReportsFalse() {
        val context = RuntimeEnvironment.getApplication()
        val root = FrameLayout(context)
        val choices = ArrayList<Boolean>()

        ChoiceOverlayView(context).setListener { choices.add(it) }.show(root, "t", "m", "yes", "no")
        root.findViewById<android.view.View>(ViewIds.choiceOverlayId)!!
            .findViewById<android.view.View>(LayoutIds.positiveButton)!!.performClick()
        assertEquals(listOf(true), choices)
        assertNull(root.findViewById(ViewIds.choiceOverlayId))

        ChoiceOverlayView(context).setListener { choices.add(it) }.show(root)
        assertTrue(ChoiceOverlayView.dismissFrom(root))
        assertEquals(listOf(true, false), choices)
        // The overlay is gone after the first dismissal, so a second call finds nothing and
        // returns false.
        assertFalse(ChoiceOverlayView.dismissFrom(root))
    }
}
