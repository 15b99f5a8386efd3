package state;

import configuration.ConfigType;
import configuration.ToolType;
import keys.SettingsKey;
import ly.img.android.pesdk.backend.model.state.manager.AbstractSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * Owner of settings objects: a settings list, or the state handler of an editor session.
 */
public interface SettingsHolder {
  ConfigType getConfig();

  Settings getSettingsByClass(Class settingsClass);

  boolean isSupported(ToolType toolType);

  AbstractSettings getSettingsFor(SettingsKey key);

  void invalidateSettings(Class settingsClass);

  AbstractSettings get(Class settingsClass);
}
