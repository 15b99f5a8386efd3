package ly.img.android.pesdk.utils

import android.animation.TypeEvaluator

/**
 * Linear interpolation between two Double values for property animators.
 */
class DoubleEvaluator : TypeEvaluator<Double> {
  override fun evaluate(fraction: Float, startValue: Double, endValue: Double): Double =
      startValue + fraction * (endValue - startValue)
}
