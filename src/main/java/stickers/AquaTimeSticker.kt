/*
 * Time sticker with white digits, plus a 0xFF0057FF outline and am/pm marker.
 */
package stickers

import android.content.Context
import android.graphics.Color

class AquaTimeSticker(context: Context):
    TimeSticker(context, 0xFF0057FF.toInt(), Color.WHITE, outlineColor = 0xFF0057FF.toInt())
