/*
 * Analogue clock with black hands and outline over a transparent face.
 */
package stickers

import android.content.Context
import android.graphics.Color

class BlackFaceClockSticker(context: Context):
    ClockSticker(context, Color.BLACK, Color.TRANSPARENT, Color.BLACK)
