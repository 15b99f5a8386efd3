/*
 * Maps the smart sticker config state class to one handler instance, built at class
 * initialization.
 */
package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.model.state.SmartStickerConfig;

public abstract class SmartStickerRegistry {
    public static HashMap factories = new HashMap<>();

    static {
        factories.put(SmartStickerConfig.class, new ly.img.android.pesdk.backend.model.state.c_2());
    }
}
