package giphy.ui

import giphy.api.GiphyApi
import ly.img.android.pesdk.giphy.data.GifList

/**
 * The GIFs found for [query], page by page. The fragment starts it only after the user has
 * stopped typing for a moment.
 */
class DebouncedSource(
    api: GiphyApi,
    private val query: String,
    apiKey: String,
    rating: String?,
    language: String?
) : SearchSource(api, apiKey, rating, language) {

    override suspend fun fetch(offset: Int, limit: Int): GifList =
        api.search(apiKey, query, limit, offset, rating, language)
}
