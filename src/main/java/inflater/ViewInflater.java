package inflater;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.activity.EditorActivity2;

/**
 * Inflates a layout with the editor's inflater on the next turn of the main looper, so the caller
 * can finish setting up the parent first, and hands the view to the listener without adding it.
 */
public class ViewInflater {

  /**
   * Receives a view that {@link ViewInflater#inflate(int, ViewGroup, InflateListener)} made.
   */
  public interface InflateListener {
    void onViewInflated(@NonNull View view, @LayoutRes int layoutId, ViewGroup parent);
  }

  private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

  private final LayoutInflater inflater;

  public ViewInflater(@NonNull EditorActivity2 activity) {
    inflater = activity.getLayoutInflater();
  }

  /**
   * The layout params are taken from the parent, but the view is not attached to it.
   */
  public void inflate(@LayoutRes final int layoutId, final ViewGroup parent, @NonNull final InflateListener listener) {
    MAIN_HANDLER.post(() -> {
      View view = inflater.inflate(layoutId, parent, false);
      listener.onViewInflated(view, layoutId, parent);
    });
  }
}
