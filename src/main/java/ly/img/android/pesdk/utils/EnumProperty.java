/*
 * Reads and writes an ENUM preference through the base store.
 */
package ly.img.android.pesdk.utils;

public class EnumProperty extends BaseProperty {
    public EnumProperty(PrefConfigs.PrefConfig config) {
        super(config, PrefConfigs.PropertyType.ENUM);
    }

    /**
     * Converts the stored name to a constant of the default value's enum class; a name that
     * matches no constant gives the default.
     */
    public Enum getValue() {
        Class enumClass = config.defaultValue.getClass();
        try {
            return Enum.valueOf(enumClass, (String) store.get(config));
        } catch (IllegalArgumentException iae) {
            return (Enum) config.defaultValue;
        }
    }

    public void setValue(Enum value) {
        store.put(config, value);
    }

    public EnumProperty(PrefConfigs.ConfigKey configKey) {
        this(configKey.getConfig());
    }
}
