/*
 * The map starts empty; any lookup returns null unless a caller adds entries.
 */
package app.factories;

import java.util.HashMap;

public abstract class OverlayViewHolderRegistry {
    public static HashMap factories = new HashMap<>();

    static {
    }
}
