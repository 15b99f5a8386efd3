/*
 * Base for the drawables CanvasDecoder renders: subclasses supply size and drawing, and receive a
 * StateHandler resolved from the context plus lazily fetched assets.
 */
package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Canvas

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

import model.ImageSize

import state.StateHandlerOwner

abstract class CanvasDecoderDrawable @JvmOverloads constructor(val context: Context? = null) : StateHandlerOwner {
    /**
     * Left uninitialized when context is null or getInstance throws, so reading it, or assets,
     * then fails.
     */
    final override lateinit var stateHandler: StateHandler

    init {
        if (context != null) {
            try {
                stateHandler = StateHandler.getInstance(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    protected val assets: AssetConfig by lazy {
        stateHandler.getStateModel(AssetConfig::class.java)
    }

    abstract fun calculateSize(): ImageSize

    abstract fun draw(canvas: Canvas)

    /**
     * calculateSize runs once, on first read.
     */
    val size: ImageSize by lazy {
        calculateSize()
    }
}
