/*
 * Parses a page of songs with Gson and the client's DataDAO deserializer, then calls resolveData
 * to swap the song's artist link for the full artist from the included list.
 */
package zalvaza

import com.google.gson.GsonBuilder
import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO
import ly.img.android.pesdk.zalvaza.network.proxy.dao.artists.ArtistDAO
import ly.img.android.pesdk.zalvaza.network.proxy.dao.songs.SongsDAO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DataProxyClientTest {

    // A page of the proxy's song list: the song links an artist that only "included" describes.
    private val page = """
        {"data": [{"id": "7", "type": "songs", "attributes": {"title": "Tide"},
                   "relationships": {"artists": {"data": [{"id": "3", "type": "artists"}]}}}],
         "links": {"next": null},
         "included": [{"id": "3", "type": "artists", "attributes": {"name": "Mara"}}]}
    """

    @Test
    fun typedEntriesBecomeTheirClassAndIncludedItemsReplaceTheLinks() {
        val gson = GsonBuilder()
            .registerTypeAdapter(DataDAO::class.java, DataProxyClient.DataDAODeserializer())
            .create()
        val songs = gson.fromJson(page, SongsDAO::class.java)

        // Before resolving, the related artist is only a typed reference carrying its id and type.
        val linked = songs.data[0].relationships!!.artists!!.data[0]
        assertEquals("artists", linked.type)

        songs.resolveData()

        // After resolveData the same slot holds an ArtistDAO with the included attributes, while
        // the song's own attributes stay as parsed.
        val artist = songs.data[0].relationships!!.artists!!.data[0]
        assertTrue(artist is ArtistDAO)
        assertEquals("Mara", (artist as ArtistDAO).attributes?.name)
        assertEquals("Tide", songs.data[0].attributes?.title)
    }
}
