package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.utils.DebugUtils;
import ly.img.android.pesdk.utils.TempFileRegistry;

import configuration.ConfigType;
import configuration.ToolType;
import keymapping.SettingsKeys;
import state.SettingsHolder;
import keys.SettingsKey;

/**
 * List of settings
 */
public class SettingsList implements Parcelable, SettingsHolder, Closeable {

  /**
   * Fair lock shared by every instance. It serialises dump-file writing and reading with the
   * temp-file collector, which writeToParcel sets through a static call for the duration of a
   * write.
   */
  protected static final Lock parcelLock = new ReentrantLock(true);
  public static boolean debugCreatorTrace = false;
  public static final Creator<SettingsList> CREATOR = new Creator<SettingsList>() {
    @Override
    public SettingsList createFromParcel(final Parcel source) {
      return new SettingsList(source);
    }

    @Override
    public SettingsList[] newArray(final int size) {
      return new SettingsList[size];
    }
  };
  protected final HashSet loadedNames = new HashSet<>();
  private final ConfigType config;
  protected Map settingsMap;
  private boolean persistent = false;
  /**
   * Starts at 1 for the creator. release() deletes files only once this count drops to zero.
   */
  private final AtomicInteger refCount = new AtomicInteger(1);
  private boolean released = false;
  private File dumpFile = null;
  public String creatorTrace = "Set SettingsList.DEBUG_SETTINGS_LIST_CREATOR = true, to get a " +
      "creator StackTrace.";

  /**
   * Creates a new list of settings
   *
   * @param config The config that should be load
   */
  public SettingsList(final ConfigType config) {
    if (debugCreatorTrace) {
      creatorTrace = DebugUtils.getStackTrace();
    }
    this.config = config;
    settingsMap = new ConcurrentHashMap();
    ImglyEventDispatcher.register(this);
  }

  /**
   * Create a settings list using a config and a map that will be used as settings
   *
   * @param config      the config
   * @param settingsMap the map to be use
   * @hide
   */
  protected SettingsList(final ConfigType config, Map settingsMap) {
    if (debugCreatorTrace) {
      creatorTrace = DebugUtils.getStackTrace();
    }
    this.config = config;
    this.settingsMap = settingsMap;
  }

  protected SettingsList(Parcel in) {
    if (debugCreatorTrace) {
      creatorTrace = DebugUtils.getStackTrace();
    }

    // The read order must mirror writeToParcel: config, dump file, persistent flag, then the count
    // and names of collected temp files.
    this.config = (ConfigType) in.readSerializable();

    Parcel innerParcel = Parcel.obtain();
    parcelLock.lock();
    try {
      FileInputStream fileInputStream = null;
      try {
        File dumpFile = (File) in.readSerializable();

        this.dumpFile = dumpFile;
        this.persistent = in.readInt() == 1;

        int names = in.readInt();
        for (int i = 0; i < names; i++) {
          this.loadedNames.add(in.readString());
        }

        // The outer parcel carries only the dump file reference. The settings themselves are
        // rebuilt from that file's bytes, copied in 16 KiB chunks.
        if (dumpFile == null) {
          throw new IOException("Settings dump file missing");
        }
        fileInputStream = new FileInputStream(dumpFile);
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 16];
        int len;
        while ((len = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
          outstream.write(buffer, 0, len);
        }
        outstream.flush();
        byte[] byteArray = outstream.toByteArray();

        // unmarshall leaves the data position at the end, so it is reset to 0 before reading.
        innerParcel.unmarshall(byteArray, 0, byteArray.length);
        innerParcel.setDataPosition(0);

        int length = innerParcel.readInt();
        Map<Class, Settings> map = new HashMap<>(length);
        for (int i = 0; i < length; i++) {
          // Each entry is a Serializable class key followed by its Parcelable value, which is
          // loaded with that key's class loader.
          Class key = (Class) innerParcel.readSerializable();
          final Settings value;
          if (key != null) {
            value = innerParcel.readParcelable(key.getClassLoader());
            map.put(key, value);
          }
        }

        settingsMap = new ConcurrentHashMap(map);

        // Every settings object is attached before any afterAttach runs, so afterAttach can reach
        // sibling settings already bound to this list.
        for (Settings settings : map.values()) {
          settings.attachToState(this);
        }
        for (Settings settings : map.values()) {
          settings.afterAttach();
        }

        fileInputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
        if (fileInputStream != null) {
          try {
            fileInputStream.close();
          } catch (IOException ignored) { }
        }
        // On a read failure the list starts empty instead of throwing. Temp-file names already
        // read stay in loadedNames, so release can still delete them.
        settingsMap = new ConcurrentHashMap();
      } finally {
        if (fileInputStream != null) {
          try {
            fileInputStream.close();
          } catch (IOException ignored) { }
        }
      }
    } finally {
      innerParcel.recycle();
      parcelLock.unlock();
    }
  }

  /**
   * A shortcut for config.supports(ToolType)
   *
   * @param toolType ToolType to search for
   * @return If Tool is contained inside the config
   * @see ConfigType#supports(ToolType)
   */
  @Override
  public boolean isSupported(ToolType toolType) {
    return config.supports(toolType);
  }

  /**
   * @return the {@link AssetConfig} if it's exists in this list otherwise add them
   */
  public AssetConfig getAssetConfig() {
    return (AssetConfig) getSettingsByClass(AssetConfig.class);
  }

  /**
   * @return true if this list should persist
   * @hide
   */
  public boolean getPersistent() {
    return persistent;
  }

  @Override
  public synchronized AbstractSettings getSettingsFor(SettingsKey option) {
    return getOrCreateSettings(SettingsKeys.classOf(option));
  }

  /**
   * Returns the settings for the given key, they are created if they do not exist yet.
   *
   * @param settingsClass key of the settings to search for
   * @return the settings object
   * @hide
   * @see #getOrCreateSettings(Class)
   */
  public Settings findSettings(SettingsKey settingsClass) {
    return (Settings) getOrCreateSettings(SettingsKeys.classOf(settingsClass));
  }

  /**
   * Enable this settings for stateClass searches if needs.
   * And get them from map and return only if there exists
   * otherwise create them and return
   *
   * @param settingsClass Class of stateClass to search for
   * @return the settings object
   * @hide
   */
  public synchronized AbstractSettings getOrCreateSettings(Class settingsClass) {
    // stateClass is the concrete type to build for this config, and current is the map key. They
    // can differ, and storage and lookup always use the key.
    Class<? extends AbstractSettings> stateClass = ly.img.android.pesdk.backend.model.state.manager.StateHandler.resolveStateClass(config, settingsClass);
    Class    current = ly.img.android.pesdk.backend.model.state.manager.StateHandler.resolveSettingsKey(settingsClass);

    AbstractSettings object = (AbstractSettings) settingsMap.get(current);
    if (object == null) {
      try {
        Constructor declaredConstructor;
        try {
          // Only a public no-arg constructor is accepted. Any lookup failure is reported as a
          // missing default constructor.
          declaredConstructor = stateClass.getConstructor();
        } catch (Exception e) {
          throw new RuntimeException("StateClass: \"" + stateClass + "\" has no default constructor");
        }
        object = (AbstractSettings) declaredConstructor.newInstance();
        // Stored before attaching, so code run during attachToState or afterAttach that asks for
        // the same key gets this object instead of building a second one.
        settingsMap.put(current, object);
        object.attachToState(this);
        if (object instanceof Settings) {
          ((Settings) object).afterAttach();
        }
      } catch (Exception e) {
        throw new RuntimeException("Error while instance settings class", e);
      }
    }
    return object;
  }

  /**
   * Direct getter for this {@link ConfigType} how is attached to this {@link SettingsList}.
   *
   * @return the attached {@link ConfigType}
   */
  @Override
  public ConfigType getConfig() {
    return config;
  }

  /**
   * Sets the persistent status.
   *
   * @param persistent the new persistent status
   * @see #getPersistent()
   */
  public void setPersistent(boolean persistent) {
    this.persistent = persistent;
  }

  @Override
  public Settings getSettingsByClass(Class settingsClass) {
    return (Settings) getOrCreateSettings(settingsClass);
  }

  @Override
  public void invalidateSettings(Class settingsClass) {
    // Uses the given class as the key directly, without key resolution, and never creates
    // settings. An absent entry is ignored.
    Settings settings = (Settings) settingsMap.get(settingsClass);
    if (settings != null) {
      settings.invalidate();
    }
  }

  /**
   * Calls {@link #release()}
   */
  @Override
  public void close() {
    release();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  protected void finalize() throws Throwable {
    // Logs the creator trace, which is a real stack trace only if debugCreatorTrace was set when
    // this list was built.
    if (!released) {
      Log.e("IMGLY", "Unreleased SettingsList detected. You need to call SettingsList.release() " +
          "to release the junk files.\n" + creatorTrace);
      release();
    }
    super.finalize();
  }

  @Override
  public synchronized AbstractSettings get(final Class klass) {
    return getOrCreateSettings(klass);
  }

  /**
   * Decrements the reference count and, once it reaches zero, removes all files.
   */
  public void release() {
    // Further calls after the final release are ignored.
    if (released) {
      return;
    }
    if (refCount.decrementAndGet() > 0) {
      return;
    }
    released = true;
    parcelLock.lock();
    try {
      TempFileRegistry.deleteFiles(loadedNames);
      loadedNames.clear();
    } finally {
      parcelLock.unlock();
    }
    try {
      if (dumpFile != null) {
        dumpFile.delete();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    parcelLock.lock();
    Parcel innerParcel = Parcel.obtain();
    HashSet<String> collector = new HashSet<String>();
    // When persistent, temp files registered during this write are collected. Their names travel
    // with the parcel, so the receiving list's release deletes them.
    if (persistent) {
      TempFileRegistry.setCollector(collector);
    }
    try {
      dest.writeSerializable(config);

      // Only Settings values with a non-null key are written, and the count says how many.
      Map<Class, AbstractSettings> snapshot = new HashMap<Class, AbstractSettings>((Map<Class, AbstractSettings>) settingsMap);
      int written = 0;
      for (Map.Entry<Class, AbstractSettings> entry : snapshot.entrySet()) {
        if (entry.getValue() instanceof Settings && entry.getKey() != null) {
          written++;
        }
      }
      innerParcel.writeInt(written);
      for (Map.Entry<Class, AbstractSettings> entry : snapshot.entrySet()) {
        if (!(entry.getValue() instanceof Settings) || entry.getKey() == null) {
          continue;
        }
        innerParcel.writeSerializable(entry.getKey());
        innerParcel.writeParcelable((Parcelable) entry.getValue(), flags);
      }

      byte[] parcelContent = innerParcel.marshall();
      File f = null;
      try {
        // The settings bytes go to a temp file, and only the File reference goes into the parcel.
        // The reading list deletes the file in release, and deleteOnExit is a fallback.
        f = File.createTempFile("settingsFile", "dump");
        f.deleteOnExit();
        OutputStream os = new BufferedOutputStream(new FileOutputStream(f));
        try {
          os.write(parcelContent);
        } finally {
          os.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        // Without a file the reader finds a null reference, followed by the same fields.
        f = null;
      }
      dest.writeSerializable(f);
      dest.writeInt(persistent ? 1 : 0);

      dest.writeInt(collector.size());
      for (String file : collector) {
        dest.writeString(file);
      }
    } finally {
      // Cleared in finally so temp files registered after this write are not captured.
      TempFileRegistry.setCollector(null);
      parcelLock.unlock();
      innerParcel.recycle();
    }
  }

}
