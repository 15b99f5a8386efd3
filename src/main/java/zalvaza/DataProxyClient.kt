package zalvaza

import cn.a0_2
import cn.e0_2
import cn.w_2
import com.google.gson.f_2
import com.google.gson.h_2
import com.google.gson.i_2
import com.google.gson.j_2
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO

internal class DataProxyClient(uri: String, header: MutableMap<String?, String?>) {
  /** The base URL of the proxy server */
  private var uri: String = uri

  /** The http client builder */
  private val httpClient: a0_2.a_2 = a0_2.a_2()
    .f(30, TimeUnit.SECONDS)
    .S(30, TimeUnit.SECONDS)
    .p0(30, TimeUnit.SECONDS)
    .a(object : w_2 {
      override fun a(chain: w_2.a_2): e0_2 {
        val newRequest = chain.b().i()
          .i(chain.b().h(), chain.b().a())
        // The interceptor reads headers when each request runs, not at construction, so later
        // changes to the map apply to later requests.
        headers.forEach { (key, value) ->
          newRequest.j(key)
          // An entry with a null value is not added back to the request.
          value?.let { newRequest.a(key, it) }
        }
        return chain.a(newRequest.b())
      }
    })

  /**
   * The header map that will be send with every request.
   * Can be modified at runtime.
   */
  var headers: MutableMap<String?, String?> = header

  /**
   * The retrofit instance that connects to the proxy api
   */
  val retrofit = yn.a0_2.b_2()
    .c(uri)
    .a(zn.a_2.g(f_2()
      .c(DataDAO::class.java, DataDAODeserializer()).b()))
    .f(httpClient.c())
    .d()

  companion object {}

  class DataDAODeserializer : i_2<DataDAO> {
    override fun a(json: j_2?, type: Type?, context: h_2): DataDAO? {
      // A null or non-object payload yields null.
      return json?.b()
        ?.let {
          // The "type" field picks the concrete DataDAO subclass; an unknown or missing type name
          // yields null instead of failing.
          it.k("type").n()?.let { typeName ->
            val clazz = when (typeName) {
              "playlists" -> ly.img.android.pesdk.zalvaza.network.playlist.PlaylistDAO::class.java
              "playlist_categories" -> ly.img.android.pesdk.zalvaza.network.proxy.dao.categories.CategoryDAO::class.java
              "artists" -> ly.img.android.pesdk.zalvaza.network.proxy.dao.artists.ArtistDAO::class.java
              "tags" -> ly.img.android.pesdk.zalvaza.network.proxy.dao.tags.TagDAO::class.java
              "songs" -> ly.img.android.pesdk.zalvaza.network.proxy.dao.songs.SongDAO::class.java
              "audio_files" -> ly.img.android.pesdk.zalvaza.network.proxy.dao.file.AudioFileDAO::class.java
              else -> null
            }

            // Parsing is handed back to the context with the concrete class, so the subclass's own
            // fields are filled.
            clazz?.let { clazz ->
              context.a<DataDAO>(json, clazz)
            }
          }
        }
    }
  }

}
