package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The option panel of the legacy text design tool ("imgly_tool_text_design_layout_legacy"): the
 * options of [ObviLixOptionToolPanel], returning to the legacy text entry.
 */
open class LegacyObviLixOptionToolPanel(stateHandler: StateHandler) : ObviLixOptionToolPanel(stateHandler) {

  /**
   * Shows the options of the selected layer again after its design changed.
   */
  fun setSelection() {
    refresh()
  }

  override fun selectThisTool() {
    menuState.pushToolById("imgly_tool_text_design_legacy")
  }
}
