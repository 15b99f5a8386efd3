/*
 * Boxed time sticker with white digits and a white am/pm marker.
 */
package stickers

import android.content.Context
import android.graphics.Color

class WhiteBoxedTimeSticker(context: Context):
    BoxedTimeSticker(context, Color.WHITE, Color.WHITE)
