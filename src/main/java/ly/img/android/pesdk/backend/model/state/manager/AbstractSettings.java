package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.util.Log;

import java.lang.ref.WeakReference;

import ly.img.android.pesdk.utils.WeakCallSet;

import state.LayerRenderer;
import state.SettingsHolder;

import configuration.ConfigType;
import configuration.ToolType;
import keys.SettingsKey;
import keymapping.SettingsKeys;

/**
 * Base class for all settings objects
 */
public abstract class AbstractSettings {


  /**
   * The owner is held weakly. Until attached, the reference is empty and getOwner() returns null.
   */
  private WeakReference<SettingsHolder> owner = new WeakReference<SettingsHolder>(null);
  private boolean attached = false;
  /**
   * @hide
   */
  protected boolean loaded = false;

  private ChangeCallbacks callbacks = new ChangeCallbacks();
  /**
   * UNKNOWN means there is no config of its own yet. The first attach adopts the owner's config.
   * Example: settings attached under config A and later attached to an owner with config B throw,
   * while re-attaching under A is allowed.
   */
  private ConfigType configType = ConfigType.UNKNOWN;

  /**
   * Creates a new stateClass.
   * <p>
   * To works with it
   * you need attach them to one {@link ly.img.android.pesdk.backend.model.state.manager.StateHandler}
   */
  public AbstractSettings() {

  }

  /**
   * A shortcut to get the ConfigType and call supports()
   *
   * @param flag the flag to compare
   * @return result of getConfigType().supports( flag )
   */
  protected final boolean isFlagSet(ToolType flag) {
    return getConfigType().supports(flag);
  }

  /**
   * Adds a callback to listen for settings state changes.
   *
   * @param callback the callback
   */
  public synchronized void addChangeListener(LayerRenderer callback) {
    // Frozen settings never gain listeners here; the attempt is only logged. removeCallback throws
    // in the same case.
    if (isFrozen()) {
      Log.w("Settings", getClass()
          .getName() + " Object is frozen and " + "can not have an callback");
      return;
    }
    this.callbacks.addCallback(callback);
  }

  /**
   * Callback called when the settings object was attached.
   *
   * @hide
   */
  protected void onAttach() {
  }

  /**
   * Notifies the state handler and all registered listeners about a change.
   *
   * @param from name of the change event
   * @see #addChangeListener(LayerRenderer)
   */
  protected void notifyChange(String from) {
    dispatchChange(from, false);
  }

  /**
   * Notifies the state handler and all registered listeners about a change,
   * unless this stateClass is frozen.
   *
   * @param from  name of the change event
   * @param force passed on to the state handler
   */
  protected void dispatchChange(String from, boolean force) {
    // Frozen settings send nothing. Otherwise, the handler and listeners are notified only when
    // the owner is a StateHandler, so a SettingsList owner or no owner means no notification.
    if (isFrozen()) {
      return;
    }
    ly.img.android.pesdk.backend.model.state.manager.StateHandler stateHandler = getStateHandler();
    if (stateHandler != null) {
      stateHandler.notifyStateChange(from, force);
      callbacks.dispatchStateChange(from);
    }
  }

  /**
   * This function is similar to {@link #getOwner()}, but returns only
   * the owner if it is a {@link ly.img.android.pesdk.backend.model.state.manager.StateHandler}
   *
   * @return this owner if its exist otherwise null
   */
  public ly.img.android.pesdk.backend.model.state.manager.StateHandler getStateHandler() {
    SettingsHolder owner = getOwner();
    return owner instanceof ly.img.android.pesdk.backend.model.state.manager.StateHandler ?
        (ly.img.android.pesdk.backend.model.state.manager.StateHandler) owner : null;
  }

  /**
   * Returns the {@link SettingsHolder} for this stateClass.
   *
   * @return this owner if its exist otherwise null
   * @see #isAttachedToHandler()
   */
  protected SettingsHolder getOwner() {
    return owner.get();
  }

  /**
   * Returns a instance of {@link ly.img.android.pesdk.backend.model.state
   * .manager.Settings} with settingsClazz.
   * If the settings are un available it will be create and add.
   *
   * @param settingsClazz the class of {@link ly.img.android.pesdk.backend.model.state.manager
   *                      .Settings}
   * @return the {@link ly.img.android.pesdk.backend.model.state.manager.Settings} for
   * settingsClazz
   */
  public <T> T getSettings(Class<T> settingsClazz) {
    SettingsHolder owner = this.owner.get();
    // Throws only when there is neither a live owner nor a previous attach.
    if (owner == null && !attached) {
      throw new NotAttachedException();
    }
    // Resolution order: a StateHandler delegates; a Settings subclass goes to any holder; a
    // SettingsList creates other types; otherwise a fresh instance is returned that no holder
    // stores.
    if (owner instanceof ly.img.android.pesdk.backend.model.state.manager.StateHandler) {
      return ((ly.img.android.pesdk.backend.model.state.manager.StateHandler) owner).getSettings(settingsClazz);
    }

    if (owner != null && Settings.class.isAssignableFrom(settingsClazz)) {
      return (T) owner.getSettingsByClass(settingsClazz);
    }

    if (owner instanceof SettingsList) {
      return (T) ((SettingsList) owner).getOrCreateSettings(settingsClazz);
    }

    try {
      return settingsClazz.newInstance();
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    }

  }

  /**
   * Returns a instance of {@link ly.img.android.pesdk.backend.model.state.manager.Settings} with
   * settingsName. If the settings are unavailable it will be create and add.
   *
   * @param settingsName the name of the {@link ly.img.android.pesdk.backend.model.state.manager
   *                     .Settings} which should be retrieved
   * @return the {@link ly.img.android.pesdk.backend.model.state.manager.Settings} for settingsName
   */
  public AbstractSettings getSettingsByName(String settingsName) {
    SettingsHolder owner = this.owner.get();
    // Unlike getSettings, the StateHandler case is checked before the attach check. Without a
    // handler, this always returns a new unstored instance built by name.
    if (owner instanceof ly.img.android.pesdk.backend.model.state.manager.StateHandler) {
      return ((ly.img.android.pesdk.backend.model.state.manager.StateHandler) owner).getSettingsByName(settingsName);
    }
    if (!attached) {
      throw new NotAttachedException();
    }

    try {
      return (AbstractSettings) Class.forName(settingsName).newInstance();
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the config type of this stateClass.
   * If this stateClass holds an own config type it is returned,
   * otherwise the config of the owner {@link #getOwner()}.
   *
   * @return current config stateClass should work with
   */
  public final ConfigType getConfigType() {

    // A config set by attach or read from a parcel takes precedence over the owner's config.
    return this.configType != ConfigType.UNKNOWN ? this.configType : getOwner().getConfig();
  }

  /**
   * Returns a instance of {@link ly.img.android.pesdk.backend.model.state.manager.Settings}
   * with settingsClazz from the current option.
   * If the settings are un available it will be create and add.
   *
   * @param settingsKey the {@link SettingsKey} for the
   *                    {@link ly.img.android.pesdk.backend.model.state.manager.Settings} which
   *                    should be retrieved
   * @return the {@link ly.img.android.pesdk.backend.model.state.manager.Settings} for the settings key
   */
  public AbstractSettings getSettingsOf(final SettingsKey settingsKey) {
    return getSettings((Class<? extends AbstractSettings>) SettingsKeys.classOf(settingsKey));
  }

  /**
   * Check if a settings exists in {@link #getOwner()}.
   *
   * @param klass the class of the settings
   * @return true if {@link #getOwner()} is a
   * {@link ly.img.android.pesdk.backend.model.state.manager.StateHandler} and contains the Settings
   */
  protected boolean containsSettings(Class klass) {
    SettingsHolder owner = this.owner.get();
    if (owner == null && !attached) {
      throw new NotAttachedException();
    }
    if (owner instanceof ly.img.android.pesdk.backend.model.state.manager.StateHandler) {
      return ((ly.img.android.pesdk.backend.model.state.manager.StateHandler) owner).containsSettings(klass);
    }
    return false;
  }

  /**
   * Check if a settings exists in {@link #getOwner()}.
   *
   * @param name the name of the settings
   * @return true if {@link #getOwner()} is a
   * {@link ly.img.android.pesdk.backend.model.state.manager.StateHandler} and contains the Settings
   */
  protected boolean containsSettingsName(String name) {
    SettingsHolder owner = this.owner.get();
    if (owner == null && !attached) {
      throw new NotAttachedException();
    }
    if (owner instanceof ly.img.android.pesdk.backend.model.state.manager.StateHandler) {
      return ((ly.img.android.pesdk.backend.model.state.manager.StateHandler) owner).containsSettingsName(name);
    }
    return false;
  }

  /**
   * @return true if {@link #getOwner()} is a
   * {@link ly.img.android.pesdk.backend.model.state.manager.StateHandler}
   */
  protected boolean isAttachedToHandler() {
    return getOwner() instanceof ly.img.android.pesdk.backend.model.state.manager.StateHandler;
  }

  /**
   * Yea it is frozen, this stateClass and it children have no change listeners.
   *
   * @return by default return false, if return true this stateClass can not have change listeners
   * @see #addChangeListener(LayerRenderer)
   */
  public boolean isFrozen() {
    return false;
  }

  /**
   * @return true if stateClass is not attached
   */
  public boolean isDetached() {
    return owner.get() == null;
  }

  /**
   * Intern!
   * Do not call this!
   */
  protected void attachTo(ly.img.android.pesdk.backend.model.state.manager.StateHandler owner) {
    ConfigType lastConfigType = this.configType;
    // The new config is assigned only after the mismatch check, so a rejected config is not kept.
    ConfigType newConfigType = owner.getConfig();

    if (lastConfigType != ConfigType.UNKNOWN && newConfigType != lastConfigType) {
      throw new IllegalArgumentException("Mixed Settings, found " +
          lastConfigType + " Settings in " +
          newConfigType + " config");
    }
    this.configType = newConfigType;
    this.owner = new WeakReference<SettingsHolder>(owner);
    attached = true;

    // onStateReady runs before onAttach, both after the owner is set, and registration with the
    // handler comes last.
    onStateReady();
    onAttach();
    owner.addSettings(this);
  }

  protected void attachToState(final SettingsHolder owner) {
    ConfigType lastConfigType = this.configType;
    ConfigType newConfigType = owner.getConfig();

    if (lastConfigType != ConfigType.UNKNOWN && newConfigType != lastConfigType) {
      throw new IllegalArgumentException("Mixed Settings, found " +
          lastConfigType + " Settings in " +
          newConfigType + " config");
    }
    this.configType = newConfigType;
    // Unlike attachTo, this marks the settings loaded and does not call addSettings on the owner.
    // SettingsList keeps them in its own map.
    this.loaded = true;
    this.owner = new WeakReference<SettingsHolder>(owner);
    attached = true;

    onStateReady();
    onAttach();
  }

  protected void onStateReady() { }

  /**
   * Remove this settings from the current owner and set the given owner to {@link #getOwner()}
   *
   * @param owner the new owner
   * @hide
   */
  protected void detachFrom(ly.img.android.pesdk.backend.model.state.manager.StateHandler owner) {
    SettingsHolder oldOwner = this.owner.get();
    // The settings are removed from the old StateHandler only when it differs from the given
    // owner. The given owner then becomes the weak owner even though attached turns false.
    if (oldOwner instanceof ly.img.android.pesdk.backend.model.state.manager.StateHandler && oldOwner != owner) {
      ((ly.img.android.pesdk.backend.model.state.manager.StateHandler) oldOwner).removeSettings(this);
    }
    attached = false;
    // TODO: is this needed?
    this.owner = new WeakReference<SettingsHolder>(owner);
  }

  /**
   * Removes a callback from the listeners.
   *
   * @param callback the callback to be removed
   */
  public synchronized void removeCallback(LayerRenderer callback) {
    if (isFrozen()) {
      throw new RuntimeException(getClass().getName() + " is frozen and can not have an callback");
    }
    this.callbacks.remove(callback);
  }

  /**
   * Instantiate a new stateClass.
   *
   * @param in the parcel from which to read
   * @hide
   */
  protected AbstractSettings(Parcel in) {
    // A null parcel leaves the defaults: no class tag is read and the config stays UNKNOWN.
    if (in == null) {
      return;
    }
    // Must match writeToParcel's order: class tag first, then config.
    parceling.ClassTag.read(getClass(), in);
    configType = (ConfigType) in.readSerializable();
  }

  /**
   * @param settingsClazz The specific class of the setting
   * @hide
   */
  public AbstractSettings(Class settingsClazz) {
  }

  public void writeToParcel(Parcel dest, int flags) {
    parceling.ClassTag.write(getClass(), dest);
    dest.writeSerializable(configType);
  }

  private final static class ChangeCallbacks extends WeakCallSet<LayerRenderer> {
    public void dispatchStateChange(String from) {
      for (LayerRenderer layerRenderer : this) {
        layerRenderer.onStateChangeEvent(from);
      }
    }
  }

  public static class NotAttachedException extends AttachRequiredException { }

  public abstract static class AttachRequiredException extends RuntimeException {

    AttachRequiredException() {
      super("This stateClass model must be attached to a StateHandler before you can call this action");
    }
  }
}
