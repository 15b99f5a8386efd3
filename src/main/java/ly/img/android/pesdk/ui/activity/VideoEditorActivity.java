package ly.img.android.pesdk.ui.activity;

import configuration.ConfigType;

/**
 * EditorActivity pinned to ConfigType.VESDK through a final override.
 */
public class VideoEditorActivity extends EditorActivity {
  @Override
  protected final ConfigType getConfigType() {
    return ConfigType.VESDK;
  }
}
