/*
 * Shows paged audio track assets in a RecyclerView, filling each row with cover, title, artist and
 * a formatted duration, and marks the row whose asset id matches the selected asset in the shared
 * UiStateAudio model. A click toggles that selection through stickerSelectedListener. The adapter
 * remembers the one holder drawn as selected, so choosing another row can clear the old one
 * without a full rebind. refreshSelection forgets that holder when it no longer shows the selected
 * asset and then rebinds every row on the main thread. confirmSelection writes the selected asset
 * into AudioOverlaySettings and accepts the menu.
 */
package app.audio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.paging.PagingDataAdapter
import kotlin.math.floor
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.utils.ThreadUtils
import panelitems.ViewScroller
import resources.IdResources
import resources.LayoutResources
import resources.StringResources
import statehost.StateHandlerHost

class AudioTrackAdapter(
  private val stateHandler: StateHandler,
  val stickerSelectedListener: (AudioTrackAsset?) -> Unit
) :
  PagingDataAdapter<AudioTrackAsset, AudioTrackAdapter.ViewHolder>(
    diffCallback = diffCallback
  ), StateHandlerHost {

  override fun getStateHandler(): StateHandler = stateHandler

  /**
   * Looked up on first use, so the state handler must be able to supply UiStateAudio by the time a
   * row is bound or clicked.
   */
  private val uiState: UiStateAudio by lazy {
    stateHandler.getStateModel(UiStateAudio::class.java)
  }

  /**
   * Holder last drawn as selected; setSelectedState clears it before another holder takes its
   * place.
   */
  private var selectedHolder: ViewHolder? = null

  private val selectionId: String?
    get() = uiState.selectedAsset?.id

  inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    private val imageSource: ImageSourceView =
      view.findViewById(IdResources.coverImage)
    private val titleView: TextView? = view.findViewById(IdResources.title)
    private val artistView: TextView? = view.findViewById(IdResources.artist)
    private val durationView: TextView? = view.findViewById(IdResources.duration)

    private val enabledView: View? = view.findViewById(IdResources.enabledView)

    private val selectedView: View? = view.findViewById<View>(IdResources.selectedView).also {
      it?.setOnClickListener(this)
    }

    init {
      itemView.setOnClickListener(this)
    }

    /**
     * Selecting first deselects the previously remembered holder; deselecting only updates this
     * row's views and leaves selectedHolder as it is.
     */
    private fun setSelectedState(selected: Boolean) {
      if (selected) {
        if (selectedHolder != this@ViewHolder) {
          selectedHolder?.setSelectedState(false)
          selectedHolder = this@ViewHolder
        }
      }

      selectedView?.isSelected = selected
      enabledView?.isEnabled = selected
    }

    fun bind(asset: AudioTrackAsset?) {
      imageSource.setImageSource(asset?.fetchCoverImageSource())

      durationView?.let {
        val duration = asset?.fetchDuration() ?: 0
        // For a duration of 125, minutes is floor(125 / 60) = 2 and seconds is 125 - 120 = 5,
        // giving the format arguments 2 and 5; a null asset shows 0 and 0.
        val minutes = floor(duration / 60f).toLong()
        val seconds = duration - minutes * 60f

        it.text = it.resources.getString(StringResources.durationFormat, minutes, seconds.toLong())
      }
      artistView?.let {
        it.text = asset?.artist ?: ""
      }
      titleView?.let {
        it.text = asset?.title ?: ""
      }
      // Rows are recycled, so the selection is recomputed from the state model on every bind.
      setSelectedState(selectionId == asset?.id)
    }

    override fun onClick(view: View) {
      val position = bindingAdapterPosition
      // NO_POSITION means the holder is no longer bound to an adapter item, so the click is
      // ignored.
      if (position == RecyclerView.NO_POSITION) return
      val asset = getItem(position) ?: return
      // Clicking an unselected track scrolls it into view and reports it; clicking the selected
      // one reports null to clear the selection.
      val newSelect = if (selectionId != asset.id) {
        ViewScroller.scrollTo(itemView)
        stickerSelectedListener(asset)
        true
      } else {
        stickerSelectedListener(null)
        false
      }
      setSelectedState(newSelect)
    }
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bind(getItem(position))
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(
      LayoutResources.audioTrackItem,
      parent,
      false
    )
    return ViewHolder(v)
  }

  /**
   * Keeps the selected track as the audio overlay and closes the gallery.
   */
  fun confirmSelection() {
    stateHandler.getStateModel(AudioOverlaySettings::class.java).audioOverlay = uiState.selectedAsset
    stateHandler.getStateModel(UiStateMenu::class.java).onAcceptClicked()
  }

  fun refreshSelection() {
    // Forget the remembered holder once it no longer shows the selected asset
    var id = selectedHolder?.bindingAdapterPosition ?: -1
    if (id >= 0) {
      val asset = getItem(id)
      if (asset?.id != selectionId) {
        selectedHolder = null
      }
    }

    // Posted through ThreadUtils.runOnMainThread so the refresh runs on the UI thread.
    ThreadUtils.runOnMainThread {
      notifyDataSetChanged()
    }
  }

  companion object {
    private val diffCallback = object : DiffUtil.ItemCallback<AudioTrackAsset>() {
      // Rows match by asset id, and a matched row is redrawn when the two assets differ under
      // equals.
      override fun areItemsTheSame(oldItem: AudioTrackAsset, newItem: AudioTrackAsset) = oldItem.id == newItem.id

      override fun areContentsTheSame(oldItem: AudioTrackAsset, newItem: AudioTrackAsset) = oldItem == newItem
    }
  }
}
