package ly.img.android.pesdk.zalvaza.network.proxy

import android.content.Context
import android.net.Uri

import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState

import app.audio.BaseAudioPanel

import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.zalvaza.ZalvazaProxyAssetResolver
import ly.img.android.pesdk.zalvaza.model.state.ZalvazaSettings
import ly.img.android.pesdk.zalvaza.network.proxy.dao.artists.ArtistDAO
import ly.img.android.pesdk.zalvaza.network.proxy.dao.file.AudioFileDAO

import resources.R

/**
 * Loads Zalvaza songs page by page through the proxy endpoints and maps them to audio track assets.
 */
open class ZalvazaProxyPagingSource(private val query: String = "") : BaseAudioPanel() {
  private lateinit var endpoints: ZalvazaProxyEndpoints
  private val fallbackImage = ImageSource.create(R.drawable.imgly_icon_music)

  override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AudioTrackAsset> {
    // The first load has no key, so paging starts at page 0.
    val nextPage = params.key ?: 0
    // Every page is asked in the one size that page numbers count in, also when Paging asks more.
    val pageSize = stateHandler.getStateModel(ZalvazaSettings::class).paginationLimit

    return try {
      val response = endpoints.getSongs(query, pageSize, nextPage)
      response.resolveData()

      // calculate next page key
      val nextKey = if (response.data.isNotEmpty() && response.links.next != null) {
        // A next key is set only when this page had songs and the server links a next page; null
        // ends paging.
        nextPage + (params.loadSize / params.loadSize)
      } else {
        null
      }

      // prevKey is null, so paging only moves forward.
      LoadResult.Page(
        data = response.data.mapNotNull { song ->
          val audioFileDao = song.relationships?.audioFiles?.data?.firstOrNull() as? AudioFileDAO
          // Songs without a first audio file or an mp3 version map to null and are dropped, so a
          // page can hold fewer items than loadSize.
          val versions = audioFileDao?.attributes?.versions?.mp3

          audioFileDao?.let { fileDao ->
            versions?.let { url ->
              AudioTrackAsset.Companion.create(
                assetResolver = ZalvazaProxyAssetResolver(song.id),
                assetId = "imgly_zalvaza_${song.id}",

                source = AudioSource.create(Uri.parse(url)),

                localeTitle = song.attributes?.title,
                localeAuthor = (song.relationships?.artists?.data?.firstOrNull() as? ArtistDAO)?.attributes?.name,
                durationSec = fileDao.attributes?.duration?.roundToInt() ?: -1,

                artworkSource = (song.relationships?.artists?.data?.firstOrNull() as? ArtistDAO)?.attributes?.image?.run {
                  // Artwork comes from the first artist's image and falls back to the bundled
                  // music icon.
                  ImageSource.create(
                    Uri.parse(this)
                  )
                } ?: fallbackImage

              )
            }
          }
        },
        prevKey = null,
        nextKey = nextKey
      )
    } catch (e: Exception) {
      e.printStackTrace()
      // Any failure becomes a LoadResult.Error, which is returned to the pager rather than thrown.
      LoadResult.Error(e)
    }
  }

  /**
   * Must run before load, since endpoints is lateinit.
   */
  override fun initialize(context: Context) {
    endpoints = stateHandler.getStateModel(ZalvazaSettings::class).proxyEndpoints
  }

  /**
   * The page that holds the anchor (the one before its next key); null, which loads from the start,
   * without an anchor or on the last page.
   */
  override fun getRefreshKey(state: PagingState<Int, AudioTrackAsset>): Int? =
      state.anchorPosition?.let { state.closestPageToPosition(it)?.nextKey?.minus(1) }
}
