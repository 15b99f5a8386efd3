/*
 * Shows a two-level video library: a category list built from the configured clip lists, and a
 * grid of the clips in the selected category. A click on a clip or on the add entry appends videos
 * to the composition. Views are looked up in preAttach. Adapters, the list listener and the
 * initial selection are set up in onAttached, so preAttach must run first, and onDetached removes
 * the listener again. Category clicks store the selected index in the shared video library UI
 * state, and the change callbacks read it to re-dispatch that category when its entry changes.
 * Clip tasks and picker results both add videos and then close the menu through accept.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.AppContext
import core.ErrorMessages
import core.ImageSourceType
import configuration.ToolType
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateVideoLibrary
import ly.img.android.pesdk.ui.panels.item.AddItem
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem
import ly.img.android.pesdk.ui.panels.item.VideoSourceItem
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.SourceUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.AnimationEndListener
import composition.VideoPartData
import videolibrary.R

/**
 * The tool panel for the video library.
 */
open class VideoLibraryToolPanel constructor(stateHandler : StateHandler) :
    AbstractToolPanel(stateHandler),
    OptionAdapter.OnItemClickListener,
    DataSourceArrayList.ImageSourceListener<StringKeyItem?> {

    /**
     * Final, so subclasses keep the tool type whose support openIfEnabled checks.
     */
    final override fun feature(): ToolType {
        return ToolType.VIDEO_LIBRARY
    }

    /**
     * State models are fetched once from the handler at construction; LoadVideoClipTask also
     * reaches videoCompositionSettings through the panel.
     */
    private val uiConfigVideoLibrary = stateHandler[UiConfigVideoLibrary::class]
    private val uiConfigComposition = stateHandler[UiConfigComposition::class]
    private val uiStateMenu = stateHandler[UiStateMenu::class]
    private val videoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val uiStateVideoLibrary = stateHandler[UiStateVideoLibrary::class]

    /**
     * Waits 100 ms on the grid's handler, then re-dispatches and re-selects the entry only if it
     * is the selected category. The selected index is read when the delay ends, so a category
     * chosen in between is what gets compared.
     */
    override fun onItemChanged(data: MutableList<StringKeyItem?>, index: Int) {
        videoListView.postDelayed({
            if (uiStateVideoLibrary.selected == index) {
                categoryListAdapter.dispatchSelectionAt(index)
                categoryListAdapter.setSelectionIndex(index)
            }
        }, 100)
    }

    /**
     * Works like onItemChanged for a range, with from inclusive and to exclusive: from 2, to 5
     * re-dispatches only when the selected index is 2, 3 or 4.
     */
    override fun onItemRangeChanged(data: MutableList<StringKeyItem?>, from: Int, to: Int) {
        videoListView.postDelayed({
            val selected = uiStateVideoLibrary.selected
            if (selected in from until to) {
                categoryListAdapter.dispatchSelectionAt(uiStateVideoLibrary.selected)
                categoryListAdapter.setSelectionIndex(uiStateVideoLibrary.selected)
            }
        }, 100)
    }

    /**
     * Additions, removals and whole-list changes do not touch the selection.
     */
    override fun onItemRangeRemoved(data: MutableList<StringKeyItem?>, from: Int, to: Int) {}
    override fun onItemAdded(data: MutableList<StringKeyItem?>, index: Int) {}
    override fun onItemRangeAdded(data: MutableList<StringKeyItem?>, from: Int, to: Int) {}
    override fun onListChanged(data: MutableList<StringKeyItem?>) {}
    override fun onItemWillBeRemoved(data: MutableList<StringKeyItem?>, index: Int) {}
    override fun onItemRemoved(data: MutableList<StringKeyItem?>, index: Int) {}

    override fun getLayoutResource(): Int = layoutResource

    /**
     * The result we get from the video picker.
     *
     * @param data contains the uris of the picked videos
     */
    private fun onVideosPicked(resultCode: Int, data: Intent?) {
        // A null intent, or any result other than RESULT_OK such as a cancel, adds nothing and
        // leaves the menu open.
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {
                val images = ArrayList<VideoPartData>()
                val clipData: ClipData? = data.clipData
                // With multiple selection the uris arrive as clip data; each is resolved and kept
                // only if its type is video, and non-video items are skipped without a message.
                if (clipData != null) {
                    for (i in 0 until clipData.itemCount) {
                        val clipDataItem: ClipData.Item = clipData.getItemAt(i)
                        val pickedImage =
                            clipDataItem.uri?.let { SourceUtils.resolveUri(stateHandler, it) }
                        if (pickedImage != null && ImageSourceType.fromUri(pickedImage) === ImageSourceType.VIDEO) {
                            images.add(VideoPartData(pickedImage))
                        }
                    }
                } else {
                    // With single selection the uri is in data.data; a missing uri or a non-video
                    // one shows the invalid-video toast.
                    val pickedImages =
                        data.data?.let { SourceUtils.resolveUri(stateHandler, it) }
                    if (pickedImages != null && ImageSourceType.fromUri(pickedImages) === ImageSourceType.VIDEO) {
                        images.add(VideoPartData(pickedImages))
                    } else {
                        Toast.makeText(
                            AppContext.getContext(),
                            ErrorMessages.invalidVideo,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // This runs even when images is empty, so the menu is still accepted after the
                // toast. Videos are added in the order the picker returned them.
                ThreadUtils.runOnBackground {
                    for (image in images) {
                        videoCompositionSettings.addVideo(image)
                    }
                    closeMenu()
                }
            }
        }
    }

    /**
     * Views are bound here because onAttached uses the lateinit lists, which would throw if they
     * were read before this ran.
     */
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        expandView = view.findViewById(R.id.imgly_layout_video_library_draggable_panel)
        videoListView = view.findViewById(R.id.grid)
        categoryListView = view.findViewById(ly.img.android.pesdk.ui.R.id.optionList)
    }

    /**
     * May be null when the layout has no draggable panel; createShowAnimator then animates the
     * grid instead.
     */
    private var expandView: DraggableExpandView? = null
    private lateinit var videoListView: RecyclerView
    private lateinit var categoryListView: RecyclerView

    private lateinit var categoryListAdapter: OptionAdapter
    private lateinit var videoListAdapter: OptionAdapter


    companion object {
        private val layoutResource = R.layout.imgly_panel_tool_video_library

        /**
         * Tries to open the VideoLibraryToolPanel if it is allowed.
         * Returns false if it is not allowed and nothing happened.
         *
         * @return True if the tool is starting.
         */
        @JvmStatic
        fun openIfEnabled(stateHandler: StateHandler): Boolean {
            // Opens only when the tool is supported and at least one clip list is configured, so
            // the panel never opens with nothing to show.
            if (stateHandler.isSupported(ToolType.VIDEO_LIBRARY)) {
                val lists = stateHandler[UiConfigVideoLibrary::class].videoClipLists
                if (lists.size > 0) {
                    stateHandler[UiStateMenu::class].pushToolById("imgly_tool_video_library")
                    return true
                }
            }
            return false
        }
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        val list = uiConfigVideoLibrary.videoClipLists

        // Registers for clip list changes so the selected category can refresh; onDetached removes
        // this listener.
        list.addListener(this)

        categoryListAdapter = OptionAdapter()
        categoryListAdapter.setData(list)
        categoryListAdapter.setOnItemClickListener(this)
        categoryListView.adapter = categoryListAdapter

        // The grid starts empty and is filled by handleItem when a category is chosen.
        videoListAdapter = OptionAdapter()
        videoListAdapter.setOnItemClickListener(this)
        videoListView.adapter = videoListAdapter

        // Restores the stored category index, falling back to the first CategoryItem when the
        // index is out of range. For example, selected 7 with 3 entries picks the first category.
        val selectableItem = categoryListAdapter.data.let { list ->
            list.getOrNull(uiStateVideoLibrary.selected) ?: list.firstOrNull { it is CategoryItem }
        }

        (selectableItem as AdapterItem?)?.let {
            categoryListAdapter.dispatchSelection(it)
            categoryListAdapter.setSelection(it)
        }
    }

    override fun onDetached() {
        uiConfigVideoLibrary.videoClipLists.removeListener(this)
    }

    /**
     * Returning false means the panel cannot be cancelled; closeMenu leaves it through accept
     * instead.
     */
    override fun isCancelable(): Boolean {
        return false
    }

    /**
     * Fades the panel out while sliding it down by the grid's height over 300 ms.
     */
    override fun createExitAnimator(panelView: View): Animator? {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, videoListView.height.toFloat())
        )
        animatorSet.addListener(AnimationEndListener(panelView))
        animatorSet.duration = 300
        return animatorSet
    }

    /**
     * No settings are recorded in history for this panel.
     */
    override fun getHistorySettings() = emptyArray<Class<out Settings>>()
    override fun createShowAnimator(panelView: View): Animator? {
        val animatorSet = AnimatorSet()

        // Animates the draggable panel when it exists, otherwise the grid itself.
        val dragView: View = expandView ?: videoListView

        // The category list rises from its full height, and the drag view from half its height (a
        // 400 px view starts 200 px down); both fade in over 300 ms.
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(
                categoryListView,
                "alpha",
                0f,
                1f
            ),
            ObjectAnimator.ofFloat(
                categoryListView,
                "translationY",
                categoryListView.height.toFloat(),
                0f
            ),
            ObjectAnimator.ofFloat(
                dragView,
                "alpha",
                0f,
                1f
            ),
            ObjectAnimator.ofFloat(
                dragView,
                "translationY",
                dragView.height.toFloat() / 2,
                0f
            )
        )
        animatorSet.addListener(AnimationEndListener(categoryListView, dragView))
        animatorSet.duration = 300
        return animatorSet
    }

    private fun collapseExpandView() {
        expandView?.collapse()
    }

    override fun onItemClick(item: AdapterItem) {
        // Every item from either adapter is cast to StringKeyItem; any other type would throw
        // ClassCastException.
        handleItem(item as StringKeyItem)
    }

    protected fun openVideoPicker() {
        // The tool view's context must be an ImgLyContext to reach the editor activity that
        // receives the result.
        val editorActivity = (toolView.context as ImgLyContext).editorActivity
        val intent = Intent(uiConfigComposition.videoPickerIntent)
        // Grants read access so the returned uris can be opened when resolved.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            // The result callback forwards to onVideosPicked; if no app handles the intent, a
            // toast is shown instead.
            editorActivity.startActivityForResult(intent) { resultCode, data ->
                onVideosPicked(
                    resultCode,
                    data
                )
            }
        } catch (anfe: ActivityNotFoundException) {
            Toast.makeText(AppContext.getContext(), ErrorMessages.noVideoPicker, Toast.LENGTH_LONG).show()
        }
    }

    fun closeMenu() {
        // Called from the background block in onVideosPicked and from LoadVideoClipTask, after
        // their videos have been added.
        uiStateMenu.onAcceptClicked()
    }

    open fun handleItem(item: StringKeyItem) {
        if (item is CategoryItem) {
            // The category's position is stored so onAttached and the change callbacks can restore
            // it. The grid scrolls to the top before it receives the new items.
            val indexOfItem = categoryListAdapter.getEntityPosition(item)
            uiStateVideoLibrary.selected = indexOfItem
            videoListView.scrollToPosition(0)
            videoListAdapter.setData(item.items)

            // Posted so the collapse runs after the current view work on the panel's handler.
            expandView?.post { collapseExpandView() }

        } else if (item is VideoSourceItem) {
            // Each clip item gets its own task id, so picking several clips loads each of them.
            val uuid = "LoadVideoClip" + System.identityHashCode(item)
            LoadVideoClipTask(uuid, this, item).start()
        } else if (item is AddItem) {
            openVideoPicker()
        }
    }

    /**
     * Holds the panel to reach its state handler, composition settings and closeMenu. It resolves
     * the clip's video source, appends one video part, then accepts the menu.
     */
    class LoadVideoClipTask constructor(uuid: String, private val panel : VideoLibraryToolPanel, private val item : StringKeyItem) : ThreadUtils.Task(uuid) {
        override fun run() {
            val stateHandler = panel.stateHandler
            // The cast holds because handleItem creates this task only for VideoSourceItem.
            val videoSource = item as VideoSourceItem
            val source = SourceUtils.getVideoSource(stateHandler, videoSource.videoSource)
            panel.videoCompositionSettings.addVideo(VideoPartData(source))
            panel.closeMenu()
        }
    }
}
