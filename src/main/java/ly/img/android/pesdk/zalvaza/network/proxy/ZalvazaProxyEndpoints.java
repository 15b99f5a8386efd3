/*
 * Retrofit endpoint declarations for listing playlists, searching songs and fetching one song.
 * Each method has the Java form of a Kotlin suspend function: a trailing Continuation parameter
 * and an Object return. Retrofit runs such a method as a coroutine call that resumes with the
 * parsed DAO. Paths are relative to the Retrofit base URL.
 */
package ly.img.android.pesdk.zalvaza.network.proxy;

import kotlin.coroutines.Continuation;

import ly.img.android.pesdk.zalvaza.network.proxy.dao.playlist.PlaylistsDAO;
import ly.img.android.pesdk.zalvaza.network.proxy.dao.songs.SingeSongDAO;
import ly.img.android.pesdk.zalvaza.network.proxy.dao.songs.SongsDAO;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ZalvazaProxyEndpoints {

  @GET("v1/playlists")
  Object getPlaylistsList(
      @Query("include") String include,
      @Query("filter[include_alternate_audio_files]") boolean includeAlternateAudioFiles,
      @Query("filter[playlist_category_ids]") String playlistCategoryIds,
      @Query("page[size]") int pageSize,
      @Query("page[number]") int pageNumber,
      Continuation<? super PlaylistsDAO> continuation);

  @GET("v1/songs")
  Object getSongs(
      @Query("filter[q]") String searchQuery,
      @Query("page[size]") int pageSize,
      @Query("page[number]") int pageNumber,
      Continuation<? super SongsDAO> continuation);

  @GET("v1/songs/{song_id}")
  Object getSong(@Path("song_id") String id, Continuation<? super SingeSongDAO> continuation);
}
