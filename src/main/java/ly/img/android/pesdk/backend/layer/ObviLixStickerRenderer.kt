/*
 * Renders an ObviLix text sticker layer. A background RenderTask lays out the layer's text with
 * TextRenderer and paints it into a GL canvas texture sized to the sprite's on-screen area.
 * onDrawLayer then draws that texture, and optionally an inverted overlay cut, through GL programs
 * using the sprite's translate, flip and rotate matrix. Touch events move, rotate and scale the
 * sprite by writing back into ObviLixLayerSettings, with snapping from RotationSnapGuide and
 * handles from HandleOverlay. The flags rendering, textureValid, needsRefresh and
 * lastRequestedArea are shared between the render thread and the drawing code, and glSetup must
 * run before any texture can be drawn.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLES20
import android.util.DisplayMetrics
import geometry.GlContextHolder
import geometry.Matrix2
import geometry.MultiRect
import ui.handle.CornerElement
import handle.HandleOverlay
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sqrt
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.canvas.GlScissor
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.opengl.programs.GlProgramStickerDraw
import ly.img.android.pesdk.utils.NumberUtils
import ly.img.android.pesdk.utils.PooledTouchEvent
import ly.img.android.pesdk.utils.ScaleContext
import ly.img.android.pesdk.utils.ScaleUtils
import ly.img.android.pesdk.utils.ThreadUtils
import state.LayerRenderer
import app.request.OperationRequest
import shader.GlProgramInvertCut
import app.rotation.RotationSnapGuide
import obvilix.ObviLix
import theme.UiColors
import typography.TextRenderer

/**
 * While attached to the UI, the renderer is registered as a change listener on its settings, so
 * onStateChangeEvent receives their events.
 */
open class ObviLixStickerRenderer(stateHandler: StateHandler, settings: ObviLixLayerSettings) :
    VideoSpriteLayer(stateHandler, settings), LayerRenderer {

    private val layerSettings: ObviLixLayerSettings
    private val threadName: String
    private val paint: Paint
    /**
     * Written by the render thread and read in onDrawLayer. It becomes true only after
     * drawToTexture finishes painting a canvas, and is set back to false on rebound or when the GL
     * texture reports it is not ready.
     */
    @Volatile
    private var textureValid = false
    private val baseScale: Float
    /**
     * Area of the last render that scheduleRender started. A value of -1 means no render is
     * recorded, which lets the next request pass the change threshold.
     */
    private var lastRequestedArea: Long
    /**
     * Pixel area the render task turns into the texture size; scheduleRender writes it just before
     * starting the task.
     */
    private var renderArea: Long
    private val maxRenderArea: Long
    /**
     * Display size in pixels, refreshed in updateSize; their product caps the render area.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Pixel size of the last texture, set by setSourceSize. Both are 0 until the first render,
     * which is why the rect helpers raise them to at least 1.
     */
    private var sourceWidth = 0
    private var sourceHeight = 0
    private val imageRect: Rect
    private val displayMetrics: DisplayMetrics
    /**
     * Set at gesture start when a handle was hit; while true, the primary pointer is pinned to
     * anchorX/anchorY.
     */
    private var eventFromSprite = false
    /**
     * True for a gesture that began on the corner handle; move events then change only fontScale.
     */
    private var draggingHandle = false
    private var anchorX = 0f
    private var anchorY = 0f
    /**
     * Sprite placement snapshot taken at gesture start; move events compute new values from it,
     * not from the current settings.
     */
    private val transformVector: ScaleContext
    /**
     * Working placement for the current move event, written back into the settings.
     */
    private val settingsVector: ScaleContext
    /**
     * Corner position and base width recorded when a corner-handle drag starts; scale diffs are
     * measured from it.
     */
    private val startVector: ScaleContext
    private val renderTask: RenderTask
    private val transformHandler: RotationSnapGuide
    private val uiOverlay: HandleOverlay
    /**
     * Truncated image ratio from setImageRect, 2 until then. It converts between fontScale and the
     * overlay scale in both directions.
     */
    private var aspectRatio: Float
    private val textRenderer: TextRenderer
    private val transformSettings: TransformSettings

    // Shader programs for rendering
    private lateinit var glClearScissor: GlScissor
    private lateinit var glLayerRect: GlLayerRect
    private lateinit var glInvertCutRect: GlLayerRect
    private lateinit var glTexture: GlCanvasTexture
    private lateinit var glProgramSticker: GlProgramStickerDraw
    private lateinit var glProgramInvertCut: GlProgramInvertCut

    init {
        layerSettings = settings
        // identityHashCode gives each instance its own task thread name.
        threadName = "StickerRenderer" + System.identityHashCode(this)
        paint = Paint()
        baseScale = 1.0f
        lastRequestedArea = -1L
        renderArea = -1L
        maxRenderArea = Long.MAX_VALUE
        imageRect = Rect()
        displayMetrics = getResources().displayMetrics
        transformVector = ScaleContext()
        settingsVector = ScaleContext()
        startVector = ScaleContext()
        renderTask = RenderTask()
        // The companion values are read here once, so reassigning those fields later does not
        // change this instance's snap guide.
        transformHandler = RotationSnapGuide(
            maxSize,
            touchThresholdY,
            touchThresholdX,
            touchThresholdRotation,
            touchThresholdScale,
            snapEnabled,
            flipEnabled,
            rotationAngles,
            stateHandler
        )
        uiOverlay = HandleOverlay(UiColors.primary)
        aspectRatio = 2.0f
        textRenderer = TextRenderer(stateHandler)
        transformSettings = settings.getSettings(TransformSettings::class.java)
        this.willDrawUi = true
    }

    /**
     * Called from setImageRect. Gives the sprite a default placement when the settings report it
     * invalid, then requests a redraw.
     */
    private fun updateSize() {
        paint.alpha = 255
        paint.isFilterBitmap = true
        paint.isAntiAlias = true
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
        if (!layerSettings.isPlacementValid) {
            applyTransformToSettings()
        }
        this.render()
    }

    /**
     * Starts a texture render for the given area, or skips it while a render runs, before glSetup,
     * or when the area barely changed.
     */
    protected fun scheduleRender(relatedToTransformation: Long, noAnimation: Boolean) {
        var area = relatedToTransformation
        // The area is clamped to at least 16384 pixels and at most the screen area. For example, a
        // 50x50 sprite (2500) is raised to 16384.
        if (area < 16384L) {
            area = 16384L
        }

        if (area > screenHeight * screenWidth) {
            area = (screenHeight * screenWidth).toLong()
        }

        // maxRenderArea is Long.MAX_VALUE, so only the two clamps above limit the area.
        val renderArea = Math.min(area, maxRenderArea)
        if (!rendering) {
            if (::glTexture.isInitialized) {
                // The border term (w+2)(h+2)-wh equals 2w+2h+4, which is 8196 for a 2048x2048
                // texture, so the 16384 floor wins. A new render starts only when the area moved
                // by at least this much or lastRequestedArea is -1.
                val min =
                    Math.max((glTexture.width + 2) * (glTexture.height + 2) - glTexture.width * glTexture.height, 16384)
                if (lastRequestedArea < 0L || Math.abs(renderArea - lastRequestedArea) >= min) {
                    rendering = true
                    this.renderArea = renderArea
                    lastRequestedArea = renderArea
                    // With noAnimation the task runs on the calling thread and the texture is done
                    // on return. Otherwise it starts on its own thread, and rendering stays true
                    // until finishRender.
                    if (noAnimation) {
                        renderTask.run()
                    } else {
                        renderTask.start()
                    }
                }
            }
        }
    }

    /**
     * Marks the text layout as outdated and renders the texture again right away.
     *
     * @return false if a render is already running and [noPreview] is false,
     * otherwise the result of [requestBitmapCache].
     */
    protected fun refresh(noPreview: Boolean = true): Boolean {
        // While a render runs and previews are allowed, only the pending flag is set and nothing
        // is scheduled.
        if (rendering && !noPreview) {
            refreshPending = true
            return false
        } else {
            // needsRefresh makes the task prepare the text layout again. Resetting
            // lastRequestedArea lets the request pass scheduleRender's threshold even when the
            // size is unchanged.
            needsRefresh = true
            lastRequestedArea = -1L
            return requestBitmapCache(true)
        }
    }

    /**
     * Set by refresh and cleared by the render task after it prepares the text; volatile because
     * the two sides run on different threads.
     */
    @Volatile
    private var needsRefresh = false

    @Volatile
    private var refreshPending = false

    /**
     * Schedules a render of the texture in the size the sprite currently has on screen.
     *
     * @return false if a render is already running or the image rect is empty, else true.
     */
    protected fun requestBitmapCache(asap: Boolean = false): Boolean {
        // An empty image rect means setImageRect has not supplied a size yet, so there is nothing
        // to measure.
        if (rendering || imageRect.width() <= 0 || imageRect.height() <= 0) {
            return false
        }
        // The sprite rect in UI screen space, margin included, sets the render area, so texture
        // resolution follows the on-screen size. true is returned even if scheduleRender then
        // skips because of its threshold.
        val transforms = obtainSpriteCenteredRect(this.imageToScreenUITransformation)
        scheduleRender(
            (transforms.width() * transforms.height()).roundToLong(),
            asap
        )
        transforms.recycle()
        return true
    }

    /**
     * True from the moment scheduleRender starts a task until finishRender, and blocks further
     * scheduling meanwhile.
     */
    @Volatile
    private var rendering = false

    /**
     * Called by the render task with the new texture size before the text is drawn into it.
     */
    private fun setSourceSize(
        width: Int,
        height: Int
    ) {
        sourceWidth = width
        sourceHeight = height
        val aspectRatio = textRenderer.getAspectRatio()
        // A tall layout (aspect below 1) with a fixed width is widened by 1/aspect. Example: width
        // 0.4 at aspect 0.5 becomes 0.8. The widening for the last aspect is taken back first, so
        // drawing the same layout again leaves the width as it is.
        if (layerSettings.isWidthFixed() && aspectRatio != layerSettings.getAspectRatio()) {
            layerSettings.setSpriteWidth(layerSettings.getSpriteWidth() * Math.min(layerSettings.getAspectRatio(), 1.0f) / Math.min(aspectRatio, 1.0f))
        }

        // Storing the new aspect makes the width check above a no-op on the next render of the
        // same layout.
        layerSettings.setAspectRatio(aspectRatio)
        this.render()
    }

    /**
     * Return the Rectangle of the sprite, grown by the font scale.
     *
     * @return a rectangle centered to the position where the pivots of the
     * sprite transformation are located.
     */
    protected fun obtainSpriteCenteredRect(transformation: Matrix2): MultiRect {
        val vector = obtainSpriteVector(transformation)
        // Source sizes are raised to 1 so a sprite that has not rendered yet still gets a defined
        // rect.
        val rect = MultiRect.generateCenteredRect(
            sourceWidth.toDouble().coerceAtLeast(1.0), sourceHeight.toDouble().coerceAtLeast(1.0),
            vector.baseSize.toDouble(), vector.baseSize.toDouble()
        )
        // Shifted so its centre sits at the origin; the sprite matrix later moves it to the sprite
        // position.
        rect.offset(-rect.centerX(), -rect.centerY())
        // The margin grows with the sprite: fontScale 0.1 at base size 500 adds a margin of 50.
        rect.addMargin((layerSettings.fontScale * vector.baseSize).toFloat())
        vector.recycle()
        return rect
    }

    fun onTransformSettingsChanged(transformSettings: TransformSettings) {
        // Only a mismatch between the image flip and the layer flip triggers a settings refresh.
        if (transformSettings.isHorizontalFlipped != layerSettings.isHorizontalFlipped) {
            layerSettings.refreshSettings()
        }
    }

    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)
        if (layerSettings.isUiVisible) {
            // Each pooled temporary is added to the holder, so the single h.recycle() returns them
            // all; none may be used after that call.
            val h = GlContextHolder.obtain()
            val snapGuide = transformHandler
            // The snap guide gets the unrotated bounds, the rotated bounds and the crop rect, all
            // in the same UI space.
            val bounds = obtainSpriteScreenBounds(false)
            h.recyclables.add(bounds)
            h.attach(bounds)
            val vector = obtainSpriteVector(this.imageToScreenUITransformation)
            h.recyclables.add(vector)
            h.attach(vector)
            val targetRect = obtainSpriteScreenBounds(true)
            h.recyclables.add(targetRect)
            h.attach(targetRect)
            snapGuide.draw(
                canvas,
                vector,
                bounds,
                targetRect,
                showState.transformCrop(this.imageToScreenUITransformation, MultiRect.obtainIn(h))
            )
            h.recycle()
            // Handles are synced with the current settings right before the overlay draws.
            updateUIElements()
            uiOverlay.draw(canvas)
        }
    }

    /**
     * Places the sprite at the centre of the transformed crop rect, unrotated, with a width of
     * 0.75 of the crop's shorter side. The values are set in screen space, and the converted x, y,
     * rotation and width go to the settings.
     */
    protected open fun applyTransformToSettings() {
        val h: GlContextHolder = GlContextHolder.obtain()
        val vector = obtainSpriteVector(this.imageToScreenUITransformation)
        h.recyclables.add(vector)
        h.attach(vector)
        val cropRect = this.showState.transformedCropRect
        h.recyclables.add(cropRect)
        h.attach(cropRect)
        // Example: an 800x600 crop gives a width of 450 at the crop centre.
        vector.set(
            cropRect.centerX(),
            cropRect.centerY(),
            min(cropRect.width(), cropRect.height()) * 0.75f,
            0f
        )
        layerSettings.setPosition(
            vector.x,
            vector.y,
            vector.rotation,
            vector.width
        )
        // If the image and layer flip states differ, the sprite position is reset after placement.
        if (transformSettings.isHorizontalFlipped != layerSettings.isHorizontalFlipped) {
            layerSettings.resetSpritePosition()
        }
        h.recycle()
    }

    /**
     * The same fitted rect as obtainSpriteCenteredRect but without the font-scale margin. It is
     * used as the draw shape, the hit-test area and the handle size.
     */
    protected fun obtainSpriteDestinationRect(transformation: Matrix2): MultiRect {
        val vector = obtainSpriteVector(transformation)
        val rect = MultiRect.generateCenteredRect(
            this.sourceWidth.toDouble().coerceAtLeast(1.0), this.sourceHeight.toDouble().coerceAtLeast(1.0),
            vector.baseSize.toDouble(), vector.baseSize.toDouble()
        )
        rect.offset(-rect.centerX(), -rect.centerY())
        vector.recycle()
        return rect
    }

    /**
     * Return a Matrix that matches the source image to the adjusted sprite transformation.
     */
    protected fun obtainSpriteMatrix(): Matrix2 {
        // A null transformation keeps the vector in image space. Callers append their own
        // transform: onDrawLayer concatenates the request's, and isInBitmap inverts the result.
        val vector = obtainSpriteVector(null)
        val matrix = Matrix2.obtain()
        matrix.postTranslate(vector.centerX, vector.centerY)
        // The flip comes before the rotation, so the mirror is taken along the sprite's own axis
        // rather than the rotated one.
        if (layerSettings.isHorizontalFlipped) {
            matrix.postScale(-1f, 1f, vector.centerX, vector.centerY)
        }
        matrix.postRotate(vector.rotation, vector.centerX, vector.centerY)
        vector.recycle()
        return matrix
    }

    /**
     * Return the Rectangle of the sprite in the same Matrix as the on-touch events.
     *
     * @param addRotation if true add the rotation of the sprite to the rectangle.
     * false returns an unrotated Rectangle which fits the
     * sticker width/height/scale ratio
     * @return a rotated or unrotated rectangle of the sprite centered to its pivot
     */
    protected fun obtainSpriteScreenBounds(addRotation: Boolean = true): MultiRect {
        // Unlike obtainSpriteMatrix, this uses the destination values, so the rect lands in UI
        // screen coordinates.
        val vector = obtainSpriteVector(this.imageToScreenUITransformation)
        val rect = MultiRect.generateCenteredRect(
            this.sourceWidth.toDouble().coerceAtLeast(1.0), this.sourceHeight.toDouble().coerceAtLeast(1.0),
            vector.destinationWidth.toDouble(), vector.destinationWidth.toDouble()
        )
        rect.offset(-rect.centerX(), -rect.centerY())
        val matrix = Matrix2.obtain()
        matrix.postTranslate(vector.destinationX, vector.destinationY)
        if (layerSettings.isHorizontalFlipped) {
            matrix.postScale(-1f, 1f, vector.destinationX, vector.destinationY)
        }
        // With addRotation false, the rect keeps the sprite's width and height ratio, without the
        // turn.
        if (addRotation) {
            matrix.postRotate(vector.destinationRotation, vector.destinationX, vector.destinationY)
        }
        matrix.mapRect(rect)
        matrix.recycle()
        vector.recycle()
        return rect
    }

    /**
     * Return a ScaleContext of the sprite transformation relative to a given transformation.
     *
     * @param matrix the relative parent transformation of the sprite, may be null.
     * @return A ScaleContext of the current sprite transformation.
     */
    protected fun obtainSpriteVector(matrix: Matrix2?): ScaleContext {
        // The vector comes from a pool; the caller owns it and must recycle it.
        val vector = ScaleContext.obtain()
        vector.setTransformation(matrix, imageRect.width(), imageRect.height())
        vector.setSource(
            layerSettings.getSpriteX(),
            layerSettings.getSpriteY(),
            layerSettings.getSpriteWidth(),
            layerSettings.getSpriteHeight(),
            layerSettings.getRotation()
        )
        return vector
    }

    override fun onDrawLayer(requestData: OperationRequest) {
        val holder = GlContextHolder.obtain()
        // Without a finished texture nothing is drawn and the layer is flagged incomplete. Only
        // non-preview requests start a render here.
        if (!textureValid) {
            if (!requestData.isPreviewMode()) {
                this.requestBitmapCache()
            }
            this.flagAsIncomplete()
        } else {
            val matrix = obtainSpriteMatrix()
            matrix.postConcat(requestData.getTransformation())
            val sourceRect = requestData.region
            val cropRect = this.transformSettings.getCropRectTransformed(requestData.getTransformation())
            holder.recyclables.add(cropRect)
            holder.attach(cropRect)
            // A margin of -1 is added to a fresh destination rect, and the result is the texture
            // rect of the inverted cut.
            val cropRectGrown = obtainSpriteDestinationRect(requestData.getTransformation()).addMargin(-1.0f)
            holder.recyclables.add(cropRectGrown)
            holder.attach(cropRectGrown)
            val spriteRect = obtainSpriteCenteredRect(requestData.getTransformation())
            holder.recyclables.add(spriteRect)
            holder.attach(spriteRect)

            val desRect = obtainSpriteDestinationRect(requestData.getTransformation())
            holder.recyclables.add(desRect)
            holder.attach(desRect)
            glLayerRect.setShape(desRect, matrix, requestData.region)
            glLayerRect.setTextureRect(desRect, matrix, cropRect)
            glInvertCutRect.setShape(spriteRect, matrix, requestData.region)
            glInvertCutRect.setTextureRect(spriteRect, null, cropRectGrown)
            // The crop is normalized to the region. For example, a 1000x800 region with a 600x400
            // crop centred at 500,400 gives left 0.5, top 0.5, width 0.6, height 0.5 and dr 1.25.
            val left = cropRect.centerX() / sourceRect.width()
            val top = cropRect.centerY() / sourceRect.height()
            val width = cropRect.width() / sourceRect.width()
            val height = cropRect.height() / sourceRect.height()
            val dr = sourceRect.width() / sourceRect.height()

            // Draw
            if (layerSettings.isOverlayEnabled) {
                // The scissor keeps the overlay fill inside the crop area; begin and end must pair
                // around the draw.
                glClearScissor.setScissor(cropRect, sourceRect).begin()
                val color = layerSettings.overlayColor
                glInvertCutRect.enable(glProgramInvertCut)
                // Color ints hold 0..255 channels while the program takes 0..1 floats, so
                // 0xFF0000FF gives (0, 0, 1, 1).
                glProgramInvertCut.setFillColor(
                    Color.red(color) / 255f,
                    Color.green(color) / 255f,
                    Color.blue(color) / 255f,
                    Color.alpha(color) / 255f
                )
                glInvertCutRect.draw()
                glInvertCutRect.disable()

                glClearScissor.end()
            }

            if (requestData.isPreviewMode()) {
                // In preview mode the texture follows the current destination size synchronously,
                // still subject to scheduleRender's threshold.
                val desRectLocal = obtainSpriteDestinationRect(requestData.getTransformation())
                scheduleRender(
                    (desRectLocal.width() * desRectLocal.height()).roundToLong(),
                    true
                )
                desRectLocal.recycle()
            }
            // A texture that is not ready clears textureValid, so the next call takes the first
            // branch and requests a new render.
            if (!glTexture.isReady()) {
                this.flagAsIncomplete()
                textureValid = false
            } else {
                glLayerRect.enable(glProgramSticker)

                glProgramSticker.setTexture(glTexture)
                glProgramSticker.setColorMatrix(layerSettings.getColorFilter())
                glProgramSticker.setBackgroundColor(OVERLAY_COLOR)
                glProgramSticker.setAspectRatio(dr)
                glProgramSticker.setCrop(left, top, width, height)
                glLayerRect.draw()
                glLayerRect.disable()
            }
        }
        holder.recycle()

        // Final renders ask for a texture at the current size after drawing; the request returns
        // early while a render runs.
        if (!requestData.isPreviewMode()) {
            this.requestBitmapCache()
        }
    }

    /**
     * Copies the sprite's centre, rotation, overlay state and size into the handle overlay.
     * onDrawUI and onMotionEvent call it, so hit tests use fresh handle positions.
     */
    private fun updateUIElements() {
        val vector = ScaleContext.obtain()
        vector.setTransformation(
            this.imageToScreenUITransformation,
            imageRect.width(),
            imageRect.height()
        )
        vector.setSource(
            layerSettings.getSpriteX(),
            layerSettings.getSpriteY(),
            layerSettings.getSpriteWidth(),
            layerSettings.getSpriteHeight(),
            layerSettings.getRotation()
        )
        uiOverlay.setTransform(this.imageToScreenUITransformation)
        uiOverlay.setCenter(vector.centerX, vector.centerY)
        uiOverlay.setRotation(vector.rotation)
        uiOverlay.setOverlayEnabled(layerSettings.isOverlayEnabled)
        // The overlay scale is fontScale divided by aspectRatio, and onMotionEvent multiplies by
        // aspectRatio when writing fontScale back. For example, fontScale 0.6 at ratio 2 gives
        // 0.3.
        uiOverlay.setScale(layerSettings.fontScale.toFloat() / aspectRatio)

        if (layerSettings.isOverlayEnabled) {
            uiOverlay.setOverlayColor(layerSettings.overlayColor)
        } else {
            uiOverlay.clearOverlayColor()
        }

        val bounds = obtainSpriteDestinationRect(this.imageToScreenUITransformation)
        uiOverlay.setSize(bounds.width(), bounds.height())
        bounds.recycle()
        vector.recycle()
    }

    override fun doRespondOnClick(event: PooledTouchEvent): Boolean {
        return this.isInBitmap(event)
    }

    /**
     * Must run on the GL thread before onDrawLayer, because the lateinit GL fields are created
     * here. The 1x1 texture is a placeholder that the render task resizes.
     */
    override fun glSetup(): Boolean {
        glLayerRect = GlLayerRect()
        glInvertCutRect = GlLayerRect()
        glTexture = GlCanvasTexture(1, 1)
        glTexture.setFiltering(GLES20.GL_LINEAR)

        glProgramSticker = GlProgramStickerDraw()
        glProgramSticker.setBlending(true)

        glProgramInvertCut = GlProgramInvertCut()

        glClearScissor = GlScissor()

        // refresh(true) renders synchronously, so setup reports whether the first texture request
        // could be made.
        return this.refresh(true)
    }

    /**
     * Checks if a point in the view is inside the Sticker.
     */
    protected fun isInBitmap(event: PooledTouchEvent): Boolean {
        // The touch point is mapped by the inverse sprite matrix into the sprite's unrotated
        // frame, then tested against the destination rect grown by 10 density units.
        val bounds = obtainSpriteDestinationRect(this.imageToScreenUITransformation)
        bounds.addMargin(uiDensity * 10)
        val btPoint = event.getPointAt(0)
        val matrix = obtainSpriteMatrix().createInverted()
        matrix.mapPoints(btPoint)
        matrix.recycle()
        val result = bounds.contains(btPoint.get(0), btPoint.get(1))
        bounds.recycle()
        return result
    }

    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)

        // Integer division, so the ratio is truncated: 1920x1080 gives 3840/1080 = 3, and a square
        // gives 2. A rect with zero width or height keeps the previous ratio.
        if (imageRect.width() > 0 && imageRect.height() > 0) {
            var wr =
                max(imageRect.width(), imageRect.height()) * 2 / min(
                    imageRect.width(), imageRect.height()
                )

            aspectRatio = wr.toFloat()
        }

        // updateSize may place the sprite, so it runs after the rect and ratio are updated.
        this.updateSize()
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    /**
     * Clears the render state so the next draw requests a fresh texture. textureValid false routes
     * onDrawLayer to a request, rendering false lets one start, and -1 bypasses the threshold.
     */
    override fun onRebound() {
        super.onRebound()
        textureValid = false
        rendering = false
        lastRequestedArea = -1L

        this.render()
    }

    override fun onMotionEvent(event: PooledTouchEvent) {
        val h: GlContextHolder = GlContextHolder.obtain()
        val translate = false
        if (this.isMovable) {
            updateUIElements()
            // All three vectors share the current UI transformation, so their destination values
            // are screen coordinates.
            transformVector.setTransformation(
                this.imageToScreenUITransformation,
                imageRect.width(),
                imageRect.height()
            )
            settingsVector.setTransformation(
                this.imageToScreenUITransformation,
                imageRect.width(),
                imageRect.height()
            )
            startVector.setTransformation(
                this.imageToScreenUITransformation,
                imageRect.width(),
                imageRect.height()
            )

            val areaBounds = obtainSpriteScreenBounds(false)
            h.recyclables.add(areaBounds)
            h.attach(areaBounds)
            val cropTransformed =
                this.showState.transformCrop(this.imageToScreenUITransformation, MultiRect.obtainIn(h))
            // isHistoryCaptured marks the start of a gesture: the settings are snapshotted, and
            // the touched handle decides the mode.
            if (event.isHistoryCaptured) {
                transformVector.setSource(
                    layerSettings.getSpriteX(),
                    layerSettings.getSpriteY(),
                    layerSettings.getSpriteWidth(),
                    layerSettings.getSpriteHeight(),
                    layerSettings.getRotation()
                )
                val touchedHandle = uiOverlay.findHit(event.getPrimary().getPointAt(0))

                // A hit on the corner-type handle starts a scale drag measured from that corner.
                if (touchedHandle != null && touchedHandle.type == HandleOverlay.cornerType.id()) {
                    draggingHandle = true
                    eventFromSprite = true
                    val corner = uiOverlay.scaleContext
                    corner.x = touchedHandle.x().toDouble()
                    corner.y = touchedHandle.y().toDouble()
                    startVector.setPosition(corner.destinationX, corner.destinationY)
                    corner.recycle()
                    startVector.width = layerSettings.minScale / aspectRatio
                    // destinationWidth now holds the corner-based value plus the sprite width.
                    // newScale subtracts that width again, so only the handle's share changes
                    // fontScale.
                    startVector.destinationWidth = startVector.destinationWidth + transformVector.destinationWidth
                } else {
                    draggingHandle = false
                    // Any other CornerElement hit pins the gesture to the sprite centre without
                    // scale dragging.
                    eventFromSprite = touchedHandle is CornerElement
                }

                if (eventFromSprite) {
                    anchorX = transformVector.destinationX
                    anchorY = transformVector.destinationY
                    // Overriding the primary point makes rotation and scale pivot around the
                    // sprite centre.
                    event.getPrimary().setOverridePoint(anchorX, anchorY)
                }

                val transformDiff = event.getPrimary().getTransformDiff()
                h.recyclables.add(transformDiff)
                h.attach(transformDiff)
                val distance = transformDiff.previousDistance

                // The snap guide previews snapped position and rotation for the starting
                // placement.
                transformVector.set(
                    transformHandler.previewX(
                        transformVector.destinationX,
                        cropTransformed,
                        areaBounds
                    ),
                    transformHandler.previewY(
                        transformVector.destinationY,
                        cropTransformed,
                        areaBounds
                    ),
                    rotation = transformHandler.previewRotation(transformVector.destinationRotation, distance)
                )
                // The guide is reset after the preview, so snapping state starts fresh for the
                // move events.
                transformHandler.reset()
            } else if (!event.isActionUp) {
                if (eventFromSprite) {
                    event.getPrimary().setOverridePoint(anchorX, anchorY)
                }
                if (draggingHandle) {
                    val activeDiff = event.getPrimary().getTransformDiff()

                    val newScale = startVector.destinationWidth +
                            ScaleUtils.getScaleDiff(activeDiff, startVector.destinationX, startVector.destinationY)

                    // coerceAtLeast(0) keeps fontScale from going negative when the handle is
                    // dragged past its start.
                    settingsVector.destinationWidth = (newScale - transformVector.destinationWidth).coerceAtLeast(0f)

                    // Example: a settings width of 0.3 at aspectRatio 2 stores fontScale 0.6.
                    layerSettings.setFontScale(settingsVector.width * aspectRatio)
                    activeDiff.recycle()
                } else {
                    // Each move event starts again from the gesture-start snapshot in
                    // transformVector, then applies the pointer diff.
                    settingsVector.set(
                        transformVector.destinationX,
                        transformVector.destinationY,
                        transformVector.destinationWidth,
                        transformVector.destinationRotation
                    )
                    val activeDiff = event.getPrimary().getTransformDiff()
                    h.recyclables.add(activeDiff)
                    h.attach(activeDiff)

                    settingsVector.translate(activeDiff.xDiff, activeDiff.yDiff)
                    settingsVector.destinationWidth = settingsVector.destinationWidth * activeDiff.scale
                    settingsVector.destinationRotation =
                        transformHandler.snapRotation(
                            settingsVector.destinationRotation + activeDiff.angleDiff,
                            activeDiff.previousDistance,
                            event.pointerCount > 1 || eventFromSprite || translate
                        )
                    settingsVector.setPosition(
                        transformHandler.snapX(
                            settingsVector.destinationX,
                            cropTransformed,
                            areaBounds
                        ),
                        transformHandler.snapY(
                            settingsVector.destinationY,
                            cropTransformed,
                            areaBounds
                        )
                    )
                    // After snapping, the centre is clamped into the crop rect, so the sprite
                    // centre cannot leave the visible image.
                    settingsVector.setPosition(
                        NumberUtils.clamp(
                            settingsVector.destinationX,
                            cropTransformed.minX,
                            cropTransformed.maxX
                        ),
                        NumberUtils.clamp(
                            settingsVector.destinationY,
                            cropTransformed.minY,
                            cropTransformed.maxY
                        )
                    )
                    // The x, y, rotation and width converted back from screen space are written to
                    // the settings.
                    layerSettings.setPosition(
                        settingsVector.x,
                        settingsVector.y,
                        settingsVector.rotation,
                        settingsVector.width
                    )

                    // true when the sticker is near to a snapping point
                    if (transformHandler.hasOffset()) {
                        // add the offset position for a preview of snapping.
                        transformVector.translate(
                            transformHandler.getOffsetX(),
                            transformHandler.getOffsetY()
                        )
                    }
                }
            } else {
                // Lifting the finger clears any snapping state.
                transformHandler.reset()
            }
        }

        h.recycle()

        // Every motion event ends in a redraw, even when the layer is not movable.
        this.render()
    }

    override fun onActivated() {
        super.onActivated()
        this.render()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        this.render()
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        // Paired with the removal in onDetachedFromUI, so events stop after detaching.
        layerSettings.addChangeListener(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        layerSettings.removeCallback(this)
    }

    override fun onStateChangeEvent(eventName: String) {
        when (eventName) {
            "ObviLixLayerSettings.STATE_REVERTED" -> {
                // A revert changes both content and placement, so the texture is refreshed and the
                // layer redrawn.
                this.refresh()
                this.render()
            }

            "ObviLixLayerSettings.CONFIG", "ObviLixLayerSettings.COLOR",
            "ObviLixLayerSettings.INVERT", "ObviLixLayerSettings.SEED", "ObviLixLayerSettings.TEXT" -> this.refresh()

            "ObviLixLayerSettings.SpriteLayer.PLACEMENT_INVALID", "ObviLixLayerSettings.SpriteLayer.POSITION", "ObviLixLayerSettings.SpriteLayer.COLOR_FILTER", "ObviLixLayerSettings.PADDING" -> this.render()

            "ObviLixLayerSettings.EDIT_MODE" -> this.render()
        }
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    /**
     * Renders the texture off the UI thread: it snapshots the text and ObviLix data from the
     * settings, then sizes and paints the texture.
     */
    private inner class RenderTask() : ThreadUtils.Task(threadName) {
        private val renderLock = ReentrantLock()
        private lateinit var text: String
        private lateinit var obviLix: ObviLix

        /**
         * Both the synchronized run and renderLock keep two runs from painting the texture at
         * once.
         */
        @Synchronized
        override fun run() {
            renderLock.lock()
            try {
                text = layerSettings.getText()
                obviLix = layerSettings.getObviLix()
                drawToTexture()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                finishRender()
            }
            renderLock.unlock()
        }

        private fun drawToTexture() {
            // With baseScale 1 the size is the render area rounded to a whole number.
            val size = Math.rint((renderArea * baseScale).toDouble()).toFloat().toDouble()
            // The layout is prepared only when a refresh was requested or the renderer has no
            // layout yet; otherwise only the size changes.
            if (needsRefresh || !textRenderer.isReady()) {
                textRenderer.prepare(
                    obviLix,
                    text,
                    layerSettings.getFontSize()
                )
                needsRefresh = false
            }

            val aspect = textRenderer.getAspectRatio()

            // Width and height keep the text aspect while their product matches the area: area
            // 120000 at aspect 3 gives width 600 and height 200.
            var width = sqrt(size * aspect).roundToInt().coerceAtLeast(1)
            var height = (width / aspect).roundToInt()

            // Each side is capped at 2048 while keeping the aspect; area 20,000,000 at aspect 4
            // gives 8944, which is cut to 2048 by 512.
            if (width > 2048) {
                width = 2048
                height = (width / aspect).roundToInt()
            }
            if (height > 2048) {
                height = 2048
                width = (height * aspect).roundToInt()
            }

            // A very wide aspect can round the height to 0, for example width 2048 at aspect 5000,
            // and then no texture is drawn.
            if (width < 1 || height < 1) {
                flagAsIncomplete()
                return
            }

            glTexture.setSize(width, height)
            val canvas = glTexture.getCanvas()
            if (canvas != null) {
                try {
                    // The canvas is cleared fully transparent, since the same texture is reused
                    // across renders.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    setSourceSize(width, height)
                    textRenderer.draw(
                        canvas,
                        width,
                        layerSettings.overlayColor,
                        layerSettings.isOverlayEnabled
                    )
                } finally {
                    // The canvas is released in finally, so the texture is handed back even if
                    // text drawing throws.
                    glTexture.release()
                }
            }

            // Without a canvas, textureValid keeps its previous value and the layer is flagged
            // incomplete.
            if (canvas == null) {
                flagAsIncomplete()
                return
            }
            textureValid = true
        }

        /**
         * Clears rendering before requesting a redraw, so the next draw can schedule again.
         */
        fun finishRender() {
            rendering = false
            this@ObviLixStickerRenderer.render()
        }
    }

    companion object {
        /**
         * Settings for the snap guide of new instances; they are read in the constructor.
         */
        var flipEnabled: Boolean = true
        var snapEnabled: Boolean = true
        @JvmField
        var rotationSnapAngles: FloatArray = floatArrayOf(0f, 90f, 180f, 270f, 360f)

        private var FINE_ROTATION_ANGLES: FloatArray = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        @JvmField
        var OVERLAY_COLOR: FloatArray = floatArrayOf(24 / 255f, 24 / 255f, 24 / 255f, 1f)
        /**
         * Default rotation snap steps of 45 degrees, passed to the snap guide.
         */
        var rotationAngles: FloatArray = FINE_ROTATION_ANGLES

        @JvmField
        var minSize: Float = 5f
        @JvmField
        var maxSize: Float = 10f

        /**
         * Thresholds passed to the snap guide for the Y, X, rotation and scale checks.
         */
        var touchThresholdX: Float = 0.05f
        var touchThresholdY: Float = 0.05f
        var touchThresholdRotation: Float = 0.05f
        var touchThresholdScale: Float = 0.05f
    }
}
