package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * UI state of the video library tool: the index of the last chosen clip category.
 */
class UiStateVideoLibrary : ImglyState() {
  /** Index of the selected category in the category list, -1 for none. */
  var selected: Int = -1
}
