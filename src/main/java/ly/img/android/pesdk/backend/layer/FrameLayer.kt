/*
 * Draws a decorative frame asset over the cropped image and lets the user pan, zoom and rotate the
 * crop by touch. A background task reads the current frame config into `frameConfig`, paints the
 * asset onto a transparent bitmap with `createFrame` and uploads it to `frameTexture`.
 * `onDrawLayer` then draws that texture over the crop rect through an opacity colour matrix.
 * Non-preview requests rebuild the bitmap for the requested region before drawing. Touch gestures
 * rewrite the crop rect and rotation in `TransformSettings`, and `onDrawUI` masks everything
 * outside the crop.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import ui.frame.FrameRenderer
import geometry.GlContextHolder
import geometry.MultiRect
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.layer.base.GlDrawLayer
import ly.img.android.pesdk.backend.layer.base.GlLayerBase.SetupInit
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapLoader
import ly.img.android.pesdk.utils.ColorMatrixUtils
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.ThreadUtils
import app.request.OperationRequest
import programs.GlProgramFrameOpacity
import textures.ChunkTexture
import textures.GlImageTexture
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * This renders an overlay frame to an canvas and than to the texture and render it.
 * This Layer is only rendering if there is an overlay frame set in [FrameSettings.getCurrentFrameConfig]
 *
 * @see FrameSettings.getCurrentFrameConfig
 */
open class FrameLayer(stateHandler: StateHandler, private var settings: FrameSettings) : GlDrawLayer(stateHandler) {

    /**
     * GL objects come from `SetupInit`; `frameTexture` receives either the bitmap from
     * `createFrame` or the placeholder bitmap.
     */
    private val frameRect: GlLayerRect by SetupInit(::GlLayerRect)
    private val frameTexture: GlImageTexture by SetupInit(GlImageTexture.Companion::LINEAR)
    private val frameDrawProgram: GlProgramFrameOpacity by SetupInit(::GlProgramFrameOpacity)


    /**
     * Lazy, so the state model is looked up on first use rather than at construction.
     */
    private val transformSettingsLazy = lazy { this.stateHandler.getStateModel(TransformSettings::class.java) }
    private val transformSettings: TransformSettings
        get() = transformSettingsLazy.value


    /**
     * True from gesture start until action up; `onDrawUI` uses it to pick `activeColor` over
     * `inactiveColor`.
     */
    private var touching = false

    /**
     * Crop centre and rotation captured at gesture start; each move is computed from these, so
     * per-event diffs do not accumulate.
     */
    private var startCenterX = 0f
    private var startCenterY = 0f
    private var startRotation = 0f

    // We buffer this value to be able to change it in a other thread
    private var frameConfig: FrameAsset = settings.getCurrentFrameConfig()

    private val imageRect = RectF()


    /**
     * Crop rect as it was at gesture start; each move resets from it before scaling, so the scale
     * is not compounded.
     */
    private val permanentRect = MultiRect.permanent()
    private val paint = Paint()

    /**
     * Re-reads the config on run, so the newest selection wins even if several loads were
     * requested.
     */
    private val frameLoadThread = object : ThreadUtils.Task("FrameLoad") {
        @Synchronized
        override fun run() {
            val currentFrameConfig = settings.getCurrentFrameConfig()
            frameConfig = currentFrameConfig
            createFrame(currentFrameConfig)
            render()
        }
    }

    /**
     * Preview builds use the on-screen transformed crop rect; export builds use the settings crop
     * rect and the requested region. `context.recycle()` runs even when the config is empty.
     */
    @Synchronized
    private fun createFrame(frameConfig: FrameAsset, operationRequest: OperationRequest? = null) {
        val context = GlContextHolder.obtain()

        if (!frameConfig.isEmpty()) {
            val rect: MultiRect
            if (operationRequest == null) {
                rect = showState.transformedCropRect
                context.recyclables.add(rect)
            } else {
                rect = transformSettings.cropRect
                context.recyclables.add(rect)
            }
            context.attach(rect)

            val region = operationRequest?.region ?: rect
            val upX = region.width().roundToInt()
            val upY = region.height().roundToInt()

            val width  = min(upX, ChunkTexture.chunkSize / 2)
            val height = min(upY, ChunkTexture.chunkSize / 2)


            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.scale(min(bitmap.width / region.width(), 1f), min(bitmap.height / region.height(), 1f))
            // Starts fully transparent, so only the frame's own pixels cover the image.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            // Integer crop rect rounded outward, handed to `FrameRenderer` along with the region
            // and the frame scale.
            val cropRectInt = rect.obtainRoundOut()
            val cropRect = GlContextHolder.obtain()
            cropRect.attachRect(cropRectInt)


            context.recyclables.add(cropRect)
            context.attach(cropRect)

            FrameRenderer.draw(frameConfig, canvas, cropRectInt, region, settings.frameScale)

            frameTexture.setBitmap(bitmap)
        }

        context.recycle()
    }

    fun renderIfSetup() {
        if (isSetupDone)
            render()
    }

    fun reloadFrame() {
        if (isSetupDone)
            loadFrame()
    }

    /**
     * A non-empty config loads in the background task. An empty one is applied at once with the
     * placeholder texture, and `onDrawLayer` then skips drawing.
     */
    @Synchronized
    protected fun loadFrame() {
        val currentFrameConfig = settings.getCurrentFrameConfig()
        if (!currentFrameConfig.isEmpty()) {
            frameLoadThread.start()
        } else {
            frameConfig = currentFrameConfig
            frameTexture.setBitmap(BitmapLoader.placeholderBitmap)
            render()
        }
    }

    override fun glSetup(): Boolean {
        loadFrame()
        return true
    }

    /**
     * Equality is by runtime class only, so any two instances of the same class are equal;
     * `hashCode` matches this.
     */
    override fun equals(other: Any?): Boolean {
        return javaClass == other?.javaClass
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    override fun isRelativeToCrop(): Boolean {
        return true
    }


    /**
     * Activation and deactivation both refit the displayed crop to the settings.
     */
    override fun onActivated() {
        super.onActivated()
        showState.fitCropToSettings(true)
    }

    override fun onDeactivated() {
        super.onDeactivated()
        showState.fitCropToSettings(true)
    }


    override fun onDrawLayer(requested: OperationRequest) {
        // Reads the buffered config once, so a concurrent change from the load task cannot switch
        // assets mid-draw.
        val frameConfig = frameConfig
        if (!frameConfig.isEmpty()) {
            var croppedRect: MultiRect
            // Preview reuses the texture built by the load task. Other requests rebuild the bitmap
            // for the requested region before drawing.
            if (requested.isPreviewMode()) {
                croppedRect = transformSettings.getCropRectTransformed(requested.getTransformation())
            } else {
                createFrame(frameConfig, requested)
                croppedRect = MultiRect.obtain(requested.region)
            }

            val tiledMap = requested.region
            frameDrawProgram.prepare(frameTexture.textureId)

            frameRect.setShape(croppedRect, null, tiledMap)
            frameRect.enable(frameDrawProgram)
            frameDrawProgram.setTexture(frameTexture)
            // `frameOpacity` is turned into a colour matrix so the frame is blended at that
            // opacity.
            val opacityMatrix = ColorMatrixUtils.generateOpacityMatrix(settings.frameOpacity)
            frameDrawProgram.setColorMatrix(opacityMatrix)
            frameRect.draw()
            frameRect.disable()

            // Both branches obtain a fresh rect, so it is released here.
            croppedRect.recycle()
        }
    }

    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)

        // Draws four bands (top full width, left strip, right strip, bottom full width), leaving
        // exactly the crop area uncovered.
        if (isEnabled) {
            paint.color = if (touching) activeColor else inactiveColor
            paint.style = Paint.Style.FILL

            val width = canvas.width.toFloat()
            val height = canvas.height.toFloat()
            val cropRect = showState.transformedCropRect

            // draw the mask
            canvas.drawRect(0f, 0f, width, cropRect.top, paint)
            canvas.drawRect(0f, cropRect.top, cropRect.left, cropRect.bottom, paint)
            canvas.drawRect(cropRect.right, cropRect.top, width, cropRect.bottom, paint)
            canvas.drawRect(0f, cropRect.bottom, width, height, paint)

            cropRect.recycle()
        }
    }


    /**
     * Action up ends the gesture and refits the crop. A captured history starts it. Later moves
     * apply the transform diff against the saved start state.
     */
    override fun onMotionEvent(event: PooledTouchEvent) {
        super.onMotionEvent(event)
        if (isEnabled) {
            val cropRect = transformSettings.cropRect

            if (event.isActionUp) {
                touching = false
                showState.fitCropRectToCanvas(cropRect, false)
            } else if (event.isHistoryCaptured()) {
                startCenterX = cropRect.centerX()
                startCenterY = cropRect.centerY()
                startRotation = transformSettings.totalRotation

                permanentRect.set(cropRect)

                touching = true

            } else if (touching) {

                val transDiffs = event.getTransformDiff()

                cropRect.set(permanentRect)
                // Inverse scale: spreading fingers to 2× halves the crop rect, which shows the
                // image enlarged.
                cropRect.scale(1f / transDiffs.scale)
                // Moves the centre to the start centre minus the drag, so dragging right by 50
                // shifts the crop 50 left.
                cropRect.offset(
                        startCenterX - transDiffs.xDiff - cropRect.centerX(),
                        startCenterY - transDiffs.yDiff - cropRect.centerY()
                )

                transformSettings.applyCropRect(cropRect)
                transformSettings.setFreeRotation(startRotation + transDiffs.angleDiff)

                transDiffs.recycle()

                showState.fitCropToSettings(false)
            }

            cropRect.recycle()
        }
    }

    /**
     * Stores the new rect and reloads the frame only after GL setup, but always requests a render.
     */
    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        if (isSetupDone)
            loadFrame()
        render()
    }

    companion object {
        /**
         * Both are black; the active colour's alpha is 0xCC instead of 0xFF, so the mask is
         * slightly translucent while touching.
         */
        private var activeColor = 0xCC000000.toInt()
        private var inactiveColor = 0xFF000000.toInt()
    }
}
