package app.assets.defaults;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import obvilix.ObviLix;
import obvilix.ObviLixBlocksLight;
import obvilix.ObviLixCelebrate;
import obvilix.ObviLixCelebrateSimple;
import obvilix.ObviLixEqualWidth;
import obvilix.ObviLixEqualWidthFat;
import obvilix.ObviLixAnnotation;
import obvilix.ObviLixBlocksDark;
import obvilix.ObviLixBold;
import obvilix.ObviLixBrush;
import obvilix.ObviLixColorBoxes;
import obvilix.ObviLixCrossOut;
import obvilix.ObviLixImpact;
import obvilix.ObviLixMegaphone;
import obvilix.ObviLixNote;
import obvilix.ObviLixOutline;
import obvilix.ObviLixTiny;

abstract class EffectConfigs {
    static void registerEffects(StateHandler stateHandler) {
        AssetConfig assetConfig = (AssetConfig) stateHandler.getStateModel(AssetConfig.class);
        // All seventeen text designs go to updateAssets in one call, in the order listed, starting
        // with the base ObviLix. Each design carries its own identifier, by which it is looked
        // up.
        assetConfig.updateAssets(true, new ObviLix(), new ObviLixBlocksDark(), new ObviLixBlocksLight(), new ObviLixBold(), new ObviLixCelebrate(), new ObviLixCelebrateSimple(), new ObviLixEqualWidth(), new ObviLixEqualWidthFat(), new ObviLixImpact(), new ObviLixMegaphone(), new ObviLixNote(), new ObviLixOutline(), new ObviLixTiny(), new ObviLixAnnotation(), new ObviLixBrush(), new ObviLixColorBoxes(), new ObviLixCrossOut());
    }
}
