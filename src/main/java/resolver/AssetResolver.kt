package resolver

import ly.img.android.pesdk.backend.model.config.AssetConfig2
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Recreates assets that are not registered in advance (remote or generated ones) when a saved
 * state is restored. AssetConfig keeps one resolver per [resolverId].
 */
interface AssetResolver {

    /**
     * The key under which AssetConfig registers this resolver.
     */
    val resolverId: String

    /**
     * What this resolver needs to be created again; it is given back to [createNewResolver].
     */
    val data: Map<String, *>

    /**
     * Creates a resolver from the saved [data] of an earlier one, or returns null if the data
     * does not fit.
     */
    fun createNewResolver(data: Map<*, *>): AssetResolver?

    /**
     * Creates the asset with the given id, or returns null if it cannot be had.
     */
    fun createAsset(assetId: String, stateHandler: StateHandler): AssetConfig2?
}
