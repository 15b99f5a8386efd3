package ly.img.android.sdk.config

import android.graphics.Paint
import android.util.Log
import fontpack.FontPackProvider
import fontpackalt.FontPackProviderAlt
import ly.img.android.pesdk.backend.layer.e1_2
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.c_2
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.f0_2
import ly.img.android.pesdk.ui.panels.item.k_2
import ly.img.android.pesdk.ui.panels.item.p0_2
import ly.img.android.pesdk.ui.panels.item.q0_2
import ly.img.android.pesdk.ui.panels.item.r0_2
import ly.img.android.pesdk.ui.panels.item.s0_2
import ly.img.android.pesdk.ui.panels.item.x_2
import panelitems.PanelItemList
import resources.ColorIds
import resources.DrawableIds

class Text {
    var allowEmojis: Boolean = false
    var actions: Array<TextAction>? = null
    var canvasActions: Array<StickerCanvasAction>? = null
    var defaultTextColor: Color? = null
    var fonts: Array<FontElement>? = null
    var textColors: Array<ColorPalette>? = null
    var backgroundColors: Array<ColorPalette>? = null

    /**
     * Lists left null keep the current UI settings. A non-null list, even an empty one, replaces
     * them.
     */
    fun applyOn(settingsList: SettingsList) {
        // The text UI and the font packs are optional modules, missing classes are skipped
        try {
            // Holds the fonts of whichever font packs are present. Each pack is optional, so a
            // missing pack adds nothing instead of aborting.
            val itemList = PanelItemList()
            try {
                itemList.addAll(FontPackProvider.getFontPack())
            } catch (e: NoClassDefFoundError) {
            }
            try {
                itemList.addAll(FontPackProviderAlt.getFontPack())
            } catch (e: NoClassDefFoundError) {
            }
            val assetConfig = settingsList.b()
            val textState = settingsList.getSettingsModel(UiConfigText::class.java) as UiConfigText

            // The UI list follows the configured order. Duplicates in the array give duplicate
            // entries.
            actions?.also { actions ->
                textState.j0().apply {
                    clear()
                    actions.forEach { action ->
                        add(
                            when (action) {
                                TextAction.ALIGNMENT -> p0_2(5, Paint.Align.CENTER)
                                TextAction.COLOR -> q0_2(3, 0)
                                TextAction.BACKGROUNDCOLOR -> q0_2(4, 0)
                                TextAction.FONT -> r0_2(2)
                                TextAction.DURATION -> r0_2(13)
                            }
                        )
                    }
                }
            }

            // Within each group, the order is set here and not by the array. An action is included
            // only if the array contains it.
            canvasActions?.also { canvasActions ->
                f0_2.b(
                    dataSource = textState.k0(),
                    groups = listOfNotNull(
                        listOfNotNull(
                            s0_2(0).takeIf { StickerCanvasAction.ADD in canvasActions },
                            s0_2(9).takeIf { StickerCanvasAction.DELETE in canvasActions }
                        ),
                        listOfNotNull(
                            s0_2(8).takeIf { StickerCanvasAction.BRINGTOFRONT in canvasActions }
                        ),
                        listOfNotNull(
                            x_2(11, DrawableIds.less, false).takeIf { StickerCanvasAction.UNDO in canvasActions },
                            x_2(12, DrawableIds.plus, false).takeIf { StickerCanvasAction.REDO in canvasActions }
                        )
                    )
                )
            }
            fonts?.also { fonts ->
                (textState.h0()).apply {
                    clear()
                    fonts.forEach {
                        // A missing identifier throws out of applyOn. Steps already done stay
                        // applied, and everything after, including allowEmojis, is skipped.
                        val identifier = it.identifier
                            ?: throw RuntimeException("Font identifier needs to be not null")
                        // Fonts bundled in a present pack are reused. The configured name
                        // overrides the pack's name only when it is given.
                        val panelItem = itemList.findById(identifier) as FontItem?
                        val foundFont: FontItem? = if (panelItem != null) {
                            it.name?.let { name ->
                                panelItem.setName(name)
                            }
                            panelItem
                        } else {
                            // Fonts not found in a pack are registered as assets only when a URI
                            // is given. Otherwise the font is null and is logged and skipped
                            // below.
                            it.fontURI?.uri?.let { uri ->
                                assetConfig.T(true, FontAsset(identifier, uri))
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
                // If FontPackProvider is absent here, the outer catch ends the method and the
                // later settings are not applied.
                textState.u0(FontPackProvider.getFontPack())
            }
            defaultTextColor?.also {
                textState.s0(it.value)
            }
            textColors?.also { colors ->
                textState.n0().apply {
                    clear()
                    // The color adjustment item always comes first, ahead of the configured
                    // colors.
                    add(k_2(ColorIds.colorAdjustment))
                    colors.forEach {
                        val name = it.name
                        // A missing color throws and aborts the rest of applyOn.
                        val color = it.color ?: throw RuntimeException("Text color value is not defined")
                        add(ColorItem(name, c_2(color.value)))
                    }
                }
            }

            backgroundColors?.also { colors ->
                textState.m0().apply {
                    clear()
                    add(k_2(ColorIds.colorAdjustment))
                    colors.forEach {
                        val name = it.name
                        val color = it.color ?: throw RuntimeException("Text background color value is not defined")
                        add(ColorItem(name, c_2(color.value)))
                    }
                }
            }

            // This is set last, so it takes effect only if every step above succeeded.
            e1_2.R = allowEmojis
        } catch (e: NoClassDefFoundError) {
        }
    }
}
