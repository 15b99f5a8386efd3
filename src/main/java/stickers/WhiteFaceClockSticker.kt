/*
 * Analogue clock with black hands on a white face and white outline.
 */
package stickers

import android.content.Context
import android.graphics.Color

class WhiteFaceClockSticker(context: Context):
    ClockSticker(context, Color.BLACK, Color.WHITE, Color.WHITE)
