package app.assets.defaults;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The registrar of the settings that belong to no tool module. Every tool and asset the editor
 * names already has its own registrar (the main menu is registered by UiConfigSetup), so there is
 * nothing left for it to register.
 */
abstract class MiscConfigSetup {

    static void registerMisc(StateHandler stateHandler) {
    }
}
