/*
 * Base View that obtains a StateHandler at construction, tracks whether it is attached to a
 * window, and registers with the handler only while attached. The three-argument constructor
 * delegates with defStyleRes 0. Subclasses get hooks that run before registration and after
 * unregistration.
 */
package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import statehost.StateHandlerHost;

public abstract class StateView extends View implements StateHandlerHost
{
  protected float density;
  private StateHandler stateHandler = null;
  protected boolean attached = false;

  public StateView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    this(context, attrs, defStyleAttr, 0);
  }

  protected void onAttachStateHandler(StateHandler stateHandler) {}

  protected void onDetachStateHandler(StateHandler stateHandler) {}

  public StateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    stateHandler = getStateHandler();
    density = getResources().getDisplayMetrics().density;
  }

  @Override
  public final StateHandler getStateHandler()
  {
    if (stateHandler == null) {
      try {
        stateHandler = isInEditMode() ? new StateHandler(getContext()) : StateHandler.getInstance(getContext());
      } catch (StateHandler.StateHandlerException e) {
        // The exception is only printed, so the field stays null and the method returns null; the
        // next call tries the lookup again.
        e.printStackTrace();
      }
    }

    return stateHandler;
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // Set before the hook so onAttachStateHandler already sees attached as true; it is cleared on
    // detach before unregistering.
    attached = true;

    onAttachStateHandler(stateHandler);

    stateHandler.register(this);
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    attached = false;

    stateHandler.unregister(this);
    onDetachStateHandler(stateHandler);
  }
}
