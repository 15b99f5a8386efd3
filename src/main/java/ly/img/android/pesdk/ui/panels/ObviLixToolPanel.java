package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The text entry of the text design tool ("imgly_tool_text_design"): the same full-screen entry as
 * {@link LegacyObviLixToolPanel}, which writes the text to the selected text design layer or
 * creates one with the design chosen in {@link ObviLixLayoutToolPanel}.
 */
public class ObviLixToolPanel extends LegacyObviLixToolPanel {
  public ObviLixToolPanel(StateHandler stateHandler) {
    super(stateHandler);
  }
}
