/*
 * Renders a small OpenGL preview of the shared preview texture with one filter applied, choosing
 * the shader by filter type: a LUT program, a duotone program, or a plain textured draw for
 * anything else. setFilter stores the filter and raises an atomic flag, which requestRender also
 * raises; drawFrame consumes the flag to reload the LUT image only when it changed. Programs,
 * texture and the full-rect quad are held through PropertyDelegate. While isDrawRequested holds,
 * each drawFrame posts another redraw, so frames keep following.
 */
package ly.img.android.pesdk.ui.panels

import android.annotation.SuppressLint
import android.content.Context
import android.opengl.GLES20
import android.util.AttributeSet
import filterprograms.GlProgram3DLut
import filterprograms.GlProgramDuoTone
import delegates.PropertyDelegate
import filter.FilterAsset
import filters.DuoToneFilter
import filters.LutFilter
import programs.GlProgramShapeDraw
import textures.GlImageTexture
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.opengl.canvas.GlShapeData
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import ly.img.android.pesdk.backend.views.abstracts.GlView

/**
 * The filter preview view. This is a small view that renders OpenGL previews of a filter.
 *
 *
 * The only method of interest is [setFilter] which
 * sets this view's filter to a specified one.
 *
 */
@SuppressLint("ViewConstructor")
open class FilterPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GlView(context, attrs, defStyleAttr) {
    /**
     * Copied into a local at the start of drawFrame so the type checks in the when-branches apply
     * to one stable value.
     */
    private var filter: FilterAsset? = null

    private val shape: GlCanvas by PropertyDelegate { GlCanvas(GlShapeData.FULL_RECT, true) }

    private val lutProgram: GlProgram3DLut by PropertyDelegate { GlProgram3DLut() }
    /**
     * LUT image texture with nearest filtering and edge clamping, so lookup entries are read
     * without interpolation between neighbouring texels and border coordinates don't wrap.
     */
    private val lutTexture: GlImageTexture by PropertyDelegate {
        GlImageTexture().apply {
            setParameters(
                GLES20.GL_NEAREST,
                GLES20.GL_CLAMP_TO_EDGE
            )
        }

    }

    private val duoToneProgram: GlProgramDuoTone by PropertyDelegate { GlProgramDuoTone() }
    private val shapeDrawProgram by PropertyDelegate { GlProgramShapeDraw() }

    /**
     * An atomic flag used to make sure the OpenGL renderer respects changes in the filter.
     */
    private val filterChanged = AtomicBoolean(false)

    /**
     * Draws nothing itself; it only marks the filter as changed so the next LUT frame reloads the
     * lookup image, and always reports true.
     */
    override fun requestRender(): Boolean {
        filterChanged.set(true)
        return true
    }

    override fun drawFrame() {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // With no preview texture, the frame stays the plain black clear.
        val tex = RoxLoadOperation.getPreviewTexture()
        val filter = this.filter
        if (tex != null) {
            when (filter) {
                is LutFilter -> {
                    // compareAndSet tests and clears the flag in one step, so the LUT bitmap is
                    // uploaded once per change rather than on every frame, and a change raised
                    // concurrently is not lost between test and clear.
                    if (filterChanged.compareAndSet(true, false)) {
                        lutTexture.setBitmap(filter.getLutImage())
                    }
                    // Aspect ratio of the preview texture, e.g. 1920×1080 gives 1.777…; toFloat
                    // avoids integer division, which would give 1.
                    lutProgram.setAspectRatio((tex.width.toFloat() / tex.height))
                    shape.enable(lutProgram)
                    lutProgram.setLutTexture(lutTexture)
                    lutProgram.setHorizontalTileCount(filter.getHorizontalTileCount())
                    lutProgram.setVerticalTileCount(filter.getVerticalTileCount())
                    // Previews always show the filter at full strength.
                    lutProgram.setIntensity(1f)
                    lutProgram.setTextureSize(filter.getTextureSize())
                    lutProgram.setImageTexture(tex)
                    shape.draw()
                    shape.disable()
                }
                is DuoToneFilter -> {
                    duoToneProgram.setAspectRatio((tex.width.toFloat() / tex.height))
                    shape.enable(duoToneProgram)
                    duoToneProgram.setIntensity(1f)
                    duoToneProgram.setImageTexture(tex)
                    duoToneProgram.setLightColor(filter.getLightColor())
                    duoToneProgram.setDarkColor(filter.getDarkColor())
                    shape.draw()
                    shape.disable()
                }
                else -> {
                    shapeDrawProgram.setAspectRatio(tex.width.toFloat() / tex.height)
                    shape.enable(shapeDrawProgram)
                    shapeDrawProgram.setTexture(tex)
                    shape.draw()
                    shape.disable()
                }
            }
        }
        // While a draw is still requested, queue another redraw on the view's message queue so
        // rendering continues after this frame.
        if (isDrawRequested) {
            post {
                redraw()
            }
        }
    }

    /**
     * Sets this view's filter to the given filter.
     *
     * @param filter The filter to set.
     */
    open fun setFilter(filter: FilterAsset) {
        // Raising the flag makes the next LUT frame load this filter's lookup image instead of
        // reusing the previous one.
        this.filter = filter
        filterChanged.set(true)
    }
}
