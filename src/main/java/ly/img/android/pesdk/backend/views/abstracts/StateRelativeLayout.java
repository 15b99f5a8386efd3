/*
 * RelativeLayout base that fetches a StateHandler in its constructor and registers with it between
 * attach and detach. Subclasses get hooks that run before registration and after unregistration.
 * In edit mode a new StateHandler is built instead of calling StateHandler.getInstance.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import statehost.StateHandlerHost;

public abstract class StateRelativeLayout extends RelativeLayout implements StateHandlerHost
{
    private StateHandler stateHandler = null;
    protected float density;

    protected void onAttachStateHandler(StateHandler stateHandler) {}

    protected void onDetachStateHandler(StateHandler stateHandler) {}

    public StateRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // getStateHandler fills the field itself, so this assignment only repeats the stored
        // value.
        stateHandler = getStateHandler();
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public StateHandler getStateHandler()
    {
        if (stateHandler == null) {
            try {
                stateHandler = isInEditMode() ? new StateHandler(getContext()) : StateHandler.getInstance(getContext());
            }
            catch (StateHandler.StateHandlerException e) {
                // A failed lookup aborts construction with an unchecked exception wrapping the
                // cause, so stateHandler is non-null whenever the constructor returns.
                throw new RuntimeException(e);
            }
        }

        return stateHandler;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        onAttachStateHandler(stateHandler);
        stateHandler.register(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Unregisters before the detach hook, which mirrors onAttachedToWindow in reverse order.
        stateHandler.unregister(this);
        onDetachStateHandler(stateHandler);
    }
}
