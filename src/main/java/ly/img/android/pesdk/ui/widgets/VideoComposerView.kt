/*
 * Shows the clips of a video composition as a horizontal list that can be reordered, followed by
 * one add entry when the composition config allows adding videos. Once state is attached, the list
 * is built from the composition settings. Tapping a clip makes it the current video and opens the
 * trim tool. Tapping the add entry opens either the video library panel or a system picker, whose
 * chosen videos are appended to the settings. While a drag runs, only the displayed adapter is
 * reordered, and the settings learn the new order in clearView when the drag ends; addItemCount
 * keeps the add entry fixed at the end throughout.
 */
package ly.img.android.pesdk.ui.widgets

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.InvocationTargetException
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.SourceUtils
import app.AppContext
import core.ImageSourceType
import common.Messages
import composition.CompositionPart
import composition.VideoListAdapter
import composition.VideoPartData
import resources.VideoItemAdapter

open class VideoComposerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalListView(context, attrs, defStyleAttr) {

    /**
     * Each state model is fetched lazily from stateHandler on first use, so none of these may be
     * read before state is attached.
     */
    private val menuState: UiStateMenu by lazy { stateHandler.getStateModel(UiStateMenu::class.java) }
    private val uiConfig: UiConfigComposition by lazy { stateHandler.getStateModel(UiConfigComposition::class.java) }
    private val videoCompositionSettings: VideoCompositionSettings by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }
    private val videoState: VideoState by lazy { stateHandler.getStateModel(VideoState::class.java) }
    /**
     * Replaced by setListAdapter each time the list is built; the drag callback and the picker
     * result always read the current instance through this field.
     */
    private var adapter = OptionAdapter()

    /** Number of add items after the clips (1 when clips can be added, else 0). */
    private var addItemCount = 0

    override fun onStateAttached(stateHandler: StateHandler?) {
        super.onStateAttached(stateHandler)
        // Whether to show the add entry is read right away, while building the list is posted so
        // it runs later on the UI thread.
        val showAdd = stateHandler!!.getStateModel(UiConfigComposition::class).canAddVideos()
        post { setupList(showAdd) }
    }

    override fun onStateDetached(stateHandler: StateHandler?) {
        super.onStateDetached(stateHandler)
        // useIfInitialized does nothing if no list was ever built; otherwise the helper is
        // detached and the click listener cleared, so the view stops reacting after detach.
        touchHelper.useIfInitialized { it.attachToRecyclerView(null) }
        adapter.setOnItemClickListener(null)
    }

    private fun setupList(addItem: Boolean) {
        // Must be set before any drag starts, since the touch callback subtracts it from the item
        // count to find the last clip position.
        addItemCount = if (addItem) 1 else 0
        val videos = videoCompositionSettings.videos
        // Gets the composition's videos, a factory for the add entry or null, the number of such
        // entries and the VideoItem constructor, and is then passed on as the item list for
        // OptionAdapter.
        val listAdapter =
            VideoListAdapter(videos,
                if (addItem) { { VideoAddItem() } } else null,
                if (addItem) 1 else 0,
                ::VideoItem)

        setListAdapter(listAdapter)
        // Reading value here is what first creates the lazy touch helper and turns on drag
        // reordering.
        touchHelper.value.attachToRecyclerView(this)
        itemAnimator = DefaultItemAnimator()
    }

    private fun setListAdapter(list: List<AdapterItem>) {
        // A fresh adapter is made each time, so a rebuild never keeps the old data or listener.
        adapter = OptionAdapter()
        adapter.setData(list)
        setAdapter(adapter)
        adapter.setOnItemClickListener { item -> onItemClick(item) }
    }

    private fun onItemClick(item: AdapterItem) {
        when (item) {
            is VideoAddItem -> {
                openVideoPicker()
            }
            is VideoItem -> {
                val video = item.video
                // The tapped clip becomes the current video before the trim tool is pushed, so the
                // tool opens on that clip.
                videoState.setCurrentVideo(video)
                menuState.pushToolById("imgly_tool_composition_trim")
            }
        }
    }

    protected fun openVideoPicker() {
        // When the library panel reports that it opened itself, the system picker is skipped.
        if (canOpenPicker()) {
            return
        }

        val activity = (context as ImgLyContext).editorActivity
        val pickerIntent = Intent(uiConfig.videoPickerIntent)
        // The read permission flag lets the editor access the content URIs the picker returns.
        pickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            activity.startActivityForResult(pickerIntent) { resultCode, data ->
                if (data == null) {
                    return@startActivityForResult
                }

                if (resultCode == Activity.RESULT_OK) {
                    val videoFileList = ArrayList<VideoPartData>()
                    val clipData = data.clipData
                    // A multi-select result arrives as clipData; items whose resolved URI is not a
                    // video are skipped without a message, so picking two videos and one image
                    // adds two clips.
                    if (clipData != null) {
                        for (i in 0 until clipData.itemCount) {
                            val item = clipData.getItemAt(i)
                            val selectedUri = item.uri?.let { SourceUtils.resolveUri(stateHandler, it) }
                            if (selectedUri != null && ImageSourceType.fromUri(selectedUri) == ImageSourceType.VIDEO) {
                                videoFileList.add(VideoPartData(selectedUri))
                            }
                        }
                    } else {

                        // A single pick comes through data.data; unlike the multi-select case, a
                        // non-video here shows a toast and nothing is added.
                        val dataUri = data.data?.let { SourceUtils.resolveUri(stateHandler, it) }
                        if (dataUri != null && ImageSourceType.fromUri(dataUri) == ImageSourceType.VIDEO) {
                            videoFileList.add(VideoPartData(dataUri))
                        } else {
                            Toast.makeText(AppContext.getContext(), Messages.NOT_A_VIDEO, Toast.LENGTH_LONG).show()
                        }

                    }

                    // Settings and adapter changes run on the main thread; rebuildItems and then
                    // refresh show the new clips.
                    ThreadUtils.runOnMainThread {
                        for (video in videoFileList) {
                            videoCompositionSettings.addVideo(video)
                        }
                        adapter.rebuildItems()
                        adapter.refresh()
                    }
                }
            }
        } catch (ex: ActivityNotFoundException) {
            // Shown when no installed app can handle the picker intent.
            Toast.makeText(AppContext.getContext(), Messages.NO_ACTIVITY, Toast.LENGTH_LONG).show()
        }
    }

    // Lets the video library panel open itself if it is enabled; true means it took over from the system picker.
    fun canOpenPicker(): Boolean {
        // The panel is reached by reflection; any of the caught failures to find or call
        // openIfEnabled falls through to false, which means the system picker is used.
        val libraryToolPanelClass: Class<*>
        try {
            libraryToolPanelClass = VideoLibraryToolPanel::class.java
            val openIfEnabled = libraryToolPanelClass.getDeclaredMethod("openIfEnabled", StateHandler::class.java)
            // openIfEnabled is called with a null receiver, as for a static method, and its
            // Boolean result is returned as is.
            return openIfEnabled.invoke(null, (context as ImgLyContext).stateHandler) as Boolean
        } catch (e: NoClassDefFoundError) {

        } catch (e: ClassNotFoundException) {

        } catch (e: NoSuchMethodException) {

        } catch (e: IllegalAccessException) {

        } catch (e: InvocationTargetException) {
        }

        return false
    }


    /**
     * Created on the first read of value in setupList; the initializer also attaches it to this
     * view.
     */
    private val touchHelper = LazyValue<ItemTouchHelper>(initializer = {
        ItemTouchHelper(TouchCallback()).apply {
            attachToRecyclerView(this@VideoComposerView)
        }
    })

    override fun onDragEvent(event: DragEvent): Boolean {
        return super.onDragEvent(event)
    }

    /**
     * Drags may go in any horizontal direction; the zero swipe flags mean swiping never removes a
     * clip.
     */
    inner class TouchCallback : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END, 0
    ) {

        override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // The add item after the clips never drags: with three clips and the add item,
            // positions 0 to 2 can be dragged and position 3 cannot.
            return when (viewHolder.adapterPosition > adapter.itemCount - 1 - addItemCount) {
                true -> 0
                else -> super.getDragDirs(recyclerView, viewHolder)
            }
        }

        /**
         * Set by each accepted move and cleared when the drag ends; clearView treats a null value
         * as a drag that moved nothing.
         */
        private var latestTarget: RecyclerView.ViewHolder? = null

        override fun onMove(recyclerView: RecyclerView,
                            viewHolder: RecyclerView.ViewHolder,
                            target: RecyclerView.ViewHolder): Boolean {

            val position = viewHolder.adapterPosition
            val targetPosition = target.adapterPosition
            // Moves involving the add item are refused, so no clip can be dropped past it or
            // swapped with it.
            val lastPosition = adapter.itemCount - 1 - addItemCount
            if (position > lastPosition || targetPosition > lastPosition) {
                cancelLongPress()
                return false
            }

            // Both holders must be clip holders of this class, or the move is refused.
            val vHolder1 = wrapViewHolder(viewHolder) as? VideoItemViewHolder
            val vHolder2 = wrapViewHolder(target) as? VideoItemViewHolder
            if (vHolder1 == null || vHolder2 == null) {
                cancelLongPress()
                return false
            }

            latestTarget = target
            // Only the adapter order changes here; the settings are updated once, in clearView,
            // when the drag ends.
            adapter.move(position, targetPosition)

            return true
        }


        override fun interpolateOutOfBoundsScroll(recyclerView: RecyclerView,
                                                  viewSize: Int,
                                                  viewSizeOutOfBounds: Int,
                                                  totalSize: Int,
                                                  msSinceStartScroll: Long): Int {
            // Auto-scroll speed depends only on how far the dragged item sticks out: 50 pixels
            // past the edge scrolls 5 pixels per call, whatever the elapsed time.
            return viewSizeOutOfBounds / 10
        }


        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)

            val target = latestTarget ?: return
            // After the drag this is the clip's final adapter position; dragging the first of
            // three clips to the end gives 2, which is passed to moveVideo.
            val position = viewHolder.adapterPosition

            // Uses the same last-clip bound as onMove, so the add entry's slot is never sent to
            // the settings.
            if (position <= adapter.itemCount - 1 - addItemCount) {

                val vHolder1 = wrapViewHolder(viewHolder) as? VideoItemViewHolder
                val vHolder2 = wrapViewHolder(target) as? VideoItemViewHolder

                if (vHolder1 != null && vHolder2 != null) {
                    videoCompositionSettings.run {
                        // The try/finally runs endUpdate even if moveVideo throws, so the update
                        // batch is always closed.
                        beginUpdate()
                        try {
                            videos
                            val video = vHolder1.data?.video
                            if (video != null) {
                                videoCompositionSettings.moveVideo(video, position)
                                adapter.refresh()
                            }
                        } finally {
                            endUpdate()
                        }
                    }
                }
            }
            // Reset so that a later drag without moves does not reuse this target.
            latestTarget = null
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        fun startDrag(viewHolder: RecyclerView.ViewHolder) {
            latestTarget = null
        }
    }

    class VideoItemViewHolder(v: View) : DefaultViewHolder(v) {

        override fun bindData(item: PanelItem) {
            super.bindData(item)
            // The add entry uses this holder class too, so data is null for it and is set only for
            // clip items.
            data = item as? VideoItem
        }

        var data: VideoItem? = null
    }


    class VideoAddItem: PanelItem("Video1") {
        override fun isSelectable(): Boolean = false

        /**
         * Every VideoAddItem equals every other, so a rebuilt add entry counts as the same item;
         * the constant hash code keeps that consistent.
         */
        override fun equals(other: Any?): Boolean = this::class == other?.let { it::class }

        override fun hashCode(): Int = 0

        override fun getLayout(): Int = VideoItemAdapter.LAYOUT_ADD

        override fun getViewHolderClass(): Class<VideoItemViewHolder> = VideoItemViewHolder::class.java


        companion object {

            @JvmField val CREATOR: Parcelable.Creator<VideoAddItem> = object : Parcelable.Creator<VideoAddItem> {
                override fun createFromParcel(source: Parcel): VideoAddItem {
                    // Nothing is read from the parcel; a new add entry holds no state of its own.
                    return VideoAddItem()
                }

                override fun newArray(size: Int): Array<VideoAddItem?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The item's image comes from the clip's video source.
     */
    class VideoItem(val video: CompositionPart) : PanelItem(null, ImageSource.create(video.videoSource)) {
        override fun isSelectable(): Boolean = true

        /**
         * Clips compare by identity, so two items for the same clip are still different items.
         */
        override fun equals(other: Any?) = this === other

        override fun hashCode() = super.hashCode()

        override fun getLayout(): Int = VideoItemAdapter.LAYOUT

        override fun getViewHolderClass(): Class<VideoItemViewHolder> = VideoItemViewHolder::class.java


        /**
         * Falls back to "unknown" when the item has no name.
         */
        override fun toString(): String = name ?: "unknown"

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<VideoItem> = object : Parcelable.Creator<VideoItem> {
                override fun createFromParcel(source: Parcel): VideoItem {
                    throw NotImplementedError()
                }

                override fun newArray(size: Int): Array<VideoItem?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
