/*
 * Common base for typed preference properties. The constructor throws a RuntimeException when the
 * config's declared type differs from the subclass's type, then gives the property its own new
 * PrefConfigs store.
 */
package ly.img.android.pesdk.utils;

abstract class BaseProperty {
    public BaseProperty(PrefConfigs.PrefConfig config, PrefConfigs.PropertyType type) {
        this.config = config;
        if (config.type != type) {
            throw new RuntimeException("Wrong Property Type: " + config.name + " is " + config.type);
        }
        store = new PrefConfigs();
    }

    protected final PrefConfigs.PrefConfig config;
    protected PrefConfigs store;
}
