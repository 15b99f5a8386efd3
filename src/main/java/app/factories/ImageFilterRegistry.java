package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder;

public abstract class ImageFilterRegistry {
    /**
     * This is a raw HashMap, so callers must cast the Object that get returns.
     */
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(ImageFilterViewHolder.class, new ly.img.android.pesdk.ui.viewholder.g_2());
    }
}
