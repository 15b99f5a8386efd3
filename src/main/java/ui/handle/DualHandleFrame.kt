/*
 * Extends the corner frame with two upright stretch handles centred on its left and right sides.
 * They are created once and repositioned after the base layout on every pass.
 */
package ui.handle

import androidx.annotation.ColorInt

/**
 * 左右双拉伸手柄的边框
 */
class DualHandleFrame : CornerFrame() {
    companion object {
        @JvmField
        @ColorInt
        val HANDLE_COLOR: Int = defaultColor()

        @JvmField
        var HANDLE_SIZE: Float = 28f // DP
    }

    private val handles: List<EdgeElement>

    init {
        handles = addChildren(List(2) {
            // Each handle uses the corner colour at twice the edge width and is 28 dp long, then
            // turned 90 degrees to stand upright. The colour is replaced with HANDLE_COLOR after
            // creation.
            EdgeElement(CornerElement.EDGE_COLOR, getEdgeWidth() * 2).apply {
                width = HANDLE_SIZE * this@DualHandleFrame.density
                isSizeFixed = true
                isVisible = true
                type = HANDLE_SIZE
                // The anchor of the frame itself is set here, not the handle's
                this@DualHandleFrame.anchorPoint[0] = 0.5f
                this@DualHandleFrame.anchorPoint[1] = 0.5f
                rotation = 90f
            }
        }, container())
        minHeight = baseHeight() + HANDLE_SIZE * density
        handles[0].color = HANDLE_COLOR
        handles[1].color = HANDLE_COLOR
    }

    override fun layoutChildren(width: Float, height: Float) {
        super.layoutChildren(width, height)
        handles[0].apply {
            x = getEdgeWidth() / 2
            // Centres the handle vertically; for example, height 100 and length 40 give y = 30.
            y = height / 2 - length() / 2
        }
        handles[1].apply {
            x = getEdgeWidth() / 2 + width
            y = height / 2 - length() / 2
        }
    }
}
