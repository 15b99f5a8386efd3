/*
 * Inflates the tab bar layout into this relative layout, using an inflater from EditorActivity2
 * built with the given defStyleAttr, and then keeps a reference to the HorizontalListView inside
 * it.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout
import ly.img.android.pesdk.ui.activity.EditorActivity2
import res.LayoutIds
import res.LayoutIds2

/**
 * TabBar UI Element
 */
open class ImgLyTabBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : StateRelativeLayout(context, attrs, defStyleAttr) {
    private val tabList: HorizontalListView

    private val layoutInflater: LayoutInflater

    // Always reads as null; setting it only refreshes the tabs.
    var tabContentHolder: BaseWidgetView?
        get() = null
        set(value) {
            updateTabs()
        }

    private fun updateTabs() {

    }


    init {
        layoutInflater = EditorActivity2.createLayoutInflater(context, defStyleAttr)

        layoutInflater.inflate(LayoutIds2.tabBar, this)

        // The list exists only after the inflate call above, so this lookup must come after it.
        tabList = findViewById(LayoutIds.tabList)
    }
}
