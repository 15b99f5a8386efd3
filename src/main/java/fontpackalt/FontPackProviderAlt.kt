/*
 * Supplies the second set of font items as a fixed list of 21 pairs of id and label, separate from
 * the first pack. Labels are typed by hand, not built from the ids, and every call allocates a new
 * list.
 */
package fontpackalt

import ly.img.android.pesdk.ui.panels.item.FontItem

/**
 * The second font pack: one item for each font that FontAssetRegistrar2 registers, with the same id.
 */
object FontPackProviderAlt {
    @JvmStatic
    fun getFontPack(): List<FontItem> = listOf(
        FontItem("imgly_font_abril_fatface_regular", "Abril Fatface Regular"),
        FontItem("imgly_font_allison_regular", "Allison Regular"),
        FontItem("imgly_font_handycheera_regular", "Handycheera Regular"),
        FontItem("imgly_font_hello_sunshine", "Hello Sunshine"),
        FontItem("imgly_font_hello_sunshine_italic", "Hello Sunshine Italic"),
        FontItem("imgly_font_hello_sunshine_marker", "Hello Sunshine Marker"),
        FontItem("imgly_font_montserrat_light", "Montserrat Light"),
        FontItem("imgly_font_ostrich_sans_heavy", "Ostrich Sans Heavy"),
        FontItem("imgly_font_roboto_black", "Roboto Black"),
        FontItem("imgly_font_roboto_light", "Roboto Light"),
        FontItem("imgly_font_petit_formal_script", "Petit Formal Script"),
        FontItem("imgly_font_rasa_500", "Rasa 500"),
        FontItem("imgly_font_rasa_regular", "Rasa Regular"),
        FontItem("imgly_font_sue_ellen_francisco", "Sue Ellen Francisco"),
        FontItem("imgly_font_ultra", "Ultra"),
        FontItem("imgly_font_cookie_regular", "Cookie Regular"),
        FontItem("imgly_font_panton_black_caps", "Panton Black Caps"),
        FontItem("imgly_font_panton_light_caps", "Panton Light Caps"),
        FontItem("imgly_font_summer_font_light", "Summer Font Light"),
        FontItem("imgly_font_amberlight", "Amberlight"),
        FontItem("imgly_font_wolesbro", "Wolesbro")
    )
}
