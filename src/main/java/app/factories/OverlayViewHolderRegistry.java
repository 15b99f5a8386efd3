package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;

public abstract class OverlayViewHolderRegistry {
    /**
     * Keys are exact Class objects, so a subclass of the holder finds no entry.
     */
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(OverlayViewHolder.class, new ly.img.android.pesdk.ui.viewholder.j_2());
    }
}
