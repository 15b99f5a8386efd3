/*
 * Supplies the font items as a fixed list of 29 pairs, each an asset id and a display label. The
 * label is written out by hand for each font rather than derived from the id, so changing one
 * never changes the other. Nothing is cached: every call allocates a new list and new items.
 */
package fontpack

import ly.img.android.pesdk.ui.panels.item.FontItem

/**
 * The font pack: one item for each font that FontAssetRegistrar registers, with the same id.
 */
object FontPackProvider {
    @JvmStatic
    fun getFontPack(): List<FontItem> = listOf(
        FontItem("imgly_font_aleo_bold", "Aleo Bold"),
        FontItem("imgly_font_ostrich_sans_black", "Ostrich Sans Black"),
        FontItem("imgly_font_amaticsc", "Amaticsc"),
        FontItem("imgly_font_sancreek", "Sancreek"),
        FontItem("imgly_font_kumar_one_outline", "Kumar One Outline"),
        FontItem("imgly_font_fira_sans_regular", "Fira Sans Regular"),
        FontItem("imgly_font_nixie_one", "Nixie One"),
        FontItem("imgly_font_lobster", "Lobster"),
        FontItem("imgly_font_molle", "Molle"),
        FontItem("imgly_font_ostrich_sans_bold", "Ostrich Sans Bold"),
        FontItem("imgly_font_oswald_semi_bold", "Oswald Semi Bold"),
        FontItem("imgly_font_codystar", "Codystar"),
        FontItem("imgly_font_poppins", "Poppins"),
        FontItem("imgly_font_trash_hand", "Trash Hand"),
        FontItem("imgly_font_imgly_font_archivo_black", "Archivo Black"),
        FontItem("imgly_font_carter_one", "Carter One"),
        FontItem("imgly_font_krona_one", "Krona One"),
        FontItem("imgly_font_monoton", "Monoton"),
        FontItem("imgly_font_notable", "Notable"),
        FontItem("imgly_font_palanquin_dark_semi_bold", "Palanquin Dark Semi Bold"),
        FontItem("imgly_font_stint_ultra_expanded", "Stint Ultra Expanded"),
        FontItem("imgly_font_yeseva_one", "Yeseva One"),
        FontItem("imgly_font_vt323", "Vt323"),
        FontItem("imgly_font_bernier_regular", "Bernier Regular"),
        FontItem("imgly_font_cheque_regular", "Cheque Regular"),
        FontItem("imgly_font_gagalin_regular", "Gagalin Regular"),
        FontItem("imgly_font_hagin_caps_thin", "Hagin Caps Thin"),
        FontItem("imgly_font_nexa_script", "Nexa Script"),
        FontItem("imgly_font_perfograma", "Perfograma")
    )
}
