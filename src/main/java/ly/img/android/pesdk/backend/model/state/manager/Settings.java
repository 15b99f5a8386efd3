package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The persistent kind of state object: it travels in a {@link SettingsList} through a Parcel and
 * takes part in undo and redo through {@link SaveState}.
 */
public abstract class Settings extends AbstractSettings implements Parcelable, Cloneable {

  public Settings() {
    super();
  }

  protected Settings(Parcel in) {
    super(in);
  }

  /**
   * Runs once every settings object of the owner is attached, so it can reach its siblings.
   */
  protected void afterAttach() {
  }

  /**
   * Hook for settings that cache values derived from others: drop the cache here.
   */
  public void invalidate() {
  }

  /**
   * @return false for settings that the history leaves alone
   */
  public boolean canUndo() {
    return true;
  }

  /**
   * @return a snapshot of the undoable values, for {@link #revertState(SaveState)}
   */
  public SaveState createSaveState() {
    return new SaveState(getClass(), new HashMap<String, Object>());
  }

  /**
   * Restores a snapshot made by {@link #createSaveState()} and sends
   * "&lt;Class&gt;.STATE_REVERTED".
   */
  public void revertState(SaveState saveState) {
    notifyChange(getClass().getSimpleName() + ".STATE_REVERTED");
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static class SaveState {
    public final Class<? extends Settings> settingsClass;
    public final Map<String, Object> values;

    public SaveState(Class<? extends Settings> settingsClass, Map<String, Object> values) {
      this.settingsClass = settingsClass;
      this.values = values;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof SaveState && ((SaveState) o).settingsClass == settingsClass
          && ((SaveState) o).values.equals(values);
    }

    @Override
    public int hashCode() {
      return settingsClass.hashCode() * 31 + values.hashCode();
    }
  }
}
