/*
 * Creates typefaces from assets or font files and caches each by key, so repeat requests return
 * the same instance.
 */
package ly.img.android.pesdk.utils

import android.graphics.Typeface
import android.util.Log
import app.AppContext
import java.io.File

/**
 * Loads fonts from the app's assets or from a file, once each.
 */
object TypefaceLoader {
    private val cache = HashMap<String, Typeface>()

    @JvmStatic
    fun loadFromAsset(assetName: String): Typeface? = load("asset:$assetName") {
        Typeface.createFromAsset(AppContext.getContext().assets, assetName)
    }

    @JvmStatic
    fun loadFromFile(file: File): Typeface? = load("file:${file.absolutePath}") {
        Typeface.createFromFile(file)
    }

    /**
     * Lookup and creation run under the cache lock. A failed creation is logged and returns null
     * without being cached, so a later call tries again.
     */
    private fun load(key: String, create: () -> Typeface): Typeface? = synchronized(cache) {
        cache[key] ?: try {
            create().also { cache[key] = it }
        } catch (e: RuntimeException) {
            Log.e("TypefaceLoader", "Can't load the font $key", e)
            null
        }
    }
}
