package ly.img.android.pesdk.utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

/**
 * Colour look-ups from resources and themes.
 */
object ColorHelper {

    /**
     * @return the colour resource [colorRes], resolved with [theme]
     */
    @JvmStatic
    @ColorInt
    fun getColor(context: Context, @ColorRes colorRes: Int, theme: Resources.Theme?): Int =
        ResourcesCompat.getColor(context.resources, colorRes, theme)

    /**
     * @return the colour the theme attribute [attr] points at, in [theme] or else in the theme of
     * [context]; transparent if the theme does not set it
     */
    @JvmStatic
    @ColorInt
    fun getThemeColor(context: Context, @AttrRes attr: Int, theme: Resources.Theme?): Int {
        val usedTheme = theme ?: context.theme
        val value = TypedValue()
        if (!usedTheme.resolveAttribute(attr, value, true)) {
            return 0
        }
        return if (value.resourceId != 0) {
            ResourcesCompat.getColor(context.resources, value.resourceId, usedTheme)
        } else {
            value.data
        }
    }
}
