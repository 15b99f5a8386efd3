package ly.img.android.pesdk.giphy.data

import com.google.gson.annotations.SerializedName

/**
 * One GIF of a Giphy list.
 */
data class Data(
    val id: String? = null,
    val images: Images? = null
)

/**
 * The renditions of a GIF: a small preview and the original.
 */
data class Images(
    @SerializedName("preview_gif") val previewGif: Image? = null,
    val original: Image? = null
)

data class Image(
    val url: String? = null
)

/**
 * Where a page of results starts in the whole list.
 */
data class Pagination(
    @SerializedName("total_count") val totalCount: Int = 0,
    val count: Int = 0,
    val offset: Int = 0
)

/**
 * A page of GIFs as the Giphy API returns it.
 */
data class GifList(
    val data: List<Data> = emptyList(),
    val pagination: Pagination? = null
)
