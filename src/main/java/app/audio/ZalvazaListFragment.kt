/*
 * Shows a paged, searchable list of audio tracks in a RecyclerView. Its paging sources are built
 * by reflection from the settings' pagingSourceClass. The unfiltered list loads through
 * loadTracks. Typing a query cancels that job, stores the query in the settings and, after a
 * pause, starts a new Pager with a source built from the query. Both paths submit PagingData to
 * one adapter, whose load-state flow drives the no-results and error views, and the adapter must
 * exist before the search listener first fires.
 */
package app.audio

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.AudioBaseFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ly.img.android.pesdk.zalvaza.model.state.ZalvazaSettings
import zalvaza.R

class ZalvazaListFragment : AudioBaseFragment() {

    /**
     * Resolved on first access, so stateHandler is only asked for the settings when they are first
     * read.
     */
    private val settingsLazy = lazy {
        stateHandler.getStateModel(ZalvazaSettings::class.java)
    }
    private val zalvazaSettings by settingsLazy
    lateinit var adapter: AudioTrackAdapter

    /**
     * Holds the unfiltered paging collection so that a reload or a search can cancel it, which
     * leaves only one Pager stream submitting to the adapter.
     */
    private var defaultJob: Job? = null

    private val searchText: String
        get() = zalvazaSettings.searchQuery

    /**
     * pagingSourceClass must have a public constructor taking one String, or getConstructor throws
     * NoSuchMethodException; the cast throws if the instance is not a BaseAudioPanel.
     */
    private fun instantiateSearchSource(searchText: String): BaseAudioPanel {

        return zalvazaSettings.pagingSourceClass
            .getConstructor(String::class.java).newInstance(searchText) as BaseAudioPanel
    }

    private fun instantiateDefaultSource(): BaseAudioPanel {
        // Uses the class's no-argument constructor, so the same class must offer both
        // constructors.
        return zalvazaSettings.pagingSourceClass.newInstance() as BaseAudioPanel
    }

    private fun loadTracks() {
        defaultJob?.cancel()
        // The view lifecycle scope stops the collection when the fragment's view is destroyed.
        defaultJob = viewLifecycleOwner.lifecycleScope.launch {
            // The factory lambda runs for every new paging source, for example after invalidation,
            // so each source gets the stateHandler and is initialized. With placeholders off,
            // itemCount counts only loaded tracks, which the no-results check relies on.
            Pager(
                PagingConfig(
                    pageSize = zalvazaSettings.paginationLimit,
                    enablePlaceholders = false,
                ),
            ) {
                instantiateDefaultSource().apply {
                    this.stateHandler = this@ZalvazaListFragment.stateHandler
                    initialize(this@ZalvazaListFragment.activity as Context)
                }
            }.flow.collect { adapter.submitData(it) }
        }
    }

    private fun applySearchText(searchText: String) {
        zalvazaSettings.searchQuery = searchText
    }

    private fun onSelectButtonClick(v: View) {
        adapter.confirmSelection()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_zalvaza_song_list, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val trackList = view.findViewById<RecyclerView>(R.id.trackList)
        val errorContainer = view.findViewById<LinearLayout>(R.id.errorContainer)
        val noResultsContainer = view.findViewById<LinearLayout>(R.id.noResultsContainer)
        val noResultsText = view.findViewById<TextView>(R.id.noResultsText)
        val selectButton = view.findViewById<Button>(R.id.selectButton)

        // Tapping a track selects it and starts playing it at once.
        adapter = AudioTrackAdapter(
            stateHandler = stateHandler,
            stickerSelectedListener = {
                selectAsset(
                    asset = it,
                    triggerPlay = true,
                )
            },
        )

        trackList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        trackList.adapter = adapter

        val searchInput = view.findViewById<EditText>(R.id.searchInput)

        // The search field is shown only when the settings do not use the proxy paging source.
        searchInput.visibility = if (zalvazaSettings.usesProxyPagingSource()) {
            Log.e(
                "IMGLY",
                """-
                  ┌──────────────────────────────────────────────────────────────────────────────────────────────┐
                  | The Zalvaza API is a commercial product. To use it you need to contact the Zalvaza   |
                  | Enterprise Team at: https://app.zalvaza.com/enterprise.                                  |
                  | Because you did not specify a Zalvaza endpoint, the SDK now uses a demo version. For     |
                  | further instructions on how to setup your Zalvaza integration within the SDK, please     |
                  | visit:                                                                                       |
                  | https://img.ly/docs/vesdk/ios/guides/audio-overlays/custom-overlays/zalvaza-integration/ |
                  └──────────────────────────────────────────────────────────────────────────────────────────────┘
                """.trimIndent(),
            )
            // The demo version has no search.
            View.GONE
        } else {
            View.VISIBLE
        }

        var searchJob: Job? = null
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Blank input such as "  " restores the unfiltered list and clears the stored
                // query. Other input is stored untrimmed, so " drum" is searched with its leading
                // space.
                if (s.toString().trim().isEmpty()) {
                    loadTracks()
                    applySearchText("")
                    searchJob?.cancel()
                } else {
                    searchJob?.cancel()
                    // Cancelling on every keystroke restarts the debounce. Typing "a" then "ab"
                    // within 500 ms cancels the "a" job during its delay, so only "ab" is loaded.
                    defaultJob?.cancel()
                    s.toString().also { input ->
                        applySearchText(input)
                        searchJob = viewLifecycleOwner.lifecycleScope.launch {
                            // Debounce typing by half a second before loading results
                            delay(PAGING_DELAY)
                            Pager(
                                PagingConfig(
                                    pageSize = zalvazaSettings.paginationLimit,
                                    enablePlaceholders = false,
                                ),
                            ) {
                                instantiateSearchSource(input).apply {
                                    this.stateHandler = this@ZalvazaListFragment.stateHandler
                                    initialize(this@ZalvazaListFragment.activity as Context)
                                }
                            }.flow.collect { adapter.submitData(it) }
                        }
                    }
                }
            }
        })

        viewLifecycleOwner.lifecycleScope.launch {
            adapter.loadStateFlow.collect { state ->
                val showNoResults = state.append is LoadState.NotLoading
                        && state.append.endOfPaginationReached
                        && adapter.itemCount < 1

                noResultsContainer.isVisible = showNoResults
                // The message is rebuilt on each load-state emission from the field's current
                // text.
                noResultsText.text = resources.getString(R.string.no_results, searchInput.text.toString())

                // Only a failed refresh shows the error view; append failures do not.
                errorContainer.isVisible = state.refresh is LoadState.Error
            }
        }

        selectButton.setOnClickListener(::onSelectButtonClick)

        // setText fires the text watcher, so an empty saved query runs loadTracks and a saved
        // query starts a debounced search.
        searchInput.setText(searchText)
    }

    override fun onReset() {
        // Clears only the stored query; the field text and the loaded list stay as they are.
        applySearchText("")
    }

    override fun onHide() {
    }

    override fun onRefresh() {
        adapter.refreshSelection()
    }

    companion object {
        /**
         * Debounce delay in milliseconds before a search Pager starts.
         */
        private const val PAGING_DELAY = 500L
    }

}
