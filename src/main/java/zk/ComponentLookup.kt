package zk

import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.config.AssetConfig2
import ly.img.android.pesdk.backend.model.state.AssetConfig

/**
 * Finds the registered assets of an editor session by their identifier.
 */
object ComponentLookup {
    /**
     * @throws RuntimeException when no asset of the type has the identifier
     */
    @JvmStatic
    fun <T : AssetConfig2> lookup(context: AssetConfig, type: KClass<T>, identifier: String): T {
        @Suppress("UNCHECKED_CAST")
        return context.requireAsset(type.java, identifier) as T
    }
}
