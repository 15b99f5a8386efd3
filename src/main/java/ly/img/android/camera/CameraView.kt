/*
 * Hosts a camera preview view inside a state-aware relative layout and positions it between a top
 * and a bottom view named by styled attributes. setPreview rejects previews that are not Views,
 * removes any earlier preview, stores the new one and posts layoutPreview. layoutPreview inserts
 * the preview beneath the other children and may shift it vertically. pause forwards to the
 * current preview, and the asset config is held only between state-handler attach and detach.
 */
package ly.img.android.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import app.styleables.AttributeIds
import app.AppContext
import geometry.MultiRect
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout

class CameraView @JvmOverloads constructor (context: Context, set: AttributeSet? = null, defStyle: Int = 0) : StateRelativeLayout(context, set, defStyle)
{
    private var preview: Preview? = null
    private var previewView: View? = null

    private val topViewId: Int
    private val bottomViewId: Int

    private var assetConfig: AssetConfig? = null

    private fun layoutPreview(cameraView: CameraView, preview: Preview) {
        val viewWidth = cameraView.width
        val viewHeight = cameraView.height

        val size = CameraController.getInstance2(cameraView.context).pictureSize

        // Fits the picture size into the view bounds, centered, with height and width passed in
        // swapped order; only the top edge of the result is used below.
        val rect = MultiRect.generateCenteredRect(size.height.toDouble(), size.width.toDouble(), viewWidth.toDouble(), viewHeight.toDouble())

        val view: View = preview as View
        cameraView.previewView = view
        // Index 0 puts the preview behind all existing children, so overlays stay drawn on top of
        // it.
        cameraView.addView(
            view, 0,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )

        // The top and bottom views are looked up from the root view, so they may lie outside this
        // layout; a missing one counts as zero height.
        val root = cameraView.rootView
        val topView = root.findViewById<View>(topViewId)
        val bottomView = root.findViewById<View>(bottomViewId)

        // Half the height difference centers the preview between the bars; for example, a 120 px
        // top view and a 40 px bottom view give a shift of 40 px downward.
        val shift = ((topView?.height ?: 0) - (bottomView?.height ?: 0)) / 2f


        // Skips the shift when it would move the fitted rect's top above the view's top edge; with
        // a top of 10 and a shift of -20, the preview stays where it is.
        if (rect.getTop() + shift >= 0) {
            cameraView.previewView!!.translationY = shift
        }
    }


    init {
        // Both ids default to -1 when the attributes are absent; findViewById returns null for -1,
        // so the shift then falls back to zero heights.
        val a = context.theme.obtainStyledAttributes(set, AttributeIds.attrIds, defStyle, 0)

         topViewId = a.getResourceId(AttributeIds.version,-1);
         bottomViewId = a.getResourceId(AttributeIds.defaultIndex,-1);
         a.recycle()

        // Clears the ViewGroup default that skips drawing, so this layout's own draw pass runs.
        setWillNotDraw(false)
    }

    override fun onAttachStateHandler(stateHandler: StateHandler) {
        super.onAttachStateHandler(stateHandler);

         assetConfig = stateHandler.getStateModel(AssetConfig::class.java)
    }

    override fun onDetachStateHandler(stateHandler: StateHandler) {
        super.onDetachStateHandler(stateHandler);

        assetConfig = null
    }

    interface Preview {
        fun pause()
    }

    interface PictureCallback {
        val outputUri: Uri?
        fun onSaved(uri: Uri)
        fun onError(e: Exception)
    }

    fun pause() {
        pausePreview(true)
    }

    fun resume() {
    }

    fun removePreview() {
        // Only a View preview is detached from the layout, but the reference is cleared either
        // way.
        preview?.let{
            if (it is View) {
                removeView(it)
            }
            preview = null
        }
    }

    @Synchronized
    fun pausePreview(forTakingPicture: Boolean) {
        // This does nothing if no preview has been set yet.
        preview?.pause()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
    }

    fun setPreview(preview: Preview) {
        // The preview must be a View because it is added to and removed from this layout as a
        // child.
        if (preview !is View) {
            throw IllegalArgumentException("Preview must be a View")
        }
        removePreview()
        // Layout the preview once posted, because the root view is needed to find the top and bottom views.
        post(Runnable { if (this.preview === preview) layoutPreview(this, preview)
        })
        // The posted check runs later on the UI thread and sees this assignment; if setPreview is
        // called again before then, the check fails and the stale layout is skipped.
        this.preview = preview
    }

    companion object {
        private val shadePaint: Paint
        private val strokePaint: Paint

        init {
            shadePaint = Paint()
            shadePaint.color = -872415232
            shadePaint.style = Paint.Style.FILL
            shadePaint.isAntiAlias = true

            strokePaint = Paint()
            strokePaint.color = Color.WHITE
            strokePaint.style = Paint.Style.STROKE
            // A 2 dp stroke converted to pixels using the app-wide display density.
            strokePaint.strokeWidth = 2 * AppContext.getResources().getDisplayMetrics().density
            strokePaint.isAntiAlias = true
        }
    }
}
