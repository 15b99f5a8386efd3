/*
 * EditorActivity pinned to ConfigType.PESDK through a final override.
 */
package ly.img.android.pesdk.ui.activity;

import configuration.ConfigType;

public class PhotoEditorActivity extends EditorActivity {
  @Override
  protected final ConfigType getConfigType() {
    return ConfigType.PESDK;
  }
}
