package panelitems

import ly.img.android.pesdk.utils.DataSourceArrayList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilteredListTest {

    /**
     * A menu shows the entries of its source that its filter accepts, always in source order: an
     * entry accepted again returns to its place, and the menu follows removals and insertions in
     * the source.
     */
    @Test
    fun aFilteredMenuFollowsItsSourceInSourceOrder() {
        val source = DataSourceArrayList<String>()
        source.addAll(listOf("crop", "filter", "text", "sticker"))
        val hidden = mutableSetOf("filter", "text")
        val menu = FilteredList<String>()
        menu.setSource(source)
        menu.setFilter(object : FilteredList.Filter {
            override fun accept(adapterItem: Any) = adapterItem !in hidden
        })
        assertEquals(listOf("crop", "sticker"), menu)

        hidden.remove("text")
        menu.refresh()
        hidden.clear()
        menu.refresh()
        assertEquals(listOf("crop", "filter", "text", "sticker"), menu)

        source.remove("text")
        source.add(1, "focus")
        assertEquals(listOf("crop", "focus", "filter", "sticker"), menu)
    }
}
