/*
 * Gson model of a song's attributes; key and tags default to empty objects rather than null, while
 * the scalar fields default to null.
 */
package ly.img.android.pesdk.zalvaza.network.proxy.dao.songs

import com.google.gson.annotations.SerializedName

data class AttributesDAO(
    @SerializedName("bpm")
    var bpm: Int? = null,
    @SerializedName("key")
    var key: KeyDAO? = KeyDAO(),
    @SerializedName("tags")
    var tags: TagsDAO? = TagsDAO(),
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("explicit")
    var explicit: Boolean? = null
)
