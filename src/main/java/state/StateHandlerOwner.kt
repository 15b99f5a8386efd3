package state

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * An object that works with the state of one editor session and is handed its [StateHandler].
 */
interface StateHandlerOwner {
    var stateHandler: StateHandler

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }
}
