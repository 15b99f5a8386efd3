/*
 * Describes the Giphy endpoints as suspending Retrofit calls whose Gson-parsed responses become a
 * GifList. create builds an instance for a base URL, and callers page through results by passing a
 * growing offset with a limit.
 */
package giphy.api

import ly.img.android.pesdk.giphy.data.GifList
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The Giphy REST API: trending GIFs and a search, both paged by offset.
 */
interface GiphyApi {

    @GET("v1/gifs/trending")
    suspend fun trending(
        @Query("api_key") apiKey: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("rating") rating: String?
    ): GifList

    @GET("v1/gifs/search")
    suspend fun search(
        @Query("api_key") apiKey: String,
        @Query("q") query: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("rating") rating: String?,
        @Query("lang") language: String?
    ): GifList

    companion object {
        /** The service's own address, the default of GiphySettings.baseUrl. */
        const val BASE_URL = "https://api.giphy.com/"

        /**
         * Retrofit requires baseUrl to end in a slash, so that relative paths such as
         * v1/gifs/search resolve under it.
         */
        fun create(baseUrl: String): GiphyApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GiphyApi::class.java)
    }
}
