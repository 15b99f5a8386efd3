/*
 * Applies video-composition options, and only when the SettingsList config is VESDK. First, the
 * composition quick options get an optional play/pause toggle. Next, video clip categories are
 * rebuilt in the video library, or, when none are given, only the personal-clips flag is set.
 * Last, the nested clipTrim options are applied. Every step runs inside one try that ends quietly
 * on NoClassDefFoundError.
 */
package ly.img.android.sdk.config

import android.util.Log
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.panels.item.AddItem
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.ItemsHelper
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.ui.panels.item.VideoSourceItem
import panelitems.PanelItemList
import configuration.ConfigType
import uiresources.ColorIds
import uiresources.DrawableIds

/**
 * Null fields leave the related settings as they are, except personalVideoClips, which always
 * feeds one of the two branches below.
 */
class CompositionClass {
    /**
     * Defines which actions to display in the canvas menu.
     */
    var canvasActions: Array<ly.img.android.sdk.config.CanvasAction>? = null

    /**
     * Only video clip categories in this array will be shown.
     */
    var categories: Array<VideoClipCategory>? = null

    /**
     * Enables personal clips for video composition.
     */
    var personalVideoClips = false

    /**
     * Applied last, from inside applyOn, so it only takes effect under VESDK.
     */
    var clipTrim: ClipTrimClass? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            // Any other config returns at once, which also skips clipTrim.
            if (settingsList.getConfig() != ConfigType.VESDK) {
                return
            }

            val compositionSettings = settingsList.getSettingsByClass(UiConfigComposition::class.java) as UiConfigComposition
            // Three groups are passed, and only the middle one can hold an item, the play/pause
            // toggle. All other selected actions have no effect on this list.
            canvasActions?.let { selected ->
                ItemsHelper.fillGrouped(
                    list = compositionSettings.quickOptionList,
                    groups = listOfNotNull(
                        emptyList(),
                        listOfNotNull(
                            ToggleOptionItem(
                                0,
                                ColorIds.pause,
                                ImageSource.create(DrawableIds.playPauseIcon)
                            ).takeIf { ly.img.android.sdk.config.CanvasAction.PLAY_PAUSE in selected }
                        ),
                        emptyList()
                    )
                )
            }


            val videoLibrarySettings = settingsList.getSettingsByClass(UiConfigVideoLibrary::class.java) as UiConfigVideoLibrary
            val baseCategories = PanelItemList()
            val baseClips = PanelItemList()

            val categoriesArray = categories
            // With no categories, the video library list is not touched, and the personal-clips
            // flag goes straight to the composition config.
            if (categoriesArray.isNullOrEmpty()) {
                try {
                    (settingsList.getSettingsByClass(UiConfigComposition::class.java) as UiConfigComposition).run {
                        setCanAddVideos(personalVideoClips)
                    }
                } catch (ignore: NoClassDefFoundError) {
                }
            } else {
                // With categories, the list is cleared and rebuilt. A leading AddItem then stands
                // in for the personal-clips option instead of the setCanAddVideos call.
                val videoClipCategories = videoLibrarySettings.videoClipLists
                videoClipCategories.clear()
                if (personalVideoClips) {
                    videoClipCategories.addItem(AddItem())
                }

                categoriesArray.forEach {
                    // A category without an identifier throws a RuntimeException, which escapes
                    // applyOn and leaves the list partly filled.
                    val id = it.identifier ?: throw RuntimeException("Filter category must have an id")

                    // Check if category exist in the default category configuration
                    baseCategories.findById(id, true)?.let { baseCategory ->
                        videoClipCategories.addItem(baseCategory)
                        // A match in baseCategories is added as it is, and the category's own
                        // clips are then ignored.
                        return@forEach
                    }


                    // Otherwise create the category from its own clips
                    val providerClips = it.items
                    // A category with no base match and no items is logged and skipped.
                    if (providerClips == null) {
                        Log.i(
                            "ConfigLoader",
                            "Does not found filter category with id $id"
                        )
                        return@forEach
                    }

                    val clips = ArrayList<VideoSourceItem>(providerClips.size)
                    // Each clip is looked up in baseClips by its identifier, and its own
                    // nativeItem is used when no match is found.
                    providerClips.forEach { videoClip ->
                        val nativeSticker: VideoSourceItem = baseClips.findById(videoClip.identifier) as VideoSourceItem?
                            ?: videoClip.nativeItem
                        clips.add(nativeSticker)
                    }

                    // A thumbnail is set only when both thumbnailURI and its uri are present. A
                    // missing name becomes an empty string.
                    val thumbnailImageSource = it.thumbnailURI?.uri?.let { ImageSource.create(it) }
                    val categoryItem = if (thumbnailImageSource != null)
                        CategoryItem(
                            id,
                            it.name ?: "",
                            thumbnailImageSource,
                            clips
                        )
                    else CategoryItem(
                        id,
                        it.name ?: "",
                        clips
                    )

                    // Categories are appended in the array's order, after the AddItem when there
                    // is one.
                    videoClipCategories.addItem(categoryItem)
                }
            }

            // This runs last, after the categories, inside the same try.
            clipTrim?.applyOn(settingsList)

        } catch (ignore: NoClassDefFoundError) {
        }
    }
}
