package app.factories;

import java.util.HashMap;

import ly.img.android.pesdk.backend.decoder.sound.$AudioCompositionPCMData_EventAccessor;
import ly.img.android.pesdk.backend.decoder.sound.$AudioSourcePlayer_EventAccessor;
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData;
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer;
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings;
import ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation;
import ly.img.android.pesdk.backend.operator.rox.e1_2;

public abstract class MediaRegistry {
    /**
     * Audio decoding, composition state and operation entries share this map. Keys match by exact
     * Class only.
     */
    public static HashMap factories = new HashMap<>();

    static {
        // These two accessors come from the decoder package itself, unlike the other values.
        factories.put(AudioCompositionPCMData.class, new $AudioCompositionPCMData_EventAccessor());
        factories.put(AudioSourcePlayer.class, new $AudioSourcePlayer_EventAccessor());
        factories.put(VideoCompositionSettings.class, new ly.img.android.pesdk.backend.model.state.d_2());
        factories.put(RoxVideoCompositionOperation.class, new e1_2());
    }
}
