/*
 * The map starts empty, so every lookup returns null until something adds entries.
 */
package app.factories;

import java.util.HashMap;

public abstract class ImageFilterRegistry {
    public static HashMap factories = new HashMap<>();

    static {
    }
}
