/*
 * Builds a rectangular selection frame from four corner handles and four edge lines, all added to
 * the same container. Init sets the size from the corner dimensions and gaps, and width() and
 * height() report it with extra corner padding on each side. Each layout pass places three corners
 * against the given width and height. It then spans every edge between the rects of its two
 * neighbouring corners, kept apart from them by a gap.
 */
package ui.handle

import androidx.annotation.ColorInt

/**
 * 四角边框框架，由角元素和边元素组成。
 */
open class CornerFrame : SpriteTouchHandler() {

    private val topLeft: SpriteHit
    private val topRight: SpriteHit
    private val bottomLeft: SpriteHit
    private val bottomRight: SpriteHit
    /**
     * The order is top, bottom, left, right, and layoutChildren picks each edge by that position.
     */
    private val edges: List<EdgeElement>

    init {
        topLeft = addChild(CornerElement(CornerElement.Corner.TOP_LEFT).apply {
            this.color = TOP_LEFT_COLOR
        }, container())
        topRight = addChild(CornerElement(CornerElement.Corner.TOP_RIGHT).apply {
            this.color = TOP_RIGHT_COLOR
        }, container())
        bottomLeft = addChild(CornerElement(CornerElement.Corner.BOTTOM_LEFT).apply {
            this.color = BOTTOM_LEFT_COLOR
        }, container())
        bottomRight = addChild(CornerElement(CornerElement.Corner.BOTTOM_RIGHT).apply {
            this.color = BOTTOM_RIGHT_COLOR
        }, container())
        edges = addChildren(List(4) {
            EdgeElement(width = EDGE_WIDTH)
        }, container())

        // The base size is (2 × 14 + 2 × 5) dp = 38 dp each way, for example 76 px at density 2.
        width = (2 * CornerElement.EDGE_LENGTH + 2 * EDGE_GAP) * density
        height = (2 * CornerElement.EDGE_THICKNESS + 2 * EDGE_GAP) * density
        anchorPoint[0] = 0.5f
        anchorPoint[1] = 0.5f
    }

    override fun width(): Float {
        // Adds 8 dp on each side, so the 38 dp base reports as 54 dp.
        return super.width() + CORNER_PADDING * density * 2
    }

    override fun height(): Float {
        return super.height() + CORNER_PADDING * density * 2
    }

    override fun layoutChildren(width: Float, height: Float) {
        // topLeft is not moved here, so it keeps its current position; the other three corners are
        // placed from width and height.
        topRight.x = width
        topRight.y = 0f

        bottomRight.x = width
        bottomRight.y = height

        bottomLeft.x = 0f
        bottomLeft.y = height

        // 分别得到四个点 设置边坐标
        val edgeGap = EDGE_GAP * density

        val topEdge = edges[0]
        // Each rect() result is a pooled rect, recycled as soon as its coordinates are read.
        val topLeftRect = topLeft.rect()
        val topRightRect = topRight.rect()
        // Runs from just right of the top-left corner to just left of the top-right one, along the
        // corners' top line, leaving EDGE_GAP dp clear at both ends.
        topEdge.setEndpoints(
            topLeftRect.getRight() + edgeGap,
            topLeftRect.getTop(),
            topRightRect.getLeft() - edgeGap,
            topRightRect.getTop(),
            EdgeElement.Side.TOP
        )
        topLeftRect.recycle()
        topRightRect.recycle()

        val bottomEdge = edges[1]
        val bottomLeftRect = bottomLeft.rect()
        val bottomRightRect = bottomRight.rect()
        bottomEdge.setEndpoints(
            bottomLeftRect.getRight() + edgeGap,
            bottomLeftRect.getBottom(),
            bottomRightRect.getLeft() - edgeGap,
            bottomRightRect.getBottom(),
            EdgeElement.Side.BOTTOM
        )
        bottomLeftRect.recycle()
        bottomRightRect.recycle()

        val leftEdge = edges[2]
        val leftTopRect = topLeft.rect()
        val leftBottomRect = bottomLeft.rect()
        leftEdge.setEndpoints(
            leftTopRect.getLeft(),
            leftTopRect.getBottom() + edgeGap,
            leftBottomRect.getLeft(),
            leftBottomRect.getTop() - edgeGap,
            EdgeElement.Side.LEFT
        )
        leftTopRect.recycle()
        leftBottomRect.recycle()

        val rightEdge = edges[3]
        val rightBottomRect = bottomRight.rect()
        val rightTopRect = topRight.rect()
        // Unlike the left edge, this one is given its bottom point first, then its top.
        rightEdge.setEndpoints(
            rightBottomRect.getRight(),
            rightBottomRect.getTop() - edgeGap,
            rightTopRect.getRight(),
            rightTopRect.getBottom() + edgeGap,
            EdgeElement.Side.RIGHT
        )
        rightBottomRect.recycle()
        rightTopRect.recycle()
    }

    companion object {
        /**
         * @DP
         *
         * 角元素相对于容器（宽高=边长+间隙）超出多少
         */
        private val CORNER_PADDING = 8f

        /**
         * @DP
         *
         * 边元素相对于角元素的间隔
         */
        private val EDGE_GAP = 5f

        /**
         * @DP
         *
         * 边框线的宽度（高度=宽度）
         */
        fun getEdgeWidth(): Float {
            return EDGE_WIDTH
        }

        private val EDGE_WIDTH = 2f
        @ColorInt
        private val TOP_LEFT_COLOR = defaultColor()
        @ColorInt
        private val TOP_RIGHT_COLOR = defaultColor()
        @ColorInt
        private val BOTTOM_LEFT_COLOR = defaultColor()
        @ColorInt
        private val BOTTOM_RIGHT_COLOR = defaultColor()
    }
}
