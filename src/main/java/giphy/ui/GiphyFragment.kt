/*
 * Hosts the GIPHY sticker panel. Setup reads GiphySettings from the editor state and builds the
 * grid and adapter. When the query box is blank, startSearch feeds the adapter from SearchSource.
 * Typed text waits SEARCH_DELAY and then feeds it from DebouncedSource. Every new feed cancels the
 * jobs of the older ones, so only one flow calls submitData. The typed text is kept in the
 * settings' searchQuery, and writing it back into the box at the end of setup fires the watcher,
 * which starts the first load.
 */
package giphy.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import giphy.R
import giphy.api.GiphyApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.EditorActivity2
import stickerfragments.StickerFragment

class GiphyFragment : StickerFragment() {
  lateinit var adapter: GiphyAdapter
  private var baseUrl = GiphyApi.BASE_URL
  /**
   * Holds the collector started by startSearch; it is cancelled before a new feed starts.
   */
  private var searchJob: Job? = null

  private fun startSearch(apiKey: String, rating: String?, language: String?) {
    searchJob?.cancel()
    searchJob = viewLifecycleOwner.lifecycleScope.launch {
      Pager(
          PagingConfig(
              pageSize = 20,
              enablePlaceholders = false
          )
      ) { GiphyApi.create(baseUrl).let { SearchSource(it, apiKey, rating, language) } }.flow.collectLatest {
        // collectLatest drops work on an older PagingData as soon as a newer one is emitted.
        adapter.submitData(it)
      }
    }
  }

  /**
   * The cast requires the fragment to be hosted by EditorActivity2; any other host throws.
   */
  private fun setQuery(query: String){
    val settings =
      (activity as EditorActivity2).stateHandler.getStateModel(GiphySettings::class) as GiphySettings
    settings.searchQuery = query
  }
  /**
   * Returns the stored searchQuery, which the end of setup writes back into the box.
   */
  private fun getApiKey(): String? {

    val cls_GiphySettings = GiphySettings::class
    val giphySettings = (
        (activity as EditorActivity2).stateHandler.getStateModel(cls_GiphySettings)
        ) as GiphySettings
    return giphySettings.searchQuery
  }

  /**
   * Clears only the stored query; the text in the box is left as is.
   */
  override fun reset() {
      setQuery("")
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.pesdk_giphy_layout_giphy_stickers, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val recyclerView = view.findViewById<View>(R.id.list) as RecyclerView
    val errorLayout = view.findViewById<LinearLayout>(R.id.error_layout)
    val retryButton = view.findViewById<Button>(R.id.retry_button)
    val loadingLayout = view.findViewById<LinearLayout>(R.id.loading_layout)
    val hint = view.findViewById<TextView>(R.id.hint)

    //load config
    val stateHandler =
      try {
        // the state handler might not be available
        StateHandler.getInstance(requireActivity())
      } catch (exception: StateHandler.StateHandlerException) {
        // Without a state handler the settings are null and every value below falls back: empty
        // apiKey, ratio 1, 5 columns, the default base URL.
        null
      }

    val cls_GiphySettings = ly.img.android.pesdk.giphy.model.state.GiphySettings::class.java
    val settings =
    // ...try to get the settings instance from the state handler.
      (stateHandler?.getStateModel(cls_GiphySettings)) as GiphySettings?

    val apiKey = settings?.apiKey ?: ""
    val rating = settings?.rating
    val language = settings?.language
    val aspectRatio: Float = settings?.aspectRatio ?: 1f
    val columns: Int = settings?.columns ?: 5
    // Must be set before any pager runs, because the source factories read baseUrl.
    baseUrl = settings?.baseUrl ?: baseUrl

    adapter = GiphyAdapter(stickerSelectedListener(), aspectRatio)
    recyclerView.layoutManager = GridLayoutManager(context, columns)
    recyclerView.adapter = adapter


    // With no API key, only the toast shows and no search or load-state handling is wired up.
    if (apiKey.isEmpty()) {
      Toast.makeText(context, resources.getString(R.string.pesdk_giphy_no_api_key_description), Toast.LENGTH_LONG)
        .show()
    } else {
      val query = view.findViewById<EditText>(R.id.query_box)

      // Holds the delayed text search for this view, separate from searchJob.
      var job: Job? = null

      query.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable?) {
          // Whitespace-only text such as "  " counts as empty and brings back the default results.
          if (editable.toString().trim().isEmpty()) {
            startSearch(apiKey, rating, language)
            setQuery("")
            job?.cancel()
          } else {
            job?.cancel()
            searchJob?.cancel()
            val searchString = editable.toString()
            // Stored before the delay, so the settings match the box even when the search is
            // cancelled.
            setQuery(searchString)

            job = viewLifecycleOwner.lifecycleScope.launch {
              // Typing "c", "a", "t" within 500 ms each cancels the first two jobs here, so only
              // "cat" is searched.
              delay(SEARCH_DELAY)

              Pager(
                  PagingConfig(
                      pageSize = 20,
                      enablePlaceholders = false
                  )
              ) {
                DebouncedSource(GiphyApi.create(baseUrl), searchString, apiKey, rating, language)
              }.flow.collectLatest { adapter.submitData(it) }
            }
          }
        }
      })

      viewLifecycleOwner.lifecycleScope.launch {
        adapter.loadStateFlow.collectLatest { loadState ->
            loadingLayout.visibility = if (loadState.append is LoadState.NotLoading && loadState.append.endOfPaginationReached && adapter.itemCount < 1) View.VISIBLE else View.GONE
          hint.text = resources.getString(R.string.pesdk_giphy_no_results_description, query.text.toString())
          // Only a failed refresh shows the error layout; a failed append does not.
          errorLayout.visibility = if (loadState.refresh is LoadState.Error) View.VISIBLE else View.GONE
        }
      }

      retryButton.setOnClickListener {
        adapter.retry()
      }

      // If no query is stored, the box is set to empty text, and the watcher then starts the
      // default results.
      query.setText(getApiKey())
    }
  }


  companion object {
    /**
     * Debounce delay in milliseconds.
     */
    const val SEARCH_DELAY = 500L
  }
}
