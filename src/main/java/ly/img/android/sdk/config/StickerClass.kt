/*
 * Applies a sticker-tool configuration onto a SettingsList by rewriting the sticker settings held
 * in its UiConfigSticker. It first gathers whichever sticker pack providers can be loaded at
 * runtime, skipping any whose classes are absent by catching NoClassDefFoundError, into a default
 * category list, a category lookup pool and a flat sticker lookup pool. Each non-null config field
 * then replaces its matching UI list: colors, the default tint options, the option items, the
 * quick options and the category lists. Configured categories and stickers are resolved by
 * identifier against the lookup pools, and unknown stickers are registered as new assets in the
 * asset config. A null field leaves that UI setting untouched, except categories, where null
 * installs the default pack list.
 */
package ly.img.android.sdk.config

import android.util.Log
import thirdstickerpack.StickerPackProviderC
import firststickerpack.StickerPackProviderA
import secondstickerpack.StickerPackProviderB
import uiresources.ColorIds
import uiresources.DrawableIds
import configuration.ConfigType
import app.DefaultImages
import panelitems.PanelItemList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.AddPersonalStickerItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorRatioItem
import ly.img.android.pesdk.ui.panels.item.IconOptionItem
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ItemListItem
import ly.img.android.pesdk.ui.panels.item.ItemsHelper
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.panels.item.ThumbnailPairItem
import stickerresources.StringIds
import customstickers.CustomStickerPack

/**
 * Provide information about the sticker tool.
 */
class StickerClass {
    /**
     * A List of references to sticker categories.
     * When this var is not defined the sticker tool shows the default sticker categories.
     */
    var categories: Array<StickerCategoryClass>? = null

    /**
     * Determent if the sticker tool supports the creating of personal stickers.
     *
     * Default value is `false`.
     */
    var personalStickers: Boolean? = null

    /**
     * Overwrites the default list of sticker colors.
     */
    var colors: Array<ColorPalette>? = null

    /**
     * Default tint mode for personal stickers.
     */
    var defaultPersonalStickerTintMode: TintMode? = null

    /**
     * Overwrites the list of sticker actions and change their order.
     */
    var actions: Array<StickerAction>? = null

    /**
     * Overwrites the list of sticker canvas actions and change their order.
     */
    var canvasActions: Array<StickerCanvasAction>? = null

    /**
     * Apply the config to the [SettingsList] object.
     *
     * @param settingsList the list where the config must be applied to.
     */
    fun applyOn(settingsList: SettingsList) {
        // The outer catch turns a NoClassDefFoundError from anywhere in the body into a silent
        // return, keeping any changes already made; a RuntimeException thrown for bad config is
        // not caught and leaves applyOn.
        try {
            // defaultStickerPackList is what the tool shows when no categories are configured,
            // while allStickerPackItems is only the pool that configured category identifiers are
            // looked up in.
            val defaultStickerPackList = PanelItemList()
            val allStickerPackItems = PanelItemList()
            try {
                // Each provider sits in its own try, so a pack that cannot be loaded does not stop
                // the packs after it.
                defaultStickerPackList.add(StickerPackProviderA.provider())
                allStickerPackItems.add(StickerPackProviderA.provider())
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
                defaultStickerPackList.add(StickerPackProviderB.provider())
                allStickerPackItems.add(StickerPackProviderB.provider())
            } catch (ignore: NoClassDefFoundError) {
            }

            // Pack C always joins the lookup pool but joins the default list only when the config
            // type is VESDK.
            try {
                allStickerPackItems.add(StickerPackProviderC.provider())
                if (settingsList.config == ConfigType.VESDK) {
                    defaultStickerPackList.add(StickerPackProviderC.provider())
                }
            } catch (ignore: NoClassDefFoundError) {
            }

            // CustomStickerPack goes only into the lookup pool, so it appears only when a
            // configured category names its identifier.
            try {
                allStickerPackItems.add(CustomStickerPack())
            } catch (ignore: NoClassDefFoundError) {
            }

            // A flat pool of single stickers from packs A to C, used to resolve configured item
            // identifiers; the custom pack adds nothing here.
            val allStickerItems = PanelItemList()
            try {
                allStickerItems.addAll(StickerPackProviderA.getStickerPack())
            } catch (ignore: NoClassDefFoundError) {
            }
            try {
                allStickerItems.addAll(StickerPackProviderB.getStickerPack())
            } catch (ignore: NoClassDefFoundError) {
            }
            try {
                allStickerItems.addAll(StickerPackProviderC.getStickerPack())
            } catch (ignore: NoClassDefFoundError) {
            }

            val sticker = settingsList.getSettingsByClass(UiConfigSticker::class.java) as UiConfigSticker

            // Colors
            this.colors?.also { colors ->
                val colorsItems = sticker.stickerColorList
                // Clearing discards the current palette, and the ColorRatioItem is added before
                // the configured colors so it always comes first.
                colorsItems.clear()
                colorsItems += ColorRatioItem(ColorIds.colorRatio)

                // Every palette entry needs a color value; one missing value throws after the
                // clear, so the list is left holding only the entries before it.
                colors.forEach { colorPalette ->
                    colorsItems += ColorItem(
                        colorPalette.name,
                        @Suppress("CAST_NEVER_SUCCEEDS")
                        colorPalette.color?.value
                            ?.run { ColorConfig(this) }
                            ?: throw RuntimeException("Sticker color value is not defined")
                    )
                }
            }

            // Default tint mode options
            this.defaultPersonalStickerTintMode?.also { tintMode ->
                ImageStickerAsset.defaultOptions = when (tintMode) {
                    // The chosen options are assigned on the ImageStickerAsset class itself rather
                    // than on settingsList.
                    TintMode.NONE -> ImageStickerAsset.Options.NO_OPTIONS
                    TintMode.SOLID -> ImageStickerAsset.Options.solidSticker
                    TintMode.COLORIZED -> ImageStickerAsset.Options.colorizedSticker
                    TintMode.ADJUSTMENTS -> ImageStickerAsset.Options.ADJUSTMENT_OPTIONS
                }
            }

            // Options
            this.actions?.also { actions ->
                val actionItems = sticker.optionList
                // The list is cleared so that the actions array sets both which options appear and
                // their order; an action no branch matches adds nothing.
                actionItems.clear()
                for (action in actions) {
                    // Each branch yields an item or null, and the trailing also appends only a
                    // non-null result.
                    when (action) {
                        StickerAction.BRIGHTNESS -> OptionItem(12)
                        StickerAction.CONTRAST -> OptionItem(10)
                        StickerAction.SATURATION -> OptionItem(11)
                        // COLOR adds two items: ThumbnailPairItem(2, 0) right away, then
                        // ThumbnailPairItem(1, 0) through the trailing also, in that order.
                        StickerAction.COLOR -> {
                            actionItems.add(ThumbnailPairItem(2, 0))
                            ThumbnailPairItem(1, 0)
                        }
                        StickerAction.OPACITY -> OptionItem(13)
                        StickerAction.REPLACE -> OptionItem(14)
                        StickerAction.STRAIGHTEN -> OptionItem(5)
                        StickerAction.REMOVE_BACKGROUND -> IconOptionItem(15, StringIds.removeBackground, DrawableIds.removeBackground)
                        // DURATION adds its item directly and yields null, so the trailing also
                        // does not add it a second time.
                        StickerAction.DURATION -> {
                            actionItems.add(OptionItem(16))
                            null
                        }
                        else -> null
                    }
                        ?.also { actionItems.add(it) }
                }
            }

            // CanvasOptions
            this.canvasActions?.also { actions ->
                val mainCanvasActionItems = sticker.quickOptionList
                // Three groups are built from fixed item pairs, and each item is kept only if its
                // canvas action is listed; for example [ADD, UNDO] gives the groups [add], [] and
                // [undo], since the outer listOfNotNull drops only null lists, not empty ones.
                ItemsHelper.fillGrouped(list = mainCanvasActionItems, groups = listOfNotNull(listOfNotNull(
                    ImageSourceItem(0, StringIds.add, ImageSource.create(DrawableIds.imgly_icon_add)).takeIf { StickerCanvasAction.ADD in actions },
                    ImageSourceItem(7, StringIds.delete, ImageSource.create(DrawableIds.imgly_icon_delete)).takeIf { StickerCanvasAction.DELETE in actions }
                ), listOfNotNull(
                    ImageSourceItem(3, StringIds.flip, ImageSource.create(DrawableIds.imgly_icon_horizontal_flip)).takeIf { StickerCanvasAction.FLIP in actions },
                    ImageSourceItem(6, StringIds.bringToFront, ImageSource.create(DrawableIds.imgly_icon_to_front)).takeIf { StickerCanvasAction.BRINGTOFRONT in actions }
                ), listOfNotNull(
                    ActionItem(9, DrawableIds.undo, false).takeIf { StickerCanvasAction.UNDO in actions },
                    ActionItem(8, DrawableIds.redo, false).takeIf { StickerCanvasAction.REDO in actions }
                )))
            }

            // Categories
            this.categories?.also { stickerCategoryClasses ->
                val assetConfig = settingsList.getAssetConfig()
                val categoryItems = sticker.stickerLists
                categoryItems.clear()
                // The add-personal-sticker entry goes first when personalStickers is true; null or
                // false leaves it out.
                if (personalStickers == true) {
                    categoryItems.addItem(AddPersonalStickerItem())
                }

                // Categories are appended in array order, and a missing identifier aborts with a
                // RuntimeException.
                stickerCategoryClasses.forEach { scc ->
                    val id = scc.identifier ?: throw RuntimeException("Sticker category must have an identifier")
                    // categoryItem is null when no loaded pack matches, and it is passed as-is to
                    // the category's provider.
                    val categoryItem = allStickerPackItems.findById(id, true)

                    // Run provider
                    scc.provider?.run { applyOn(settingsList, categoryItem) }

                    // A category with items gets a new ItemListItem built from them; without items
                    // the matched pack item itself is reused.
                    scc.items?.also { items ->
                        val itemList = items.mapTo(mutableListOf()) {
                            val itemId = it.identifier ?: throw RuntimeException("Sticker item must have an identifier")
                            // A known sticker is reused and gets the configured name and thumbnail
                            // set on it in place; a match that is not a StickerItem counts as not
                            // found.
                            val item = allStickerItems.findById(itemId)?.apply {
                                it.name?.let { name = it }
                                it.thumbnailURI?.uri?.let { uri -> thumbnailSource = ImageSource.create(uri) }
                            } as? StickerItem?

                            if (item != null) {
                                return@mapTo item
                            }

                            // A sticker not found in the pool must supply a stickerURI, or the
                            // whole apply aborts.
                            val imageSource = it.stickerURI?.uri
                                ?.let { uri -> ImageSource.create(uri) }
                                ?: throw RuntimeException("Sticker stickerURI is missing")

                            // The image is registered as an asset under itemId, which the
                            // StickerItem below shares; a null tint mode is treated as NONE.
                            assetConfig.updateAssets(true,
                                ImageStickerAsset(
                                    itemId,
                                    imageSource,
                                    when (it.tintMode) {
                                        null, TintMode.NONE -> ImageStickerAsset.Options.NO_OPTIONS
                                        TintMode.SOLID -> ImageStickerAsset.Options.SOLID_STICKER
                                        TintMode.COLORIZED -> ImageStickerAsset.Options.COLORIZED_STICKER
                                        TintMode.ADJUSTMENTS -> ImageStickerAsset.Options.ADJUSTMENT_OPTIONS
                                    }
                                )
                            )

                            // The thumbnail falls back to the sticker image itself when no
                            // thumbnailURI is set.
                            val thumbnailSource =
                                it.thumbnailURI?.uri?.let { uri -> ImageSource.create(uri) }
                                    ?: it.stickerURI?.uri?.let { uri -> ImageSource.create(uri) }

                            StickerItem(itemId, it.name, thumbnailSource,)
                        }

                        // The category thumbnail is taken from the first of these that exists: the
                        // configured URI, the matched pack's thumbnail, the first item that has a
                        // thumbnailURI, then the placeholder image.
                        val thumbnailItemSource = scc.thumbnailURI?.uri
                            ?.let { uri -> ImageSource.create(uri) }
                            ?: categoryItem?.thumbnailSource
                            ?: ImageSource.create(scc.items?.find {
                                it.thumbnailURI?.uri != null
                            }?.thumbnailURI?.uri) ?: ImageSource.create(DefaultImages.placeholder)

                        // The configured name wins over the pack name, and both may be null.
                        val label = scc.name ?: categoryItem?.name
                        val stickerList = ItemListItem(id, label, thumbnailItemSource, itemList)
                        categoryItems.addItem(stickerList)
                    } ?: run {
                        // A category with neither items nor a matching pack is skipped with an
                        // info log and no exception.
                        if (categoryItem == null) {
                            Log.i("ConfigLoader", "Does not found sticker category with id $id")
                            return@run
                        }
                        // The pack item is changed in place with the configured thumbnail and name
                        // before it is appended.
                        scc.thumbnailURI?.uri
                            ?.also { uri ->
                                categoryItem.thumbnailSource =
                                    ImageSource.create(uri)
                            }
                        scc.name?.also { newName -> categoryItem.name = newName }
                        categoryItems.addItem(categoryItem)
                    }
                }

            } ?: run {
                // The default packs are copied into a new ArrayList, so inserting at index 0
                // leaves defaultStickerPackList unchanged; for example, with packs A and B loaded,
                // a non-VESDK config and personalStickers true, the result is [personal item, A,
                // B].
                sticker.setStickerLists(ArrayList(defaultStickerPackList)
                    .apply {
                        if (personalStickers == true) {
                            add(0, AddPersonalStickerItem())
                        }
                    }
                )
            }
        } catch (ignore: NoClassDefFoundError) {}
    }
}
