/*
 * Time sticker with transparent digits, a white outline and a white am/pm marker.
 */
package stickers

import android.content.Context
import android.graphics.Color

class TransparentTimeSticker(context: Context):
    TimeSticker(context, Color.WHITE, Color.TRANSPARENT, outlineColor = Color.WHITE)
