/*
 * Shows paged GIPHY results as a grid of animated previews and turns a tap into a sticker choice.
 * Paging feeds Data items in, each holder loads the entry's preview GIF, and a click hands the
 * listener an image source built from the original GIF's URL. The diff callback matches entries by
 * id, so a refreshed page rebinds only entries whose content changed.
 */
package giphy.ui

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import giphy.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.giphy.data.Data
import stickerfragments.StickerPanelListener
import util.ViewUtils

class GiphyAdapter(
    val stickerSelectedListener: StickerPanelListener,
    val aspectRatio: Float
) : PagingDataAdapter<Data, GiphyAdapter.GifViewHolder>(diffCallback) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GifViewHolder {
    return GifViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.pesdk_giphy_layout_giphy_item, parent, false)
    )
  }

  override fun onBindViewHolder(holder: GifViewHolder, position: Int) {
    holder.bindGif(getItem(position))
  }

  inner class GifViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    private val imageView: ImageView = view.findViewById(R.id.image)

    /**
     * The ratio string is width to height, so an aspectRatio of 1.5 gives "1.5:1" and each cell is
     * 1.5 times as wide as it is tall.
     */
    init {
      itemView.setOnClickListener(this)
      (imageView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "$aspectRatio:1"
    }

    fun bindGif(data: Data?) {
      Glide.with(itemView)
          .load(data?.images?.previewGif?.url)
          .override(SIZE_ORIGINAL)
          .into(imageView)
    }

    override fun onClick(view: View) {
      // The position is NO_POSITION while the holder is being removed or the data changed before
      // the next layout, and getItem would fail on it.
      val position = bindingAdapterPosition
      if (position == RecyclerView.NO_POSITION) return
      val item = getItem(position)
      // An entry without the original GIF gives no sticker.
      if (item?.images?.original?.url == null) return

      // Runs the shared click effect only after the item is known to yield a sticker.
      ViewUtils.onItemClick(itemView)
      stickerSelectedListener.onImageSourceSelected(ImageSource.create(Uri.parse(item?.images?.original?.url)))
    }
  }

  companion object {
    private val diffCallback = object : DiffUtil.ItemCallback<Data>() {
      // The id decides identity, while areContentsTheSame uses Data's equals to decide whether a
      // rebind is needed.
      override fun areItemsTheSame(oldItem: Data, newItem: Data): Boolean {
        return oldItem.id == newItem.id
      }
      override fun areContentsTheSame(oldItem: Data, newItem: Data): Boolean {
          return oldItem == newItem
      }
    }
  }
}
