/*
 * Date sticker in white OpenSans text with no shadow or outline.
 */
package stickers

import android.content.Context
import android.graphics.Color

class WhiteUnpaddedDateSticker(context: Context):
    DateSticker(context, Color.WHITE)
