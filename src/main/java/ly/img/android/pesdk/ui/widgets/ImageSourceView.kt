package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import configuration.ConfigType
import app.ResourcesHolder
import model.ImageSize
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.ProviderState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapLoader
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * This view replacement for the android ImageView.
 * It supports directly set ImageSource object to it. The Image source
 * may be lazy loaded from the given uri or resource.
 *
 * @see ImageSource
 */
open class ImageSourceView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle), ProviderState.Listener {

    @Volatile
    private var pendingContent: ContentHolder? = null

    @Volatile
    private var lastContent: ContentHolder? = null

    // Every ContentHolder takes the next id, which lets a worker result be matched to the request
    // that produced it.
    private var contentCounter: Int = 0

    /**
     * If this flag is true, the old image stays as long no
     * new is asynchronously loaded,
     * if it si false the image is removed in this case and the
     * [ImageView] will be empty until a new image will be loaded.
     */
    var lazyUpdate: Boolean = false

    // This can be PESDK for static rendering and all others that runs animated Gifs inside the ImageViews.
    private var renderMode = ConfigType.fromContext(context)

    /**
     * This worker is waking up for asynchronous loading a image source.
     * After it load it in background it fire a [setContentFromWorker] call!
     */
    private val sourceLoader = SourceLoader(
        // This way the thread names differ by instance of this view.
        "ImageSourceView-SourceLoader-${CycleCounter.next()}${System.identityHashCode(null)}", this
    )

    /**
     * Returns the state handler instance
     */
    val stateHandler: StateHandler? = try {
        // Null when the context has no StateHandler; the provider listener is then never
        // registered.
        StateHandler.getInstance(context)
    } catch (e: StateHandler.StateHandlerException) {
        null
    }

    override fun setImageBitmap(bitmap: Bitmap?) {
        setContent(ContentHolder(bitmap = bitmap))
    }

    override fun setImageDrawable(drawable: Drawable?) {
        setContent(ContentHolder(drawable = drawable))
    }

    override fun setImageResource(resId: Int) {
        setContent(ContentHolder(resourceId = resId))
    }

    /**
     * Set a image source to this ImageView.
     *
     * @see  ImageSource
     */
    fun setImageSource(source: ImageSource?) {
        source?.setContext(context)
        setContent(ContentHolder(imageSource = source))
    }

    private fun setContent(content: ContentHolder) {
        when {
            content.bitmap != null -> {
                pendingContent = null
                super.setImageBitmap(content.bitmap)
            }
            content.resourceId != 0 -> {
                pendingContent = null
                super.setImageResource(content.resourceId)
            }
            content.drawable != null -> {
                pendingContent = null
                super.setImageDrawable(content.drawable)
            }
            content.imageSource == null -> {
                pendingContent = null
                super.setImageDrawable(null)
            }
            // Setting the same image source as the last content does nothing, so the source is not
            // loaded again.
            content.imageSource != null && content.imageSource != lastContent?.imageSource -> {
                when {
                    content.needsWorker() -> {
                        pendingContent = content
                        // Without lazyUpdate, the old image is cleared while the new one loads.
                        if (!lazyUpdate) {
                            super.setImageDrawable(null)
                        }
                        sourceLoader.start()
                    }
                    else -> {
                        // A static source with a resource id is shown at once, without the worker.
                        pendingContent = null
                        super.setImageResource(content.imageSource.resourceId)
                    }
                }
            }
            else -> {
                // Nothing todo
            }
        }

        // Updated on every call, including the no-op branch.
        lastContent = content
    }

    private fun setContentFromWorker(content: ContentHolder) = ThreadUtils.runOnMainThread {
        ThreadUtils.runLocked {
            when {
                // If the loaded image is now the pending content, then set it.
                pendingContent?.contentId == content.contentId -> setContent(content)
                // In other every worker needs to wake up for check if there new content they need to load.
                pendingContent != null -> sourceLoader.start()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is registered only while the view is attached and removed again on detach.
        stateHandler?.getStateModel(ProviderState::class)?.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler?.getStateModel(ProviderState::class)?.removeListener(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A request taken while the view had no size is handed back unloaded. The first time the
        // view gets a positive size, the worker is woken to retry it.
        if (oldw <= 0 && oldh <= 0 && w > 0 && h > 0 && pendingContent != null) {
            sourceLoader.start()
        }
    }

    /**
     * Holds the resource data.
     */
    private inner class ContentHolder(
        val contentId: Int = contentCounter++,
        val resourceId: Int = 0,
        val bitmap: Bitmap? = null,
        val drawable: Drawable? = null,
        val imageSource: ImageSource? = null
    ) {
        /**
         * For any scale type except CENTER, the image is loaded at the view size. CENTER uses the
         * content's own size.
         */
        private val sizeFromView = scaleType != ImageView.ScaleType.CENTER

        /**
         * Sizes are resolved lazily. The view size may be set later through [ThreadUtils.runLocked].
         */
        private var viewSize: ImageSize = ImageSize(0, 0)
        private var contentSize: ImageSize = ImageSize(0, 0)
        /**
         * Only a static image with a resource id can be shown without the worker.
         */
        private val asyncLoad = imageSource != null &&
            (!imageSource.hasResourceId() || !imageSource.isStaticImage())

        fun needsWorker(): Boolean = asyncLoad

        var isInUse = false

        private fun resolveViewSize(): ImageSize {
            if (viewSize.isEmpty()) {
                val width = width
                val height = height
                if (width > 0 && height > 0) {
                    viewSize = ImageSize(width, height)
                } else {
                    // If the size is still not positive, it is read again under the shared lock. A
                    // zero size stays unresolved and is read again on the next call.
                    ThreadUtils.runLocked {
                        viewSize = ImageSize(this@ImageSourceView.width, this@ImageSourceView.height)
                    }
                }
            }
            return viewSize
        }

        fun getContentSize(): ImageSize {
            if (contentSize.isEmpty()) {
                contentSize = when {
                    sizeFromView -> resolveViewSize()
                    bitmap != null -> ImageSize(bitmap.width, bitmap.height)
                    drawable != null -> ImageSize(
                        drawable.intrinsicWidth.takeIf { it > 0 } ?: resolveViewSize().width,
                        drawable.intrinsicHeight.takeIf { it > 0 } ?: resolveViewSize().height
                    )
                    resourceId != 0 -> BitmapLoader.getResourceSize(ResourcesHolder.resources(), resourceId).let {
                        ImageSize(it[0], it[1])
                    }
                    imageSource != null -> imageSource.getSize()
                    else -> ImageSize(1, 1)
                }
            }
            return contentSize
        }
    }

    /**
     * This worker class loads and then decodes the image source if needed.
     */
    private class SourceLoader(name: String, private val view: ImageSourceView) :
        ThreadUtils.Task(name) {

        override fun run() {
            ThreadUtils.runLocked(ClaimPendingContent(view))?.also { requestHolder ->
                requestHolder.imageSource?.also { imageSource ->
                    val loadAreaRequest = requestHolder.getContentSize()

                    val resultHolder = if (!loadAreaRequest.isEmpty()) {
                        // GIFs are rendered inline only when the global flag is set and the render
                        // mode is not PESDK.
                        val inlineRendering = animatedGifEnabled &&
                            view.renderMode != ConfigType.PESDK &&
                            ImageFileFormat.GIF == imageSource.getImageFormat()

                        val stateful = imageSource.isStateful()
                        when {
                            inlineRendering ->
                                view.ContentHolder(
                                    contentId = requestHolder.contentId,
                                    drawable = imageSource.getDrawable(),
                                    imageSource = imageSource
                                )
                            stateful ->
                                view.ContentHolder(
                                    contentId = requestHolder.contentId,
                                    drawable = imageSource.createStateListDrawable(loadAreaRequest),
                                    imageSource = imageSource
                                )
                            else ->
                                view.ContentHolder(
                                    contentId = requestHolder.contentId,
                                    bitmap = imageSource.getBitmap(
                                        loadAreaRequest.width,
                                        loadAreaRequest.height,
                                        true,
                                        view.drawableState
                                    ),
                                    imageSource = imageSource
                                )
                        }
                    } else {
                        // No size yet: the claim is released and the request is returned as is, so
                        // it stays pending until onSizeChanged wakes the worker.
                        requestHolder.isInUse = false
                        requestHolder
                    }

                    view.setContentFromWorker(resultHolder)
                }
            }
        }
    }

    private class ClaimPendingContent(private val view: ImageSourceView) :
        Function0<ImageSourceView.ContentHolder?> {

        override fun invoke(): ContentHolder? {
            var requestHolder = view.pendingContent
            // Runs under the lock. A request already claimed by another run yields null, so each
            // request is loaded by one run only.
            if (requestHolder?.isInUse == true) {
                requestHolder = null
            }
            requestHolder?.isInUse = true

            return requestHolder
        }
    }

    companion object {
        @JvmField
        var animatedGifEnabled = true
    }
}
