/*
 * Time sticker with black digits and am/pm marker, and no shadow or outline.
 */
package stickers

import android.content.Context
import android.graphics.Color

class PlainTimeSticker(context: Context):
    TimeSticker(context, Color.BLACK, Color.BLACK)
