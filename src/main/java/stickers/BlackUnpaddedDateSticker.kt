/*
 * Date sticker in black OpenSans text with no shadow or outline.
 */
package stickers

import android.content.Context
import android.graphics.Color

class BlackUnpaddedDateSticker(context: Context):
    DateSticker(context, Color.BLACK)
