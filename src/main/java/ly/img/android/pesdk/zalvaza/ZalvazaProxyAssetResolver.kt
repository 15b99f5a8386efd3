/*
 * Resolves a proxy song id into an audio track asset and carries that id through parcels. A
 * resolver is rebuilt from its data map or from a parcel, and each holds only the id. When an
 * asset is requested, it fetches the song through the proxy endpoints kept in ZalvazaSettings and
 * waits for the response. It then turns the mp3 version of the song's first audio file into a
 * source registered with TempFileRegistry.
 */
package ly.img.android.pesdk.zalvaza

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import resolver.AssetResolver

import kotlin.math.roundToInt

import kotlinx.coroutines.runBlocking

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.zalvaza.model.state.ZalvazaSettings
import ly.img.android.pesdk.zalvaza.network.proxy.dao.artists.ArtistDAO
import ly.img.android.pesdk.zalvaza.network.proxy.dao.file.AudioFileDAO
import ly.img.android.pesdk.utils.TempFileRegistry

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class ZalvazaProxyAssetResolver(val id: String) : AssetResolver, Parcelable {

  override val resolverId: String = "imgly_zalvaza_proxy"
  override val data: Map<String, String> get() = mapOf("id" to id)

  /**
   * Throws if the map has no String under "id"; the cast is not caught here.
   */
  override fun createNewResolver(data: Map<*, *>): ZalvazaProxyAssetResolver =
      ZalvazaProxyAssetResolver(data["id"] as String)

  // Loads the song synchronously from the proxy and builds the asset from its first audio file.
  override fun createAsset(assetId: String, stateHandler: StateHandler): AudioTrackAsset? = try {
    // The calling thread waits for the whole network round trip.
    val song = runBlocking {
      val response = stateHandler.getStateModel(ZalvazaSettings::class.java).proxyEndpoints.getSong(id)
      response.resolveData()
      response.data
    }
    val first = song.relationships?.audioFiles?.data?.firstOrNull()
    val file = first as? AudioFileDAO ?: return null
    val source = file.attributes?.versions?.mp3 ?: return null
    // The returned asset carries a new resolver built from the id the response reports, not
    // necessarily this instance's id.
    ZalvazaProxyAssetResolver(song.id).run {
      AudioTrackAsset.create(
          assetResolver = this,
          assetId = assetId,
          source = AudioSource.create(TempFileRegistry.registerForCleanup(Uri.parse(source))),
          localeTitle = song.attributes?.title,
          localeAuthor = (song.relationships?.artists?.data?.firstOrNull() as? ArtistDAO)?.attributes?.name,
          durationSec = file.attributes?.duration?.roundToInt() ?: -1)
    }
  } catch (e: java.lang.Exception) {
    // Any failure, such as a network error or a bad cast above, yields no asset instead of being
    // thrown.
    null
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(id)
  }

  companion object {
    @Suppress("unused")
    @JvmField
    val CREATOR = object : Parcelable.Creator<ZalvazaProxyAssetResolver> {
      // Mirrors writeToParcel, which writes only the id; a null string read here fails the
      // non-null assertion.
      override fun createFromParcel(parcel: Parcel) = ZalvazaProxyAssetResolver(parcel.readString()!!)

      override fun newArray(size: Int) = arrayOfNulls<ZalvazaProxyAssetResolver?>(size)
    }
    @JvmField
    val REGISTER_RESOLVER = ZalvazaProxyAssetResolver("REGISTER_RESOLVER")
  }
}
