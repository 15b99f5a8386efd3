package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import statehost.StateHandlerHost;

/**
 * RecyclerView that belongs to the editor session of its context. It registers with the state
 * handler while attached to the window.
 */
public abstract class StateRecyclerView extends RecyclerView implements StateHandlerHost
{
    private StateHandler stateHandler = null;

    /**
     * Called when the view is attached, before it registers with the handler.
     */
    protected void onStateAttached(StateHandler stateHandler) {}

    /**
     * Called when the view is detached, after it unregistered from the handler.
     */
    protected void onStateDetached(StateHandler stateHandler) {}

    public StateRecyclerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        stateHandler = getStateHandler();
    }

    @Override
    public StateHandler getStateHandler()
    {
        if (stateHandler == null) {
            try {
                stateHandler = isInEditMode() ? new StateHandler(getContext()) : StateHandler.getInstance(getContext());
            }
            catch (StateHandler.StateHandlerException e) {
                throw new RuntimeException(e);
            }
        }

        return stateHandler;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        onStateAttached(stateHandler);
        stateHandler.register(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        stateHandler.unregister(this);
        onStateDetached(stateHandler);
    }
}
