package zk

import android.content.Context
import android.util.AttributeSet
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Reads a view's styled attributes into delegated properties.
 *
 * Each `…Attr(default, index)` delegate starts with its default; [readAttributes] replaces it by
 * the value the layout or style sets at that index of [styleable]. Later writes to the property
 * win. [put] keeps extra boolean theme flags, keyed by an attribute id.
 */
class ThemeReader(private val styleable: IntArray) {

  private val attributes = ArrayList<Attribute<*>>()
  private val flags = HashMap<Int, Boolean>()

  abstract inner class Attribute<T>(protected var value: T, val index: Int) : ReadWriteProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
      this.value = value
    }
    abstract fun read(array: android.content.res.TypedArray)
  }

  private fun <T> register(attribute: Attribute<T>): Attribute<T> {
    attributes.add(attribute)
    return attribute
  }

  fun booleanAttr(default: Boolean, index: Int): ReadWriteProperty<Any?, Boolean> = register(object : Attribute<Boolean>(default, index) {
    override fun read(array: android.content.res.TypedArray) {
      value = array.getBoolean(index, value)
    }
  })

  fun floatAttr(default: Float, index: Int): ReadWriteProperty<Any?, Float> = register(object : Attribute<Float>(default, index) {
    override fun read(array: android.content.res.TypedArray) {
      value = array.getFloat(index, value)
    }
  })

  fun dimensionAttr(default: Float, index: Int): ReadWriteProperty<Any?, Float> = register(object : Attribute<Float>(default, index) {
    override fun read(array: android.content.res.TypedArray) {
      value = array.getDimension(index, value)
    }
  })

  /** Integer or colour attribute. */
  fun intAttr(default: Int, index: Int): ReadWriteProperty<Any?, Int> = register(object : Attribute<Int>(default, index) {
    override fun read(array: android.content.res.TypedArray) {
      value = array.getColor(index, value)
    }
  })

  /**
   * Replaces the defaults by the values set for the view in [attrs] or its style.
   */
  fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
    val array = context.obtainStyledAttributes(attrs, styleable, defStyleAttr, defStyleRes)
    try {
      for (attribute in attributes) {
        if (array.hasValue(attribute.index)) {
          attribute.read(array)
        }
      }
    } finally {
      array.recycle()
    }
  }

  /** Sets the theme flag [attr]. */
  fun put(attr: Int, value: Boolean) {
    flags[attr] = value
  }

  /** Sets several theme flags. */
  fun putAll(vararg values: Pair<Int, Boolean>) {
    for ((attr, value) in values) {
      flags[attr] = value
    }
  }

}
