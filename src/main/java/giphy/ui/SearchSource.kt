/*
 * Loads GIF pages for the Paging library, keyed by list offset: load calls fetch, which asks for
 * trending GIFs unless a subclass overrides it, and derives the next key from the number of items
 * returned.
 */
package giphy.ui

import androidx.paging.PagingSource
import androidx.paging.PagingState
import giphy.api.GiphyApi
import ly.img.android.pesdk.giphy.data.Data
import ly.img.android.pesdk.giphy.data.GifList

/**
 * The trending GIFs, page by page; the key is the offset of a page in the whole list.
 */
open class SearchSource(
    protected val api: GiphyApi,
    protected val apiKey: String,
    protected val rating: String?,
    protected val language: String?
) : PagingSource<Int, Data>() {

    protected open suspend fun fetch(offset: Int, limit: Int): GifList =
        api.trending(apiKey, limit, offset, rating)

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Data> {
        val offset = params.key ?: 0
        return try {
            val page = fetch(offset, params.loadSize)
            val nextOffset = offset + page.data.size
            // A missing pagination block counts as total 0, so paging then stops only on an empty
            // page. With offset 50, 25 items and total 75, nextOffset is 75, which ends the list.
            val total = page.pagination?.totalCount ?: 0
            LoadResult.Page(
                data = page.data,
                prevKey = null,
                nextKey = if (page.data.isEmpty() || (total > 0 && nextOffset >= total)) null else nextOffset
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, Data>): Int? = null
}
