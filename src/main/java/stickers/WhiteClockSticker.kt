/*
 * Analogue clock with white hands and outline over a transparent face.
 */
package stickers

import android.content.Context
import android.graphics.Color

class WhiteClockSticker(context: Context):
    ClockSticker(context, Color.WHITE, Color.TRANSPARENT, Color.WHITE)
