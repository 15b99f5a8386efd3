package ly.img.android.pesdk.zalvaza.network.proxy.dao.songs

import je.c_2

/**
 * key and tags default to empty objects; the other fields default to null.
 */
data class AttributesDAO(
    @c_2("bpm")
    var bpm: Int? = null,
    @c_2("key")
    var key: KeyDAO? = KeyDAO(),
    @c_2("tags")
    var tags: TagsDAO? = TagsDAO(),
    @c_2("title")
    var title: String? = null,
    @c_2("explicit")
    var explicit: Boolean? = null
)
