package app.assets.defaults

import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.zalvaza.ZalvazaProxyAssetResolver
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * ZalvazaResolverSetup Class<br></br>
 * This class adds the zalvaza proxy asset resolver to the asset config
 */
object ZalvazaResolverSetup {

    /**
     * Register the ZalvazaProxyAssetResolver
     *
     * @param stateHandler StateHandler of the current session
     * @see ZalvazaProxyAssetResolver
     */
    @JvmStatic
    fun registerZalvazaResolver(stateHandler: StateHandler) {
        // REGISTER_RESOLVER is passed as is. Nothing here catches NoClassDefFoundError, so the
        // zalvaza classes must be on the classpath.
        stateHandler.getStateModel(AssetConfig::class).registerResolver(ZalvazaProxyAssetResolver.REGISTER_RESOLVER)
    }
}
