/*
 * Maps the EditorShowState.RESUME event name to a call of onResume on a GlView target. The
 * handlers sit in static TreeMaps that the CallbackRegistry getters return. Only the synchrony map
 * gets an entry, and the main-thread and worker-thread maps stay empty. The init call checks a
 * bundle for RESUME and resumes the view at once, so a bundle that already carries RESUME at init
 * time still reaches onResume.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import java.util.Map;
import java.util.TreeMap;

import events.CallbackRegistry;
import events.CallbackRegistry.CallbackInvoker;
import events.EventBundle;

public class EditorShowStateCalls implements CallbackRegistry
{
    private static final TreeMap synchronyCalls = new TreeMap();
    private static final TreeMap mainThreadCalls = new TreeMap();
    private static final TreeMap workerThreadCalls = new TreeMap();
    private static CallbackInvoker initCall = (CallbackInvoker)((eventBundle, target, p_settings) -> resumeIfRequested(eventBundle, target, p_settings));

    private static void resume(EventBundle eventBundle, Object target, boolean p_settings)
    {
        ((GlView)target).onResume();
    }

    // Initial call: resumes the view if the bundle already holds the resume event.
    private static void resumeIfRequested(EventBundle eventBundle, Object target, boolean p_settings)
    {
        // Throws ClassCastException if the target is not a GlView.
        GlView glView = (GlView)target;

        if (eventBundle.hasEvent("EditorShowState.RESUME")) {
            glView.onResume();
        }

    }

    @Override
    public CallbackInvoker getInitCall()
    {
        return initCall;
    }

    @Override
    public Map getMainThreadCalls()
    {
        return mainThreadCalls;
    }

    @Override
    public Map getSynchronyCalls()
    {
        return synchronyCalls;
    }

    @Override
    public Map getWorkerThreadCalls()
    {
        return workerThreadCalls;
    }

    static
    {
        // The key must match the string checked in resumeIfRequested, or init and later dispatch
        // would react to different events.
        synchronyCalls.put("EditorShowState.RESUME", (CallbackInvoker)((eventBundle, target, p_settings) -> resume(eventBundle, target, p_settings)));
    }
}
