/*
 * Binds a preference config of type BOOLEAN, failing in the base constructor for any other type;
 * the key form resolves its config first.
 */
package ly.img.android.pesdk.utils;

public class BooleanProperty extends BaseProperty {
    public BooleanProperty(PrefConfigs.PrefConfig config) {
        super(config, PrefConfigs.PropertyType.BOOLEAN);
    }

    public BooleanProperty(PrefConfigs.ConfigKey configKey) {
        this(configKey.getConfig());

    }
}
