/*
 * Configures the audio panel of a settings list from optional canvas actions and audio clip
 * categories. applyOn returns at once unless the config type is VESDK. If canvasActions is set, it
 * rebuilds the quick options as three groups: delete, then the play/pause toggle, then an empty
 * group. If categories is set, it clears the audio track lists and adds one CategoryItem per
 * category, registering each clip's asset before adding its item. A NoClassDefFoundError stops the
 * rest without notice.
 */
package ly.img.android.sdk.config

import android.util.Log
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.panels.item.AudioItem
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem
import ly.img.android.pesdk.ui.panels.item.CategoryItem
import ly.img.android.pesdk.ui.panels.item.ItemsHelper
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import panelitems.PanelItemList
import configuration.ConfigType
import uiresources.ColorIds
import uiresources.DrawableIds

class AudioClass {

    var canvasActions: Array<CanvasAction>? = null
    var categories: Array<AudioClipCategory>? = null

    /**
     * Applies this configuration to the audio tool of [settingsList].
     */
    fun applyOn(settingsList: SettingsList) {
        try {
            // Any config type other than VESDK returns before any setting is touched.
            if (settingsList.config != ConfigType.VESDK) return
            val config = settingsList.getSettingsByClass(UiConfigAudio::class.java) as UiConfigAudio

            //Canvas Actions
            canvasActions?.let { actions ->

                val itemLists = config.quickOptionList

                val deleteItem = ImageSourceItem(1, ColorIds.quickOption, ImageSource.create(DrawableIds.delete))
                // Each group holds its item only when the matching action is in the array. An
                // absent action leaves that group empty.
                val removeItems = listOfNotNull(
                    if (!actions.contains(CanvasAction.DELETE)) null
                    else deleteItem
                )

                val playPauseItem = ToggleOptionItem(0, ColorIds.quickOption, ImageSource.create(DrawableIds.playPauseOption))
                val optionItems = listOfNotNull(
                    if (!actions.contains(CanvasAction.PLAY_PAUSE)) null
                    else playPauseItem
                )

                // The groups go in a fixed order, so delete always comes before play/pause,
                // whatever order the actions array has.
                ItemsHelper.fillGrouped(
                    list = itemLists,
                    groups = listOf(
                        removeItems,
                        optionItems,
                        emptyList()
                    )
                )
            }

            // This method adds nothing to these two lists; they are only searched by the findById
            // calls below.
            val assetList = PanelItemList()
            val builtInCategories = PanelItemList()

            //Audio clip categories
            categories?.let { filterCategories ->
                val assetConfig = settingsList.getAssetConfig()
                val stickerLists = config.audioTrackLists
                // Clearing happens before the loop, so a category that throws later leaves the
                // track lists partly rebuilt.
                stickerLists.clear()

                for (category in filterCategories) {
                    // A category without an identifier stops the method with a RuntimeException,
                    // which the NoClassDefFoundError handler does not catch.
                    val identifier = category.identifier
                            ?: throw RuntimeException("Filter category must have an id")
                    val cachedCategory = assetList.findById(identifier, true)

                    if (cachedCategory != null) {
                        stickerLists.addItem(cachedCategory)
                        continue
                    }

                    val filterItems = category.items
                    // A category with null items is logged and skipped, so it is missing from the
                    // track lists. An empty items array still gives an empty category.
                    if (filterItems == null) {
                        Log.i("ConfigLoader", "Does not found filter category with id $identifier")
                        continue
                    }
                    val items = ArrayList<PanelItem>(filterItems.size)

                    for (filter in filterItems) {
                        var cachedFilter = builtInCategories.findById(filter.identifier, true) as AudioItem?

                        if (cachedFilter == null) {

                            // The asset is registered before the item is used, so the item's track
                            // is known to the asset config. nativeAsset throws if the clip lacks
                            // an identifier or an audio URI.
                            assetConfig.updateAssets(true, filter.nativeAsset)
                            cachedFilter = filter.nativeItem
                        }

                        items.add(cachedFilter)
                    }

                    val thumbnailUri = category.thumbnailURI?.uri
                    // Without a thumbnail URI, the category is built with the constructor that
                    // takes no image source.
                    val thumbnailSource = if (thumbnailUri != null) ImageSource.create(thumbnailUri) else null
                    val name = category.name ?: ""

                    stickerLists.addItem(
                        thumbnailSource?.let { CategoryItem(identifier, name, it, items) }
                            ?: CategoryItem(identifier, name, items)
                    )
                }
            }
        } catch (e: NoClassDefFoundError) {
            // Ignored
        }
    }
}
