package app.assets.defaults;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import obvilix.ObviLix;
import obvilix.ObviLixBlocksLight;
import obvilix.ObviLixCelebrate;
import obvilix.ObviLixCelebrateSimple;
import obvilix.ObviLixEqualWidth;
import obvilix.ObviLixEqualWidthFat;
import obvilix.ObviLixPreset02;
import obvilix.ObviLixPreset09;
import obvilix.ObviLixPreset10;
import obvilix.ObviLixPreset11;
import obvilix.ObviLixPreset12;
import obvilix.ObviLixPreset13;
import obvilix.ObviLixPreset14;
import obvilix.ObviLixPreset15;
import obvilix.ObviLixPreset16;
import obvilix.ObviLixPreset18;
import textdesignextra.ObviLixPreset04;
import textdesignextra.ObviLixPreset17;

abstract class EffectConfigs {
    static void registerEffects(StateHandler stateHandler) {
        AssetConfig assetConfig = (AssetConfig) stateHandler.getStateModel(AssetConfig.class);
        // All eighteen text designs go to U in one call, in the order listed, starting with the
        // base ObviLix. ObviLixPreset04 and ObviLixPreset17 come from the textdesignextra
        // package rather than obvilix, so both packages must be available to compile this
        // class.
        assetConfig.updateAssets(true, new ObviLix(), new ObviLixPreset02(), new ObviLixBlocksLight(), new ObviLixPreset04(), new ObviLixCelebrate(), new ObviLixCelebrateSimple(), new ObviLixEqualWidth(), new ObviLixEqualWidthFat(), new ObviLixPreset09(), new ObviLixPreset10(), new ObviLixPreset11(), new ObviLixPreset12(), new ObviLixPreset13(), new ObviLixPreset14(), new ObviLixPreset15(), new ObviLixPreset16(), new ObviLixPreset17(), new ObviLixPreset18());
    }
}
