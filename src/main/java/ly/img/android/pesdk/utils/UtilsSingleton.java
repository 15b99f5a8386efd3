/*
 * Holds one shared instance, with construction closed to other classes.
 */
package ly.img.android.pesdk.utils;

public final class UtilsSingleton {

    public static final UtilsSingleton INSTANCE = new UtilsSingleton();

    private UtilsSingleton() {
    }
}
