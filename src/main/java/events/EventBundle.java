package events;

import android.os.Looper;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The event names of one dispatch, with access to the state models of the session they come
 * from.
 */
public class EventBundle {
  private static final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
  /** Delayed calls by target and handler: a new schedule replaces the pending one. */
  private static final Map<Object, Runnable> scheduled = new HashMap<>();

  private final StateHandler stateHandler;
  private final Set<String> events;

  public EventBundle(StateHandler stateHandler, Collection<String> events) {
    this.stateHandler = stateHandler;
    this.events = new HashSet<>(events);
  }

  public boolean hasEvent(String event) {
    return events.contains(event);
  }

  public <T> T getState(Class<T> stateClass) {
    return stateHandler.getStateModel(stateClass);
  }

  /**
   * Runs the handler on the main thread after the delay. A call scheduled again for the same
   * target and handler before it ran replaces the earlier one.
   */
  public void scheduleCall(int delayMs, final Object target, final Handler handler) {
    final Object key = new Pair(target, handler);
    Runnable call = new Runnable() {
      @Override
      public void run() {
        synchronized (scheduled) {
          if (scheduled.get(key) != this) {
            return;
          }
          scheduled.remove(key);
        }
        handler.handle(EventBundle.this, target);
      }
    };
    synchronized (scheduled) {
      Runnable pending = scheduled.put(key, call);
      if (pending != null) {
        mainHandler.removeCallbacks(pending);
      }
    }
    mainHandler.postDelayed(call, delayMs);
  }

  public interface Handler {
    void handle(EventBundle eventBundle, Object target);
  }

  private static final class Pair {
    private final Object first;
    private final Object second;

    Pair(Object first, Object second) {
      this.first = first;
      this.second = second;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Pair && ((Pair) o).first == first && ((Pair) o).second == second;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(first) * 31 + System.identityHashCode(second);
    }
  }
}
