/*
 * Analogue clock with white hands on a black face and black outline.
 */
package stickers

import android.content.Context
import android.graphics.Color

class BlackHandsClockSticker(context: Context):
    ClockSticker(context, Color.WHITE, Color.BLACK, Color.BLACK)
