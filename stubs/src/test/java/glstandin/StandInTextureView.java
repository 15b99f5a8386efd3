package glstandin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Part of the STAND-IN FOR THE GL DRIVER in JVM tests (see {@link StandInGLES20}): Robolectric
 * draws no view with hardware acceleration, so a TextureView never gets the SurfaceTexture that a
 * device makes for it at its first draw. Here an attached TextureView gets its surface once it has
 * a size, and its listener hears of it; the view's own code then reports size changes and destroys
 * the surface when the view leaves the window. Robolectric's EGL14 shadow already lets a window
 * surface be made on it and made current. It is not part of the program.
 */
@Implements(TextureView.class)
public class StandInTextureView extends ShadowTextureView {

    @RealObject
    private TextureView view;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        // After the layout pass, as a draw comes after it.
        view.post(this::makeSurface);
    }

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        reflector(TextureViewReflector.class, view).onSizeChanged(width, height, oldWidth, oldHeight);
        makeSurface();
    }

    private void makeSurface() {
        if (view.isAttachedToWindow() && view.getSurfaceTexture() == null && view.getWidth() > 0 && view.getHeight() > 0) {
            SurfaceTexture surface = new SurfaceTexture(false);
            view.setSurfaceTexture(surface);
            TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
            if (listener != null) {
                listener.onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();

        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
