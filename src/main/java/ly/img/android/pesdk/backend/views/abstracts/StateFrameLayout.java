/*
 * Base FrameLayout that looks up a StateHandler for its context and reads the EditorShowState
 * model from it during construction. It registers itself with the handler while attached to a
 * window. Subclasses hook in through onAttachStateHandler and onDetachStateHandler, which run
 * before registration and after unregistration.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import statehost.StateHandlerHost;

public abstract class StateFrameLayout extends FrameLayout implements StateHandlerHost
{
    protected float density = 1.0F;
    /**
     * Initialized by calling getStateHandler, which finds the field still null, fills it, and
     * returns it; the initializer then stores the same value again. This runs after the super
     * constructor, so getContext and isInEditMode are usable.
     */
    private StateHandler stateHandler = getStateHandler();
    protected EditorShowState showState;

    protected void onAttachStateHandler(StateHandler stateHandler) {}

    protected void onDetachStateHandler(StateHandler stateHandler) {}

    public StateFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        // Relies on the field initializer having already set stateHandler; in edit mode the model
        // comes from a freshly built StateHandler.
        showState = (EditorShowState)stateHandler.getStateModel(EditorShowState.class);
    }

    @Override
    public StateHandler getStateHandler()
    {
        if (stateHandler == null) {
            if (isInEditMode()) {
                stateHandler = new StateHandler(getContext());
            } else {
                try {
                    stateHandler = StateHandler.getInstance(getContext());
                }
                catch (StateHandler.StateHandlerException e) {
                    // The exception is printed and rethrown with its cause, so null is never returned.
                    e.printStackTrace();
                    throw new IllegalStateException("StateHandler is not available for this context", e);
                }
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
        stateHandler.unregister(this);
        // The hook runs after unregister, the reverse of the order in onAttachedToWindow.
        onDetachStateHandler(stateHandler);
    }
}
