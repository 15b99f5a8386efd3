/*
 * Applies the default theme: applyTheme fetches the UiConfigTheme state model from the handler and
 * sets ThemeStyles.defaultTheme on it.
 */
package app.assets.defaults;

import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import theme.ThemeStyles;

abstract class ThemeSetup {

    static void applyTheme(StateHandler stateHandler) {
        UiConfigTheme uiConfigTheme = (UiConfigTheme) stateHandler.getStateModel(UiConfigTheme.class);
        uiConfigTheme.setTheme(ThemeStyles.defaultTheme);
    }
}
