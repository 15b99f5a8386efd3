package statehost;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * An object that lives in an editor session and can give its state handler.
 */
public interface StateHandlerHost {
    StateHandler getStateHandler();
}
