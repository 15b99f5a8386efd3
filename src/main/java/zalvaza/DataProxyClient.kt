/*
 * Connects to a proxy server through Retrofit. Its OkHttp client rewrites every outgoing request
 * with the current header map. Its Gson instance turns DataDAO JSON into a concrete subclass
 * chosen by the object's "type" field.
 */
package zalvaza

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The header map is kept by reference, so the caller's map and the headers property are the same
 * object. Retrofit is built from uri once, at construction.
 */
internal class DataProxyClient(uri: String, header: MutableMap<String, String>) {
  /** The base URL of the proxy server */
  private var uri: String = uri

  /** The http client builder */
  private val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()
    .connectTimeout(30, TimeUnit.SECONDS)
    .readTimeout(30, TimeUnit.SECONDS)
    .writeTimeout(30, TimeUnit.SECONDS)
    .addInterceptor(object : Interceptor {
      // The interceptor reads the headers property on each request, so entries added or replaced
      // later apply to the next request.
      override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder()
          .method(chain.request().method, chain.request().body)
        // For each map entry, existing values of that header are removed before adding, so the map
        // value replaces rather than appends.
        headers.forEach { (key, value) ->
          newRequest.removeHeader(key)
          value?.let { newRequest.addHeader(key, it) }
        }
        return chain.proceed(newRequest.build())
      }
    })

  /**
   * The header map that will be send with every request.
   * Can be modified at runtime.
   */
  var headers: MutableMap<String, String> = header

  /**
   * The retrofit instance that connects to the proxy api
   */
  val retrofit = Retrofit.Builder()
    .baseUrl(uri)
    .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
      .registerTypeAdapter(DataDAO::class.java, DataDAODeserializer()).create()))
    .client(httpClient.build())
    .build()

  companion object {}

  class DataDAODeserializer : JsonDeserializer<DataDAO> {
    /**
     * For example, an object with "type" "songs" becomes a SongDAO. A missing or unlisted type
     * yields null.
     */
    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext): DataDAO? {
      return json?.asJsonObject
        ?.let {
          it.get("type")?.asString?.let { typeName ->
            val clazz = when (typeName) {
              "playlists" -> ly.img.android.pesdk.zalvaza.network.playlist.PlaylistDAO::class.java
              "playlist_categories" -> ly.img.android.pesdk.zalvaza.network.proxy.dao.categories.CategoryDAO::class.java
              "artists" -> ly.img.android.pesdk.zalvaza.network.proxy.dao.artists.ArtistDAO::class.java
              "tags" -> ly.img.android.pesdk.zalvaza.network.proxy.dao.tags.TagDAO::class.java
              "songs" -> ly.img.android.pesdk.zalvaza.network.proxy.dao.songs.SongDAO::class.java
              "audio_files" -> ly.img.android.pesdk.zalvaza.network.proxy.dao.file.AudioFileDAO::class.java
              else -> null
            }

            // The adapter is registered for DataDAO itself, so deserializing as the concrete
            // subclass does not call back into this deserializer.
            clazz?.let { clazz ->
              context.deserialize<DataDAO>(json, clazz)
            }
          }
        }
    }
  }

}
