/*
 * Time sticker with white digits and marker, and Int.MAX_VALUE as the outline colour.
 */
package stickers

import android.content.Context
import android.graphics.Color

class WhiteTimeSticker(context: Context):
    TimeSticker(context, Color.WHITE, Color.WHITE, outlineColor = Int.MAX_VALUE)
