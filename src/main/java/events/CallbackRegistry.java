package events;

import java.util.Map;

/**
 * The event table of one kind of event target. The state handler finds it for a registered
 * object through the app.factories maps, runs its init call once at registration, then on each
 * event runs the matching synchrony call at once, the main-thread call on the main looper and the
 * worker call off it.
 */
public interface CallbackRegistry {
  CallbackInvoker getInitCall();

  Map getSynchronyCalls();

  Map getMainThreadCalls();

  Map getWorkerThreadCalls();

  interface CallbackInvoker {
    /**
     * @param isCatchUp true when the init call replays the events raised before the target was
     *                  registered, false for the calls of a new event
     */
    void invoke(EventBundle eventBundle, Object target, boolean isCatchUp);
  }
}
