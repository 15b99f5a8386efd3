/*
 * Time sticker with white digits, black outline and black am/pm marker.
 */
package stickers

import android.content.Context
import android.graphics.Color

class BlackTimeSticker(context: Context):
    TimeSticker(context, Color.BLACK, Color.WHITE, outlineColor = Color.BLACK)
