/*
 * Applies a text tool configuration to the UiConfigText settings in a SettingsList and sets the
 * emoji flag on TextDrawer. Fonts from two optional font packs are first gathered into one lookup
 * list. After that, each configured list (options, canvas actions, fonts, colors) replaces its
 * settings list only when its field is non-null. Fonts are matched by identifier against the
 * packs, with a URI asset as the fallback, and a font that can't be resolved is only logged. A
 * NoClassDefFoundError ends the call silently, but a missing identifier or color throws.
 */
package ly.img.android.sdk.config

import android.graphics.Paint
import android.util.Log
import fontpack.FontPackProvider
import fontpackalt.FontPackProviderAlt
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.ColorRatioItem
import ly.img.android.pesdk.ui.panels.item.DualImageItem
import ly.img.android.pesdk.ui.panels.item.ItemsHelper
import ly.img.android.pesdk.ui.panels.item.QuickToolItem
import ly.img.android.pesdk.ui.panels.item.TextAlignItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import panelitems.PanelItemList
import resources.ColorIds
import resources.DrawableIds
import text.TextDrawer

class Text {
    var allowEmojis: Boolean = false
    var actions: Array<TextAction>? = null
    var canvasActions: Array<StickerCanvasAction>? = null
    var defaultTextColor: Color? = null
    var fonts: Array<FontElement>? = null
    var textColors: Array<ColorPalette>? = null
    var backgroundColors: Array<ColorPalette>? = null

    fun applyOn(settingsList: SettingsList) {
        // The text UI and the font packs are optional modules, missing classes are skipped
        try {
            // Holds the fonts of both packs so that configured identifiers can be looked up. Each
            // pack is added in its own try, so a missing pack doesn't drop the other one.
            val itemList = PanelItemList()
            try {
                itemList.addAll(FontPackProvider.getFontPack())
            } catch (e: NoClassDefFoundError) {
            }
            try {
                itemList.addAll(FontPackProviderAlt.getFontPack())
            } catch (e: NoClassDefFoundError) {
            }
            val assetConfig = settingsList.getAssetConfig()
            val textState = settingsList.getSettingsByClass(UiConfigText::class.java) as UiConfigText

            // Unlike the canvas actions, the tool options keep the array's order, and a repeated
            // action adds a repeated item. An empty array leaves the option list empty.
            actions?.also { actions ->
                textState.optionList.apply {
                    clear()
                    actions.forEach { action ->
                        add(
                            when (action) {
                                TextAction.ALIGNMENT -> TextAlignItem(5, Paint.Align.CENTER)
                                TextAction.COLOR -> DualImageItem(3, 0)
                                TextAction.BACKGROUNDCOLOR -> DualImageItem(4, 0)
                                TextAction.FONT -> ToolItem(2)
                                TextAction.DURATION -> ToolItem(13)
                            }
                        )
                    }
                }
            }

            // The content and order of each group are fixed here. A group whose actions are all
            // absent is still passed on as an empty list.
            canvasActions?.also { canvasActions ->
                ItemsHelper.fillGrouped(
                    list = textState.quickOptionsList,
                    groups = listOfNotNull(
                        listOfNotNull(
                            QuickToolItem(0).takeIf { StickerCanvasAction.ADD in canvasActions },
                            QuickToolItem(9).takeIf { StickerCanvasAction.DELETE in canvasActions }
                        ),
                        listOfNotNull(
                            QuickToolItem(8).takeIf { StickerCanvasAction.BRINGTOFRONT in canvasActions }
                        ),
                        listOfNotNull(
                            ActionItem(11, DrawableIds.less, false).takeIf { StickerCanvasAction.UNDO in canvasActions },
                            ActionItem(12, DrawableIds.plus, false).takeIf { StickerCanvasAction.REDO in canvasActions }
                        )
                    )
                )
            }
            fonts?.also { fonts ->
                (textState.fontList).apply {
                    clear()
                    fonts.forEach {
                        val identifier = it.identifier
                            ?: throw RuntimeException("Font identifier needs to be not null")
                        // A pack font takes precedence over any fontURI in the same entry, and the
                        // configured name, when present, renames the pack item.
                        val panelItem = itemList.findById(identifier) as FontItem?
                        val foundFont: FontItem? = if (panelItem != null) {
                            it.name?.let { name ->
                                panelItem.setName(name)
                            }
                            panelItem
                        } else {
                            // Without a pack match, a font needs a URI. It is registered as a
                            // FontAsset under the same identifier so the new FontItem can resolve
                            // it. With neither a match nor a URI, foundFont is null and the entry
                            // is skipped with a log line.
                            it.fontURI?.uri?.let { uri ->
                                assetConfig.updateAssets(true, FontAsset(identifier, uri))
                                FontItem(identifier, it.name)
                            }
                        }

                        if (foundFont != null) {
                            addItem(foundFont)
                        } else {
                            Log.e("ConfigLoader", "Cant find font with id $identifier")
                        }
                    }
                }
            } ?: run {
                // Reached only when fonts is null, because also returns its non-null receiver. In
                // that case the primary pack becomes the whole font list.
                textState.setFontList(FontPackProvider.getFontPack())
            }
            defaultTextColor?.also {
                textState.setDefaultTextColor(it.value)
            }
            textColors?.also { colors ->
                textState.textColorList.apply {
                    clear()
                    // As with the background colors below, the ColorRatioItem always comes first,
                    // so n configured colors give n + 1 items.
                    add(ColorRatioItem(ColorIds.colorAdjustment))
                    colors.forEach {
                        val name = it.name
                        val color = it.color ?: throw RuntimeException("Text color value is not defined")
                        add(ColorItem(name, ColorConfig(color.value)))
                    }
                }
            }

            backgroundColors?.also { colors ->
                textState.textBackgroundColorList.apply {
                    clear()
                    add(ColorRatioItem(ColorIds.colorAdjustment))
                    colors.forEach {
                        val name = it.name
                        val color = it.color ?: throw RuntimeException("Text background color value is not defined")
                        add(ColorItem(name, ColorConfig(color.value)))
                    }
                }
            }

            // allowEmojis is a static field on TextDrawer, so this write reaches beyond this
            // SettingsList. It runs on every call that gets this far and writes false when the
            // field keeps its default.
            TextDrawer.allowEmojis = allowEmojis
        } catch (e: NoClassDefFoundError) {
        }
    }
}
