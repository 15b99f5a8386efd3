package util

import android.view.HapticFeedbackConstants
import android.view.View

object ViewUtils {

    /**
     * Feedback for a tapped list item.
     */
    @JvmStatic
    fun onItemClick(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
