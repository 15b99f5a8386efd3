/*
 * Loads pages of audio tracks for a search query from a proxy endpoint and turns them into
 * AudioTrackAsset items for a paged list. initialize must run before load, because it sets the
 * endpoints that load uses. load asks for one page per integer key, starting at 0, and resolves
 * the response. It then keeps only songs that have an mp3 file and adds the artist name and
 * artwork. Paging only moves forward: prevKey is always null, and getRefreshKey maps the anchor
 * position back to a key.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.paging.PagingState
import app.audio.BaseAudioPanel
import gh.n_2
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.zalvaza.ZalvazaProxyAssetResolver
import ly.img.android.pesdk.zalvaza.model.state.ZalvazaSettings
import ly.img.android.pesdk.zalvaza.network.proxy.ZalvazaProxyEndpoints
import ly.img.android.pesdk.zalvaza.network.proxy.dao.artists.ArtistDAO
import ly.img.android.pesdk.zalvaza.network.proxy.dao.file.AudioFileDAO
import res.Drawables

class ZalvazaProxyPagingSource constructor(
  private val query: String = ""
) : BaseAudioPanel() {
  /**
   * Set only in initialize; if load runs first, reading it throws, and the catch block turns that
   * into LoadResult.Error.
   */
  private lateinit var endpoints: ZalvazaProxyEndpoints

  private val fallbackImage: ImageSource = ImageSource.create(Drawables.fallbackArtwork)

  override fun initialize(context: Context) {
    endpoints = (stateHandler.getStateModel(ZalvazaSettings::class) as ZalvazaSettings).W()
    // Only report whether the token is present, never its value
    Log.e(
      "Token",
      if ((stateHandler.getStateModel(ZalvazaSettings::class) as ZalvazaSettings).X()["Authorization"] != null) "<redacted>" else "null"
    )
  }

  override suspend fun load(
    params: LoadParams<Int>
  ): LoadResult<Int, AudioTrackAsset> {
    // The first load has a null key, so paging starts at page 0.
    val nextPageNumber = params.key ?: 0
    return try {
      val result = endpoints.b(
        query,
        params.loadSize,
        nextPageNumber
      )

      // Important: Resolve data
      result.resolveData()

      val data = result.data
      val nextKey =
        if (data.isEmpty() || (result.links.next == null)) {
          null
        } else {
          // The division gives 1 for any positive loadSize, so key 3 with loadSize 20 gives 4.
          nextPageNumber + (params.loadSize / params.loadSize)
        }

      val mapped = mutableListOf<AudioTrackAsset>()

      for (zalvazaSong in data) {
        val audioFileDAO =
          zalvazaSong.relationships
            ?.audioFiles
            ?.data
            ?.let { n_2.V(it) } as? AudioFileDAO

        val url = audioFileDAO?.attributes?.versions?.mp3

        // Songs with no audio file or no mp3 URL become null and are left out of the page, so a
        // page can hold fewer items than loadSize.
        val audioTrackAsset = if (audioFileDAO == null || url == null) {
          null
        } else {
          // A missing duration becomes -1, and 187.6 rounds to 188; an artist with no image gets
          // fallbackImage.
          AudioTrackAsset.a(
            ZalvazaProxyAssetResolver(
              zalvazaSong.id
            ),
            "imgly_zalvaza_${zalvazaSong.id}",
            AudioSource.create(Uri.parse(url)),
            zalvazaSong.attributes?.title,
            (zalvazaSong.relationships?.artists?.data?.let { n_2.V(it) } as? ArtistDAO)
              ?.attributes?.name,
            audioFileDAO.attributes?.duration?.roundToInt() ?: -1,
            (zalvazaSong.relationships?.artists?.data?.let { n_2.V(it) } as? ArtistDAO)
              ?.attributes?.image
              ?.let { ImageSource.create(Uri.parse(it)) }
              ?: fallbackImage
          )
        }

        audioTrackAsset?.let {
          mapped.add(audioTrackAsset)
        }
      }

      // Make sure, you always return a LoadResult!
      LoadResult.Page(
        data = mapped,
        prevKey = null,
        nextKey = nextKey
      )
    } catch (exception: Exception) {
      exception.printStackTrace()
      // Any failure, including a network or parse error, is reported to the pager as an error
      // result instead of being thrown.
      LoadResult.Error(exception)
    }
  }

  /**
   * Because prevKey is always null, this uses nextKey minus 1, so a page with nextKey 4 refreshes
   * from key 3. On the last page nextKey is null, so the refresh restarts at key 0.
   */
  override fun getRefreshKey(
    state: PagingState<Int, AudioTrackAsset>
  ): Int? = state.anchorPosition?.let { anchor ->
    state.closestPageToPosition(anchor)?.let { page -> page.prevKey?.plus(1) ?: page.nextKey?.minus(1) }
  }
}
