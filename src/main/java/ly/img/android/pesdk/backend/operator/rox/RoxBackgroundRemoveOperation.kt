/*
 * Makes the image background transparent by multiplying the source with a segmentation mask.
 * BackgroundMaskProcessor produces the mask once; its callback uploads the bitmap to maskTexture
 * and records YES or NO in BackgroundRemovalState. The maskPending flag decides whether
 * segmentation is requested, and requestMaskUpdate sets it again to force a fresh mask. When
 * removal is on and a mask exists, the mask program draws into a frame buffer texture and
 * EditorShowState is marked transparent; otherwise the source passes through opaque.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import delegates.PropertyDelegate
import model.ImageSize
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState.SupportState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import app.mask.segment.BackgroundMaskProcessor
import math.MathUtils
import programs.GlProgramMask
import geometry.GlContextHolder
import geometry.MultiRect
import app.request.OperationRequest
import app.request.Request
import textures.ChunkTexture
import textures.GlImageTexture
import textures.GlTexture

internal class RoxBackgroundRemoveOperation : RoxGlOperation() {
    private val memoryConsumptionFactor = 1f

    private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val backgroundRemovalState by lazy { stateHandler.getStateModel(BackgroundRemovalState::class.java) }
    private val backgroundRemovalSettings by lazy { stateHandler.getStateModel(BackgroundRemovalSettings::class.java) }

    private val maskProgram by PropertyDelegate {
        GlProgramMask()
    }

    private val maskTexture by PropertyDelegate { GlImageTexture.LINEAR() }
    private val maskRectangle by PropertyDelegate {
        GlLayerRect()
    }
    private var maskPending = true // Cleared once the source texture for the mask has been obtained.

    private val frameBufferTexture by PropertyDelegate {
        GlTexture().apply {
            setFilter(GLES20.GL_LINEAR)
        }
    }

    private val maskGenerator = BackgroundMaskProcessor()
        .apply {
            // success.also returns success unchanged, so the bitmap is uploaded only on success,
            // and the state becomes YES or NO accordingly.
            maskCallback = { bitmap, success ->
                backgroundRemovalState.state = (
                    if (success.also {
                            if (it) {
                                maskTexture.setBitmap(bitmap)
                            }
                        }) {
                        SupportState.YES
                    } else {
                        SupportState.NO
                    }
                )
            }
        }

    override fun doOperation(requested: OperationRequest): ChunkTexture {
        // The cheap pass-through needs removal off and the mask already fetched; while a mask is
        // pending, the code below still runs so a preview can start segmentation.
        if (!backgroundRemovalSettings.removeBackground && !maskPending) {
            showState.setTransparent(false)
            val request: Request = Request.obtain(requested)
            val sourceTexture = requestSourceAsTexture(request)
            request.recycle()
            return sourceTexture
        }
        val request: Request = Request.obtain(requested)
        var sourceTexture = requestSourceAsTexture(request)
        request.recycle()
        // Without an image source size the unmasked source is returned early, before any GL holder
        // or rect is obtained and without touching the show state.
        val imageSize: ImageSize = loadState.imageSource?.size ?: return sourceTexture
        val gl: GlContextHolder = GlContextHolder.obtain()
        val frameSize = MultiRect.obtain(0, 0, imageSize.width, imageSize.height)
        // The lambda supplies the segmentation input: the whole image frame at a reduced scale.
        // maskPending is cleared only when that texture is non-null, so a failed fetch is retried
        // on the next call.
        if (maskPending && (requested.isPreviewMode() || backgroundRemovalSettings.removeBackground)) {
            maskGenerator.segmentFromScene(requested.isPreviewMode()) {
                val request2: Request = Request.acquire()

                request2.applyRegion(frameSize)
                // Example: a 1024×768 frame has a ratio above 1, so the scale is 768/256 = 3; for
                // 200×100 it is 100/256 ≈ 0.39, which atLeast raises to 1.
                request2.applyScale(computeMaskRadius(frameSize.width, frameSize.height))
                request2.setPreviewMode(requested.isPreviewMode())
                val result =
                    requestSourceAsTextureOrNull(request2)
                request2.recycle()
                if (result != null) {
                    maskPending = false
                }
                result
            }
        }

        // A final (non-preview) render that wants removal before segmentation has answered is
        // flagged incomplete, so it is not treated as finished.
        if (requested.isPreviewMode().not() && backgroundRemovalSettings.removeBackground &&
            backgroundRemovalState.state == SupportState.UNKNOWN
        ) {
            flagAsIncomplete()
        }

        // Masking needs removal on, a successful segmentation and a mask texture wider than one
        // pixel.
        if (backgroundRemovalSettings.removeBackground &&
            backgroundRemovalState.state == SupportState.YES && maskTexture.width > 1
        ) {
            val sceneMiddle = MultiRect.obtainIn(gl, requested.region)
            sceneMiddle.flipVertical()

            val target = frameBufferTexture

            target.setSize(sourceTexture.width, sourceTexture.height)

            try {
                target.activate(true, 0)

                // Shape and texture rect use the same frame and vertically flipped scene rect, so
                // mask and image are sampled over the same region.
                maskRectangle.setShape(frameSize, null, sceneMiddle)
                maskRectangle.setTextureRect(frameSize, null, sceneMiddle)

                val currentMaskProgram = maskProgram
                maskRectangle.enable(currentMaskProgram)

                currentMaskProgram.setUniformMask(maskTexture)
                currentMaskProgram.setUniformImage(sourceTexture)

                maskRectangle.draw()
                maskRectangle.disable()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                target.deactivate()
            }

            // The show state is told the output has transparency, and the masked frame buffer
            // replaces the source as the result.
            showState.setTransparent(true)
            sourceTexture = frameBufferTexture
        } else {
            // When the mask is not applied, the output is shown opaque and the unmasked source is
            // returned; it is preliminary only while a wanted mask is still awaited.
            if (backgroundRemovalSettings.removeBackground && backgroundRemovalState.state == SupportState.UNKNOWN) {
                flagAsIncomplete()
            }
            showState.setTransparent(false)
        }
        gl.recycle()

        return sourceTexture
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override val estimatedMemoryConsumptionFactor: Float get() {
        return memoryConsumptionFactor
    }

    override fun setup() {
        super.setup()
        // Each setup starts from UNKNOWN, so a mask from an earlier session is not reported as
        // available.
        backgroundRemovalState.state = SupportState.UNKNOWN
    }

    /**
     * After this call, the next doOperation starts segmentation again, and final renders that want
     * removal stay incomplete until the callback answers.
     */
    fun requestMaskUpdate() {
        backgroundRemovalState.state = SupportState.UNKNOWN
        maskPending = true
    }

    // Scale for the mask source request, derived from the shorter side of the frame.
    private fun computeMaskRadius(width: Float, height: Float) =
        MathUtils.atLeast(if (width / height < 1) width / 256 else height / 256, 1f)

    companion object {
        // The threshold can be read from anywhere but changed only inside this class.
        var threshold = 0.02f
            private set
    }
}
