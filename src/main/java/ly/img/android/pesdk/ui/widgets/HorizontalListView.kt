/*
 * A horizontally scrolling RecyclerView that sets up its layout manager, item animation, fling
 * speed and touch filtering in the constructor, and offers helpers that scroll to adapter items
 * when the adapter is an OptionAdapter. If a scroll request arrives before any item is completely
 * visible, it is parked on the inner layout manager's layout-completed listener and replayed after
 * the next layout. Smooth scrolls use custom scrollers with fixed step timing, and one of them
 * centers the target. On detach the adapter is swapped for an empty one. From Android Q, each
 * layout excludes the left and right gesture-inset strips from system gestures.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import animator.ListItemAnimator
import ly.img.android.pesdk.backend.views.abstracts.StateRecyclerView
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.EmptyAdapter
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import res.StyleIds

/**
 * Horizontal list view. Show a scrollable RecyclerView
 */
open class HorizontalListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : StateRecyclerView(context, attrs, defStyle) {
    /**
     * Typed as the inner subclass so callers can reach the visible-position queries and the
     * layout-completed hook; init installs this same instance as layoutManager.
     */
    val linearLayoutManager: LinearLayoutManager

    /**
     * Reused on every layout: index 0 is the left edge strip and index 1 is the right edge strip.
     */
    private val systemGestureExclusionRects = listOf(Rect(), Rect())
    /**
     * Scales only the horizontal fling velocity, so 3000 px/s becomes 1500 px/s at 0.5.
     */
    protected var velocityMultiplier = 0.5

    init {
        // Starts the list with a placeholder adapter so it has an adapter before a real one is
        // set.
        adapter = EmptyAdapter()

        var animated = false

        if (attrs != null) {
            val a =
                context.theme.obtainStyledAttributes(
                    attrs,
                    StyleIds.HorizontalListView,
                    defStyle,
                    0
                )
            // When attrs is null this stays false, so item animations are off by default.
            animated = a.getBoolean(StyleIds.HorizontalListView_animated, false)
            a.recycle()
        }

        linearLayoutManager = LinearLayoutManager(context).apply {
            orientation = RecyclerView.HORIZONTAL
            isSmoothScrollbarEnabled = true
            initialPrefetchItemCount = 0
        }

        layoutManager = linearLayoutManager
        setAnimated(animated)
    }

    fun setAnimated(animated: Boolean) {
        if (animated) {
            enableItemAnimations()
        } else {
            // With no item animator, adapter changes are applied at once without animation.
            itemAnimator = null
        }
    }

    /**
     * Jumps without animation, and does nothing unless the adapter is an OptionAdapter; offset is
     * in pixels from the start edge.
     */
    open fun scrollToEntityWithOffset(entity: AdapterItem, offset: Int) {
        val e = adapter
        if (e is OptionAdapter) {
            val pos = e.getEntityPosition(entity)
            linearLayoutManager.scrollToPositionWithOffset(pos, offset)
        }
    }

    fun scrollItemToVisible(entity: AdapterItem) = scrollItemToVisibleArea(entity)

    /**
     * Scrolls the list so that the given entity, or the one after it, becomes visible.
     *
     * @param reverse if true, the view scrolls smoothly to the entity itself.
     * @param preferAdjacent if true, this method will scroll to the next position,
     * otherwise the view will scroll until the item is visible.
     */
    open fun scrollItemToVisibleArea(
        entity: AdapterItem,
        reverse: Boolean = false,
        preferAdjacent: Boolean = true
    ) {
        val adapter = adapter
        if (adapter is OptionAdapter) {
            val lManager = linearLayoutManager
            // This returns -1 when no item is fully laid out, which serves as the test for "not
            // laid out yet".
            if (lManager.findFirstCompletelyVisibleItemPosition() >= 0) {
                var position = adapter.getEntityPosition(entity)

                if (!reverse) {
                    // In this branch the list jumps instead of smooth scrolling. The target is the
                    // next item, clamped to the last index: entity 9 of 10 items gives min(10, 9)
                    // = 9.
                    if (!preferAdjacent || childCount <= 0) {
                        val moveToPos = Math.min(position + 1, adapter.itemCount - 1)

                        val firstVisible = lManager.findFirstVisibleItemPosition()
                        val lastVisible = lManager.findLastVisibleItemPosition()

                        // The visible range is inclusive, so a target that is already even partly
                        // visible causes no scroll.
                        if (moveToPos !in firstVisible..lastVisible) {
                            lManager.scrollToPositionWithOffset(moveToPos, 0)
                        }
                        return
                    }
                    // Adjacent mode smooth-scrolls to the next item, clamped as above; reverse
                    // mode keeps the entity's own position.
                    position = Math.min(position + 1, adapter.itemCount - 1)
                }

                // This goes through the override below, which uses SpeedSmoothScroller.
                smoothScrollToPosition(position)
            } else {
                // Not laid out yet, so retry once the layout is completed.
                lManager.setOnLayoutCompletedListener(object : OnLayoutCompletedListener {
                    override fun onLayoutCompleted(state: RecyclerView.State) {
                        scrollItemToVisibleArea(entity, reverse, preferAdjacent)
                        // Cleared after the replay so later layouts don't trigger the scroll
                        // again.
                        lManager.setOnLayoutCompletedListener(null)
                    }
                })
            }
        }
    }

    fun enableItemAnimations() {
        val itemAnimator: RecyclerView.ItemAnimator = ListItemAnimator()
        itemAnimator.addDuration = 300
        // Changes apply instantly, while adds, moves and removes animate for 300 ms.
        itemAnimator.changeDuration = 0
        itemAnimator.moveDuration = 300
        itemAnimator.removeDuration = 300

        this.itemAnimator = itemAnimator
    }

    /**
     * Smoothly scrolls to [pos], centering the item if [centered] is true.
     */
    open fun scrollSmoothlyToPosition(
        pos: Int,
        centered: Boolean
    ) {
        // Scroll to the position
        val scroller = if (centered) {
            CenterSmoothScroller(context)
        } else {
            SpeedSmoothScroller(context)
        }

        // The target must be set before startSmoothScroll hands the scroller to the layout
        // manager.
        scroller.targetPosition = pos
        layoutManager?.startSmoothScroll(scroller)
    }

    /**
     * Lets an [OptionAdapter] wrap the holder, other adapters get it back unchanged.
     */
    open fun wrapViewHolder(holder: RecyclerView.ViewHolder?): RecyclerView.ViewHolder? {
        val adapter = adapter

        return if (adapter is OptionAdapter) {
            adapter.wrapViewHolder(holder)
        } else {
            holder
        }
    }

    override fun fling(velocityX: Int, velocityY: Int) =
        super.fling((velocityX * velocityMultiplier).toInt(), velocityY)

    override fun smoothScrollToPosition(position: Int) {
        scrollSmoothlyToPosition(position, false)
    }

    fun setAdapter(adapter: OptionAdapter?) {
        super.setAdapter(adapter)
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        super.setAdapter(adapter)
    }

    override fun onDetachedFromWindow() {
        // The real adapter is not restored on reattach, so it has to be set again after the view
        // returns to a window.
        super.setAdapter(EmptyAdapter())
        super.onDetachedFromWindow()
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Rejects multi-pointer events, and any event whose time equals the shared lastEventTime.
        // Because of short-circuiting, RecyclerView never sees the rejected events.
        return lastEventTime != e.eventTime && e.pointerCount == 1 && super.onTouchEvent(e)
    }

    final override fun setLayoutManager(layout: RecyclerView.LayoutManager?) {
        super.setLayoutManager(layout)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // systemGestureInsets needs API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val insets = rootView.rootWindowInsets
            val gestureInsets = insets.systemGestureInsets

            // With width 1080 and insets of 48 on each side, the rects become [0,0,48,h] and
            // [1032,0,1080,h].
            systemGestureExclusionRects[0].set(0, 0, gestureInsets.left, height)
            systemGestureExclusionRects[1].set(
                width - gestureInsets.right, 0, width, height,
            )

            setSystemGestureExclusionRects(systemGestureExclusionRects)
        }
    }

    @Suppress("HasPlatformType", "MemberVisibilityCanBePrivate")
    inner class LinearLayoutManager(context: Context) : androidx.recyclerview.widget.LinearLayoutManager(context) {

        /**
         * There is a single slot, so setting a listener replaces any earlier one.
         */
        private var onLayoutCompletedListener: OnLayoutCompletedListener? = null

        fun setOnLayoutCompletedListener(listener: OnLayoutCompletedListener?) {
            onLayoutCompletedListener = listener
        }

        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            // Runs after super so the listener sees the final positions of the finished layout.
            onLayoutCompletedListener?.onLayoutCompleted(state)
        }
    }

    interface OnLayoutCompletedListener {
        fun onLayoutCompleted(state: RecyclerView.State)
    }

    private open class SpeedSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * Ignores distance: any step of 1 px or more takes 60 ms, so long scrolls move quickly.
         */
        override fun calculateTimeForScrolling(dx: Int): Int {
            return if (dx < 1) {
                5
            } else {
                60
            }
        }
    }

    private class CenterSmoothScroller(context: Context) : SpeedSmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // The view is centered in the box and snapPreference is ignored. For box 0..1000 (mid
            // 500) and view 100..300 (mid 200), this returns 300, which moves the view to
            // 400..600.
            val midPoint = (boxStart + (boxEnd - boxStart) / 2)
            val viewMid = (viewStart + (viewEnd - viewStart) / 2)
            return midPoint - viewMid
        }
    }

    companion object {
        /**
         * Static and shared by every instance; onTouchEvent reads it but never writes it.
         */
        @JvmField
        var lastEventTime = -1L
    }
}
