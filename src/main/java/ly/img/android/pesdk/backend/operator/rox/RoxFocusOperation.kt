/*
 * Renders a focus blur on the GPU. Unless the focus mode is NO_FOCUS, doOperation copies the image
 * rect into cropRegion and calls renderSourceMipMap, which draws the requested source region into
 * a stack of padded textures, each level half the size of the one before. It then hands off to one
 * of four apply* methods chosen by the mode. Each apply* method configures its blur program and
 * draws every level of the source mip map through it into a second mip map with the same layout.
 * It then draws that second map into frameBufferTexture, which doOperation returns. The two
 * BlurMipMap instances, frameBufferTexture, cropRegion and points are shared across calls and
 * rewritten each time, so renderSourceMipMap must run before any apply* method reads the source
 * map's radius, levels, size and level count.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import app.request.OperationRequest
import app.request.Request
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.utils.ScaleContext
import delegates.PropertyDelegate
import geometry.Matrix2
import geometry.MultiRect
import programs.GaussianBlurProgram
import programs.LinearBlurProgram
import programs.MirroredBlurProgram
import programs.RadialBlurProgram
import textures.BlurMipMap
import textures.ChunkTexture
import textures.GlTexture
import kotlin.math.ceil
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min

/**
 * Keeps one program per focus mode, two mip maps and one output texture as members, so each
 * request reuses them and the texture handed out by one call is redrawn by the next.
 */
open class RoxFocusOperation : RoxGlOperation() {
    /**
     * Reported through estimatedMemoryConsumptionFactor and read nowhere else in this class.
     */
    private val memoryFactor = 2.0f

    /**
     * Each apply* method uses only its own program; the values it sets before its level loop stay
     * on the program for every draw of that call, including the final pass.
     */
    private val radialBlurProgram by PropertyDelegate { RadialBlurProgram() }
    private val linearBlurProgram by PropertyDelegate { LinearBlurProgram() }
    private val mirroredBlurProgram by PropertyDelegate { MirroredBlurProgram() }
    private val gaussianBlurProgram by PropertyDelegate { GaussianBlurProgram() }
    /**
     * Holds the padded, downscaled copies of the source region that renderSourceMipMap draws;
     * every apply* method reads it as the input of its first pass.
     */
    private val sourceVirtualMipMapTexture by PropertyDelegate { BlurMipMap() }
    /**
     * Target of the first pass in each apply* method; it gets the source map's radius, levels and
     * size, and it is the input of the final pass into frameBufferTexture.
     */
    private val preStepVirtualMipMapTexture by PropertyDelegate { BlurMipMap() }
    /**
     * Output texture returned by doOperation; renderSourceMipMap sizes it to the request, and the
     * last pass of each apply* method draws into it with linear filtering.
     */
    private val frameBufferTexture by PropertyDelegate {
        GlTexture().apply {
            setFilter(GLES20.GL_LINEAR)
        }
    }

    /**
     * These state models come from stateHandler on first access, not when the operation is built.
     */
    private val showState: EditorShowState by lazy {
        stateHandler.getStateModel(EditorShowState::class.java)
    }
    private val focusSettings: FocusSettings by lazy {
        stateHandler.getStateModel(FocusSettings::class.java)
    }
    private val transformSettings: TransformSettings by lazy {
        stateHandler.getStateModel(TransformSettings::class.java)
    }

    /**
     * Scratch start and end point laid out as x0, y0, x1, y1 for the linear and mirrored
     * gradients; Matrix2.mapPoints rotates the values in place.
     */
    private val points = floatArrayOf(0f, 0f, 0f, 0f)
    /**
     * Taken from the pool once and reset from the image rect at the start of every blurred
     * doOperation; both blur radii and every setRegion call in the apply* methods read it.
     */
    private val cropRegion: MultiRect = MultiRect.obtain()

    /**
     * Fills sourceVirtualMipMapTexture for this request. Level n holds the source at 1/2^n of the
     * request size, plus a padding of the level's blur radius on each side. Each level's size and
     * padding are recorded in levelData, the unused slots are filled, and frameBufferTexture is
     * sized to the request. Returns the same mip map instance it filled.
     */
    private fun renderSourceMipMap(request: OperationRequest): BlurMipMap {
        // Copy of the incoming request; each level narrows and rescales it, and it goes back to
        // the pool after the level loop.
        val sourceRequest = Request.obtain(request)
        // Blur reach in request pixels: a twentieth of the shorter crop side, divided by
        // effectiveScale; e.g. a 2000x1500 crop at scale 1 gives 1500 / 20 = 75.
        val radius = Math.min(cropRegion.width(), cropRegion.height()) / request.effectiveScale / 20
        var stepSize = 5
        // Number of halvings that bring the radius down to the 5 px step: 75 / 5 = 15, log2 15 ≈
        // 3.9, and ceil gives 4; a radius of 5 or less gives zero or fewer.
        var levels = ceil(log2(radius / 5)).toInt()

        val virtualMipMap = sourceVirtualMipMapTexture.apply {
            scaleX = 1f
            scaleY = 1f
        }

        // Preview renders use a single level and a step size of 0, so every blur radius and
        // padding computed below comes out as 0 in preview.
        if (request.isPreviewMode()) {
            levels = 1
        }
        if (request.isPreviewMode()) {
            stepSize = 0
        }

        // The apply* methods copy radius and levels from here into the pre-step map, so these two
        // values must be final before this method returns.
        virtualMipMap.radius = stepSize
        virtualMipMap.levels = levels

        // Longest request edge plus the widest overdraw, 2^levels * stepSize, measured in halves
        // of ChunkTexture.maxSize and never below 1.
        val minEdgeLength = max(1.0, ((1 shl levels) * stepSize + max(request.width, request.height)) / (ChunkTexture.maxSize / 2.0))
        // ceil(log2(x)) + 1 turns that length into a capacity. An edge up to half of maxSize gives
        // 1, up to maxSize gives 2, and up to twice maxSize gives 3. The result is capped at 8,
        // the number of levelData slots filled below.
        val maxCapacity = ceil(log2(minEdgeLength)).toInt() + 1
        virtualMipMap.capacity = min(8, maxCapacity)

        virtualMipMap.width = request.width
        virtualMipMap.height = request.height

        // True when the map stores fewer levels than levels asks for; the last stored level then
        // stands in for the missing ones with a larger radius.
        val needsAdditionalLevel = levels > virtualMipMap.levelCount
        // Region units per request pixel; multiplying a pass's pixel margins by these turns them
        // into margins in region units.
        virtualMipMap.scaleX = request.region.width() / request.width
        virtualMipMap.scaleY = request.region.height() / request.height

        // DRAW MIP MAP
        for (level in 0 until virtualMipMap.levelCount) {
            // Downscale factor of the level: 1, 2, 4 and so on.
            val step = 1 shl level
            val isAdditionalLevel = needsAdditionalLevel && level == virtualMipMap.levelCount - 1
            val blurRadius = if (isAdditionalLevel) (1 shl (levels - level)) * stepSize else stepSize
            val padding = blurRadius * 2
            // Padded level size: a 1000x800 request at level 1 with radius 5 gives 10 + 500 by 10
            // + 400, i.e. 510x410; max keeps each side at least 1 even at deep levels.
            val width = max(1, (padding + request.width / step))
            // levelData stores four ints per level at index 4 * level: width, height, blur radius
            // and padding, in that order.
            val height = max(1, (padding + request.height / step))

            // Size
            virtualMipMap.levelData()[4 * level + 0] = width
            virtualMipMap.levelData()[4 * level + 1] = height

            // Padding
            virtualMipMap.levelData()[4 * level + 2] = blurRadius
            virtualMipMap.levelData()[4 * level + 3] = padding

            virtualMipMap.textures()[level].let { tex ->

                when {
                    virtualMipMap.levelCount == 1 -> {
                        tex.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    }
                    isAdditionalLevel -> {
                        tex.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    }
                    else -> {
                        tex.setFilter(GLES20.GL_LINEAR)
                    }
                }

                // Same texture object as tex; it is resized to the padded level size before it is
                // activated for drawing.
                val texture = virtualMipMap.textures()[level]
                texture.setSize(width, height)

                // An exception in a pass is printed and the loop moves on to the next level;
                // finally deactivates the level texture whether or not the pass succeeded.
                try {
                    texture.activate(true, 0)

                    BlurMipMap.BlurPassParams.obtain().let {
                        it.width = width
                        it.height = height

                        // pixelPadding, also create overdraw by the radius
                        val absPX = blurRadius * step

                        // Padding in full-resolution request pixels: a radius of 5 at level 2,
                        // where step is 4, gives 20 on every side.
                        it.paddingLeft = absPX
                        it.paddingTop = absPX
                        it.paddingRight = absPX
                        it.paddingBottom = absPX

                        it.step = step

                        // Padding as a fraction of the level texture, e.g. 5 / 510 ≈ 0.0098 across
                        // a 510-pixel-wide level.
                        val relY = blurRadius / height.toFloat()
                        val relX = blurRadius / width.toFloat()

                        it.firstY = relY
                        it.firstX = relX
                        it.secondX = relX
                        it.secondY = relY


                        // Starts from the request region and grows it by the pass's texture
                        // margins, scaled into region units, so the drawn source also covers the
                        // pixels the blur reaches past the edges.
                        val drawRegion = it.region.also { rect ->
                            rect.set(request.region)
                            rect.addMargin(
                                    it.texLeft() * virtualMipMap.scaleX,
                                    it.texTop() * virtualMipMap.scaleY,
                                    it.texRight() * virtualMipMap.scaleX,
                                    it.texBottom() * virtualMipMap.scaleY
                            )
                        }

                        // Draw the scene
                        val requestRegion = sourceRequest.applyRegion(drawRegion).applyScale(it.scale)

                        // Renders the source for the enlarged region at this pass's scale. The
                        // returned texture is attached to the mip map's frame buffer while the
                        // canvas renders, and the binding is undone right after.
                        val texTarget = requestSourceAsTexture(requestRegion)

                        val canvas = virtualMipMap.canvas()
                        val frameBufferFilter = virtualMipMap.frameBuffer()

                        canvas.bindFrameBuffer(frameBufferFilter)
                        frameBufferFilter.attachTexture(texTarget)

                        canvas.render()
                        canvas.unbind()

                        it.recycle()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    texture.deactivate()
                }

            }
        }

        // FILL LAST LEVEL
        for (level in virtualMipMap.levelCount until 8) {
            // Slots after the last real level copy its four values; e.g. with 3 levels, slots 3 to
            // 7 repeat slot 2, so all eight slots hold real sizes and paddings.
            virtualMipMap.levelData()[4 * level + 0] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 0]
            virtualMipMap.levelData()[4 * level + 1] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 1]

            // Padding
            virtualMipMap.levelData()[4 * level + 2] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 2]
            virtualMipMap.levelData()[4 * level + 3] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 3]
        }
        // All per-level requests were derived from this copy, so it goes back to the pool only
        // after the loop.
        sourceRequest.recycle()

        // The output matches the unpadded request size, not any padded level.
        frameBufferTexture.setSize(virtualMipMap.width, virtualMipMap.height)

        return virtualMipMap
    }

    /**
     * Gaussian mode in two passes. First each source level is drawn through the gaussian program
     * into the same level of preStepVirtualMipMapTexture. Then the whole pre-step map is drawn
     * into frameBufferTexture. It relies on renderSourceMipMap having run for the current request,
     * because it reads the source map's radius, levels, size and level count.
     */
    protected fun applyGaussianBlur(radius: Float, regionRect: MultiRect) {
        val sourceMipMap = sourceVirtualMipMapTexture

        // The program samples one texture per source level, so its source count follows
        // levelCount.
        gaussianBlurProgram.setTextureSource(type = BlurMipMap.SourceType.TEXTURE_CHOICE, count = sourceMipMap.levelCount)
        gaussianBlurProgram.apply {
            // reset runs before the setters, and the values set here serve every draw below, both
            // in the level loop and in the final pass.
            reset()
            setRegion(regionRect, cropRegion, sourceMipMap.width, sourceMipMap.height)
            setSize(sourceMipMap.width, sourceMipMap.height)
            setRadius(radius)
        }

        val mipRadius = sourceMipMap.radius
        val mipLevels = sourceMipMap.levels

        // Uses the same radius, levels and size as the source map, and the same capacity formula,
        // so both maps end up with the same capacity.
        val virtualMipMap = preStepVirtualMipMapTexture.apply {
            this.radius = mipRadius
            this.levels = mipLevels

            val minEdgeLength = max(1.0, ((1 shl mipLevels) * mipRadius + max(sourceMipMap.width, sourceMipMap.height)) / (ChunkTexture.maxSize / 2.0))
            val maxCapacity = ceil(log2(minEdgeLength)).toInt() + 1
            capacity = min(8, maxCapacity)

            width = sourceMipMap.width
            height = sourceMipMap.height
        }

        val needsAdditionalLevel = mipLevels > virtualMipMap.levelCount

        for (level in 0 until virtualMipMap.levelCount) {
            val step = 1 shl level
            val isAdditionalLevel = needsAdditionalLevel && level == virtualMipMap.levelCount - 1
            // Radius, padding and size per level follow renderSourceMipMap, applied to the source
            // map's width and height, so both maps have matching level layouts.
            val blurRadius = if (isAdditionalLevel) (1 shl (mipLevels - level)) * mipRadius else mipRadius
            val padding = blurRadius * 2
            val width = max(1, (padding + sourceMipMap.width / step))
            val height = max(1, (padding + sourceMipMap.height / step))

            // Size
            virtualMipMap.levelData()[4 * level + 0] = width
            virtualMipMap.levelData()[4 * level + 1] = height

            // Padding
            virtualMipMap.levelData()[4 * level + 2] = blurRadius
            virtualMipMap.levelData()[4 * level + 3] = padding


            virtualMipMap.textures()[level].let { tex ->

                when {
                    virtualMipMap.levelCount == 1 -> {
                        tex.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    }
                    isAdditionalLevel -> {
                        tex.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    }
                    else -> {
                        tex.setFilter(GLES20.GL_LINEAR)
                    }
                }

                val texture = virtualMipMap.textures()[level]
                texture.setSize(width, height)

                try {
                    texture.activate(true, 0)

                    BlurMipMap.BlurPassParams.obtain().let {
                        it.width = width
                        it.height = height

                        // pixelPadding, also create overdraw by the radius
                        val absPX = blurRadius * step
                        it.paddingLeft = absPX
                        it.paddingTop = absPX
                        it.paddingRight = absPX
                        it.paddingBottom = absPX

                        it.step = step

                        val relY = blurRadius / height.toFloat()
                        val relX = blurRadius / width.toFloat()

                        it.firstY = relY
                        it.firstX = relX
                        it.secondX = relX
                        it.secondY = relY

                        // First pass: the program reads every source level and writes this level,
                        // limited to the pass's texture region, with center (0.5, 0.5).
                        gaussianBlurProgram.apply {
                            setTextureRegion(it.left(), it.top(), it.right(), it.bottom())

                            setCenter(0.5f, 0.5f)

                            setMipMap(sourceVirtualMipMapTexture)

                            draw()
                        }

                        it.recycle()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    texture.deactivate()
                }
            }
        }

        // FILL LAST LEVEL
        for (level in virtualMipMap.levelCount until 8) {
            // Fills the unused slots of the pre-step map the same way, because the final pass
            // reads its levelData.
            virtualMipMap.levelData()[4 * level + 0] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 0]
            virtualMipMap.levelData()[4 * level + 1] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 1]

            // Padding
            virtualMipMap.levelData()[4 * level + 2] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 2]
            virtualMipMap.levelData()[4 * level + 3] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 3]
        }

        // Final pass: the pre-step map is drawn into the output with a zero texture region and
        // center (-0.5, 0.5); the output's size was set in renderSourceMipMap.
        frameBufferTexture.let {
            try {
                it.activate(true, 0)

                gaussianBlurProgram.apply {
                    setTextureRegion(0f, 0f, 0f, 0f)

                    setMipMap(preStepVirtualMipMapTexture)

                    setCenter(-0.5f, 0.5f)

                    draw()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                it.deactivate()
            }
        }
    }

    /**
     * Returns the source unchanged for NO_FOCUS. Otherwise it renders the source mip map, builds a
     * ScaleContext and runs the blur for the mode. Every blurred call returns the same
     * frameBufferTexture instance, so a caller holding the result sees it change on the next call.
     */
    override fun doOperation(requested: OperationRequest): ChunkTexture {
        val type = focusSettings.focusMode

        if (type == FocusSettings.MODE.NO_FOCUS) {
            // NO_FOCUS touches none of the shared textures; the source is fetched with a copy of
            // the request, which is recycled right after.
            val sourceRequest = Request.obtain(requested)
            val texture = requestSourceAsTexture(sourceRequest)
            sourceRequest.recycle()
            return texture
        }

        // cropRegion must be set before the mip map and the blur calls below, because the radius
        // of the mip map and their setRegion calls read it.
        cropRegion.set(showState.getImageRect())
        renderSourceMipMap(requested)
        // Taken from the pool here and recycled only after the blur method has read its
        // destination values.
        val scaleContext = ScaleContext.obtain()
        // The `also` returns the transformation, so recycle() frees the transformation, not
        // scaleContext. scaleContext keeps only the values setTransformation() copied from it.
        transformSettings.transformation.also {
            scaleContext.setTransformation(it, cropRegion.width().toInt(), cropRegion.height().toInt())
        }.recycle()
        // The inner and outer radii go in the width and height positions, which is why the apply*
        // methods read destinationWidth as the inner radius and destinationHeight as the outer
        // one.
        scaleContext.setSource(
                focusSettings.focusX,
                focusSettings.focusY,
                focusSettings.ScaledInnerRadius,
                focusSettings.ScaledOuterRadius,
                focusSettings.focusAngle
        )

        // Blur strength for the programs: intensity times a twentieth of the shorter crop side,
        // plus 1, and not divided by effectiveScale. E.g. a 2000x1500 crop at intensity 0.5 gives
        // 0.5 * 75 + 1 = 38.5.
        val radius = Math.min(cropRegion.width(), cropRegion.height()) / 20
        val blurRadius = focusSettings.intensity * radius + 1

        when (type) {
            FocusSettings.MODE.RADIAL -> applyRadialBlur(blurRadius, requested.region, scaleContext)
            FocusSettings.MODE.LINEAR -> applyLinearBlur(blurRadius, requested.region, scaleContext)
            FocusSettings.MODE.MIRRORED -> applyMirroredBlur(blurRadius, requested.region, scaleContext)
            FocusSettings.MODE.GAUSSIAN -> applyGaussianBlur(blurRadius, requested.region)
            // Cannot be reached, because NO_FOCUS returned before this point.
            FocusSettings.MODE.NO_FOCUS -> throw IllegalStateException()
        }

        // The ScaleContext is recycled only after the blur method has read it.
        scaleContext.recycle()

        return frameBufferTexture
    }

    /**
     * Simple Linear Gradient
     */
    protected fun applyLinearBlur(radius: Float, regionRect: MultiRect, scaleContext: ScaleContext) {
        // The gradient is taken from the ScaleContext: destinationWidth is the inner radius,
        // destinationHeight the outer one, and the falloff is their difference.
        val focusX: Float
        val focusY: Float
        val rotation: Float
        val innerRadius: Float
        val outerRadius: Float

        run {
            focusX = scaleContext.destinationX
            focusY = scaleContext.destinationY
            rotation = scaleContext.destinationRotation
            outerRadius = scaleContext.destinationHeight
            innerRadius = scaleContext.destinationWidth
        }
        // The start point is the focus, and before rotation the end point lies falloff units above
        // it. E.g. focus (100, 200), inner 50 and outer 150 give an end point of (100, 100).
        val falloff = outerRadius - innerRadius
        points[0] = focusX
        points[1] = focusY
        points[2] = focusX
        points[3] = focusY - falloff

        // Rotates both points about the focus by the focus angle; the start point is the pivot, so
        // only the end point moves.
        Matrix2.obtain().also {
            it.setRotate(rotation, focusX, focusY)
            it.mapPoints(points)
            it.recycle()
        }

        val sourceMipMap = sourceVirtualMipMapTexture

        // Source count follows the source map's levelCount, as in the gaussian mode.
        linearBlurProgram.setTextureSource(type = BlurMipMap.SourceType.TEXTURE_CHOICE, count = sourceMipMap.levelCount)
        linearBlurProgram.apply {
            reset()
            setRegion(regionRect, cropRegion, sourceMipMap.width, sourceMipMap.height)
            setSize(sourceMipMap.width, sourceMipMap.height)
            setRadius(radius)
            // The rotated start and end points set the gradient axis the program blurs along, for
            // every draw below.
            setStart(points[0], points[1])
            setEnd(points[2], points[3])
        }

        val mipRadius = sourceMipMap.radius
        val mipLevels = sourceMipMap.levels

        // The pre-step map is configured exactly as in applyGaussianBlur, so it matches the source
        // map's layout.
        val virtualMipMap = preStepVirtualMipMapTexture.apply {
            this.radius = mipRadius
            this.levels = mipLevels

            val minEdgeLength = max(1.0, ((1 shl mipLevels) * mipRadius + max(sourceMipMap.width, sourceMipMap.height)) / (ChunkTexture.maxSize / 2.0))
            val maxCapacity = ceil(log2(minEdgeLength)).toInt() + 1
            capacity = min(8, maxCapacity)

            width = sourceMipMap.width
            height = sourceMipMap.height
        }

        val needsAdditionalLevel = mipLevels > virtualMipMap.levelCount

        // Builds the same level layout as in applyGaussianBlur; only the program that draws each
        // level differs.
        for (level in 0 until virtualMipMap.levelCount) {
            val step = 1 shl level
            val isAdditionalLevel = needsAdditionalLevel && level == virtualMipMap.levelCount - 1
            val blurRadius = if (isAdditionalLevel) (1 shl (mipLevels - level)) * mipRadius else mipRadius
            val padding = blurRadius * 2
            val width = max(1, (padding + sourceMipMap.width / step))
            val height = max(1, (padding + sourceMipMap.height / step))

            // Size
            virtualMipMap.levelData()[4 * level + 0] = width
            virtualMipMap.levelData()[4 * level + 1] = height

            // Padding
            virtualMipMap.levelData()[4 * level + 2] = blurRadius
            virtualMipMap.levelData()[4 * level + 3] = padding

            virtualMipMap.textures()[level].let { tex ->

                when {
                    virtualMipMap.levelCount == 1 -> {
                        tex.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    }
                    isAdditionalLevel -> {
                        tex.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    }
                    else -> {
                        tex.setFilter(GLES20.GL_LINEAR)
                    }
                }

                val texture = virtualMipMap.textures()[level]
                texture.setSize(width, height)

                try {
                    texture.activate(true, 0)

                    BlurMipMap.BlurPassParams.obtain().let {
                        it.width = width
                        it.height = height

                        // pixelPadding, also create overdraw by the radius
                        val absPX = blurRadius * step

                        it.paddingLeft = absPX
                        it.paddingTop = absPX
                        it.paddingRight = absPX
                        it.paddingBottom = absPX

                        it.step = step

                        val relY = blurRadius / height.toFloat()
                        val relX = blurRadius / width.toFloat()

                        it.firstY = relY
                        it.firstX = relX
                        it.secondX = relX
                        it.secondY = relY

                        // First pass through the linear program, reading all source levels into
                        // this pre-step level.
                        linearBlurProgram.apply {
                            setTextureRegion(it.left(), it.top(), it.right(), it.bottom())

                            setCenter(0.5f, 0.5f)

                            setMipMap(sourceVirtualMipMapTexture)

                            draw()
                        }

                        it.recycle()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    texture.deactivate()
                }
            }
        }

        // FILL LAST LEVEL
        for (level in virtualMipMap.levelCount until 8) {
            // Fills the unused pre-step slots with the last real level, for the final pass to
            // read.
            virtualMipMap.levelData()[4 * level + 0] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 0]
            virtualMipMap.levelData()[4 * level + 1] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 1]

            // Padding
            virtualMipMap.levelData()[4 * level + 2] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 2]
            virtualMipMap.levelData()[4 * level + 3] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 3]
        }

        // Final pass: the pre-step map is drawn into the output texture through the same linear
        // program.
        frameBufferTexture.let {
            try {
                it.activate(true, 0)

                linearBlurProgram.apply {
                    setTextureRegion(0f, 0f, 0f, 0f)

                    setCenter(-0.5f, 0.5f)
                    setMipMap(preStepVirtualMipMapTexture)

                    draw()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                it.deactivate()
            }
        }
    }

    /**
     * Simple Mirror Gradient
     */
    protected fun applyMirroredBlur(radius: Float, regionRect: MultiRect, scaleContext: ScaleContext) {
        // Reads the same ScaleContext values as applyLinearBlur: the focus, the rotation and the
        // two radii.
        val focusX: Float
        val focusY: Float
        val rotation: Float
        val innerRadius: Float
        val outerRadius: Float

        run {
            focusX = scaleContext.destinationX
            focusY = scaleContext.destinationY
            rotation = scaleContext.destinationRotation
            innerRadius = scaleContext.destinationWidth
            outerRadius = scaleContext.destinationHeight
        }
        val falloff = outerRadius - innerRadius
        // Half-length of a line through the focus, horizontal before rotation: focus (100, 200)
        // gives (-900, 200) to (1100, 200).
        val gradientLengh = 1000
        points[0] = focusX - gradientLengh
        points[1] = focusY
        points[2] = focusX + gradientLengh
        points[3] = focusY

        // Turns the line about the focus by the focus angle, so its midpoint stays on the focus.
        Matrix2.obtain().also {
            it.setRotate(rotation, focusX, focusY)
            it.mapPoints(points)
            it.recycle()
        }

        val sourceMipMap = sourceVirtualMipMapTexture

        mirroredBlurProgram.setTextureSource(type = BlurMipMap.SourceType.TEXTURE_CHOICE, count = sourceMipMap.levelCount)
        mirroredBlurProgram.apply {
            reset()

            setRegion(regionRect, cropRegion, sourceMipMap.width, sourceMipMap.height)
            setSize(sourceMipMap.width, sourceMipMap.height)
            setRadius(radius)
            // The program gets the inner radius, and the falloff as its outer radius: inner 50
            // with outer 150 passes 100.
            setInnerRadius(innerRadius)
            setOuterRadius(falloff)
            setStart(points[0], points[1])
            setEnd(points[2], points[3])
        }

        val mipRadius = sourceMipMap.radius
        val mipLevels = sourceMipMap.levels

        // The pre-step map gets the source map's radius, levels, size and capacity, as in the
        // other modes.
        val virtualMipMap = preStepVirtualMipMapTexture.apply {
            this.radius = mipRadius
            this.levels = mipLevels

            val minEdgeLength = max(1.0, ((1 shl mipLevels) * mipRadius + max(sourceMipMap.width, sourceMipMap.height)) / (ChunkTexture.maxSize / 2.0))
            val maxCapacity = ceil(log2(minEdgeLength)).toInt() + 1
            capacity = min(8, maxCapacity)

            width = sourceMipMap.width
            height = sourceMipMap.height
        }

        val needsAdditionalLevel = mipLevels > virtualMipMap.levelCount

        // Same per-level radius, padding and size rules as in the other apply* methods.
        for (level in 0 until virtualMipMap.levelCount) {
            val step = 1 shl level
            val isAdditionalLevel = needsAdditionalLevel && level == virtualMipMap.levelCount - 1
            val blurRadius = if (isAdditionalLevel) (1 shl (mipLevels - level)) * mipRadius else mipRadius
            val padding = blurRadius * 2
            val width = max(1, (padding + sourceMipMap.width / step))
            val height = max(1, (padding + sourceMipMap.height / step))

            // Size
            virtualMipMap.levelData()[4 * level + 0] = width
            virtualMipMap.levelData()[4 * level + 1] = height

            // Padding
            virtualMipMap.levelData()[4 * level + 2] = blurRadius
            virtualMipMap.levelData()[4 * level + 3] = padding


            virtualMipMap.textures()[level].let { tex ->

                when {
                    virtualMipMap.levelCount == 1 -> {
                        tex.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    }
                    isAdditionalLevel -> {
                        tex.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    }
                    else -> {
                        tex.setFilter(GLES20.GL_LINEAR)
                    }
                }

                val texture = virtualMipMap.textures()[level]
                texture.setSize(width, height)

                try {
                    texture.activate(true, 0)

                    BlurMipMap.BlurPassParams.obtain().let {
                        it.width = width
                        it.height = height

                        // pixelPadding, also create overdraw by the radius
                        val absPX = blurRadius * step
                        it.paddingLeft = absPX
                        it.paddingTop = absPX
                        it.paddingRight = absPX
                        it.paddingBottom = absPX

                        it.step = step

                        val relY = blurRadius / height.toFloat()
                        val relX = blurRadius / width.toFloat()

                        it.firstY = relY
                        it.firstX = relX
                        it.secondX = relX
                        it.secondY = relY

                        // First pass through the mirrored program, reading all source levels.
                        mirroredBlurProgram.apply {
                            setTextureRegion(it.left(), it.top(), it.right(), it.bottom())

                            setCenter(0.5f, 0.5f)

                            setMipMap(sourceVirtualMipMapTexture)

                            draw()
                        }

                        it.recycle()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    texture.deactivate()
                }
            }
        }

        // FILL LAST LEVEL
        for (level in virtualMipMap.levelCount until 8) {
            // Fills the unused pre-step slots for the final pass.
            virtualMipMap.levelData()[4 * level + 0] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 0]
            virtualMipMap.levelData()[4 * level + 1] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 1]

            // Padding
            virtualMipMap.levelData()[4 * level + 2] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 2]
            virtualMipMap.levelData()[4 * level + 3] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 3]
        }

        // Final pass into the output, reading the pre-step map with center (-0.5, 0.5).
        frameBufferTexture.let {
            try {
                it.activate(true, 0)
                mirroredBlurProgram.apply {
                    setTextureRegion(0f, 0f, 0f, 0f)

                    setCenter(-0.5f, 0.5f)
                    setMipMap(preStepVirtualMipMapTexture)
                    draw()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                it.deactivate()
            }
        }
    }

    /**
     * Radial mode needs no rotation and no points, only the focus and the two radii; the two-pass
     * flow through the pre-step map matches the other modes.
     */
    protected fun applyRadialBlur(radius: Float, regionRect: MultiRect, scaleContext: ScaleContext) {
        val focusX: Float
        val focusY: Float
        val innerRadius: Float
        val outerRadius: Float

        run {
            focusX = scaleContext.destinationX
            focusY = scaleContext.destinationY
            innerRadius = scaleContext.destinationWidth
            outerRadius = scaleContext.destinationHeight
        }

        // As in the mirrored mode, the program receives the difference of the radii as its outer
        // radius.
        val falloff = outerRadius - innerRadius

        val sourceMipMap = sourceVirtualMipMapTexture

        radialBlurProgram.setTextureSource(type = BlurMipMap.SourceType.TEXTURE_CHOICE, count = sourceMipMap.levelCount)
        radialBlurProgram.apply {
            reset()

            setRegion(regionRect, cropRegion, sourceMipMap.width, sourceMipMap.height)
            setSize(sourceMipMap.width, sourceMipMap.height)
            setRadius(radius)
            setInnerRadius(innerRadius)
            setOuterRadius(falloff)
            // The focus is given in the ScaleContext's destination coordinates, the same space as
            // the radii above.
            setFocus(focusX, focusY)
        }

        val mipRadius = sourceMipMap.radius
        val mipLevels = sourceMipMap.levels

        // Copies the source map's radius, levels and size, and repeats its capacity formula so
        // both maps line up.
        val virtualMipMap = preStepVirtualMipMapTexture.apply {
            this.radius = mipRadius
            this.levels = mipLevels

            val minEdgeLength = max(1.0, ((1 shl mipLevels) * mipRadius + max(sourceMipMap.width, sourceMipMap.height)) / (ChunkTexture.maxSize / 2.0))
            val maxCapacity = ceil(log2(minEdgeLength)).toInt() + 1
            capacity = min(8, maxCapacity)

            width = sourceMipMap.width
            height = sourceMipMap.height
        }

        val needsAdditionalLevel = mipLevels > virtualMipMap.levelCount

        // Level layout identical to the source map's; each level is drawn through the radial
        // program.
        for (level in 0 until virtualMipMap.levelCount) {
            val step = 1 shl level
            val isAdditionalLevel = needsAdditionalLevel && level == virtualMipMap.levelCount - 1
            val blurRadius = if (isAdditionalLevel) (1 shl (mipLevels - level)) * mipRadius else mipRadius
            val padding = blurRadius * 2
            val width = max(1, (padding + sourceMipMap.width / step))
            val height = max(1, (padding + sourceMipMap.height / step))

            // Size
            virtualMipMap.levelData()[4 * level + 0] = width
            virtualMipMap.levelData()[4 * level + 1] = height

            // Padding
            virtualMipMap.levelData()[4 * level + 2] = blurRadius
            virtualMipMap.levelData()[4 * level + 3] = padding

            virtualMipMap.textures()[level].let { tex ->

                when {
                    virtualMipMap.levelCount == 1 -> {
                        tex.setFilter(GLES20.GL_LINEAR_MIPMAP_LINEAR)
                    }
                    isAdditionalLevel -> {
                        tex.setFilter(GLES20.GL_LINEAR_MIPMAP_NEAREST)
                    }
                    else -> {
                        tex.setFilter(GLES20.GL_LINEAR)
                    }
                }

                val texture = virtualMipMap.textures()[level]
                texture.setSize(width, height)

                try {
                    texture.activate(true, 0)

                    BlurMipMap.BlurPassParams.obtain().let {
                        it.width = width
                        it.height = height

                        // pixelPadding, also create overdraw by the radius
                        val absPX = blurRadius * step
                        it.paddingLeft = absPX
                        it.paddingTop = absPX
                        it.paddingRight = absPX
                        it.paddingBottom = absPX

                        it.step = step

                        val relY = blurRadius / height.toFloat()
                        val relX = blurRadius / width.toFloat()

                        it.firstY = relY
                        it.firstX = relX
                        it.secondX = relX
                        it.secondY = relY

                        // First pass: reads the source map into this pre-step level, limited to
                        // the pass's texture region.
                        radialBlurProgram.apply {
                            setTextureRegion(it.left(), it.top(), it.right(), it.bottom())
                            setMipMap(sourceVirtualMipMapTexture)

                            setCenter(0.5f, 0.5f)

                            draw()
                        }

                        it.recycle()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    texture.deactivate()
                }
            }
        }

        // FILL LAST LEVEL
        for (level in virtualMipMap.levelCount until 8) {
            // Unused pre-step slots repeat the last real level.
            virtualMipMap.levelData()[4 * level + 0] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 0]
            virtualMipMap.levelData()[4 * level + 1] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 1]

            // Padding
            virtualMipMap.levelData()[4 * level + 2] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 2]
            virtualMipMap.levelData()[4 * level + 3] = virtualMipMap.levelData()[4 * (virtualMipMap.levelCount - 1) + 3]
        }

        // Final pass: the pre-step map is drawn into frameBufferTexture with a zero texture
        // region.
        frameBufferTexture.let {
            try {
                it.activate(true, 0)

                radialBlurProgram.apply {
                    setTextureRegion(0f, 0f, 0f, 0f)

                    setMipMap(preStepVirtualMipMapTexture)
                    setCenter(-0.5f, 0.5f)

                    draw()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                it.deactivate()
            }
        }
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    /**
     * Always reports memoryFactor, which is 2.
     */
    override val estimatedMemoryConsumptionFactor: Float get() {
        return memoryFactor
    }

    companion object
}
