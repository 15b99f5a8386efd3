package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import assets.AssetConfigBuilder
import ly.img.android.pesdk.backend.model.config.AssetConfig2
import ly.img.android.pesdk.backend.model.config.CropRatioConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import resolver.AssetResolver
import kotlin.reflect.KClass

/**
 * A class to config some customised assets for all tools.
 */
open class AssetConfig(parcel: Parcel?) : ImglySettings(parcel) {
    /**
     * Maps each asset type to one builder. The default map already holds the crop ratio list, so
     * crop ratios exist before any asset is added.
     */
    private val assetMaps: HashMap<Class<*>, AssetConfigBuilder<*>> by assetMaps()

    /**
     * Contains all assetResolvers to resolve assets while recovery of the state
     */
    private val resolvers: HashMap<String, AssetResolver> by resolvers()

    constructor() : this(null as Parcel?)

    /**
     * Returns the asset list of the given type, creating and registering it if missing.
     */
    private fun obtainAssetList(assetClass: Class<*>): AssetConfigBuilder<AssetConfig2> {
        // A missing type gets a new empty builder that is stored in the map, so later lookups for
        // that type return the same instance and never null.
        @Suppress("UNCHECKED_CAST")
        return getAssetList(assetClass as Class<AssetConfig2>)
    }

    /**
     * This gets an asset list from a [KClass].
     */
    fun <T : AssetConfig2> getAssetList(assetKey: KClass<T>) = getAssetList(assetKey.java)

    /**
     * This gets an asset list from a Class, creating an empty one if none exists yet.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : AssetConfig2> getAssetList(assetClass: Class<T>): AssetConfigBuilder<T> {
        // A missing type is created and stored here, so this getter never returns null and grows
        // the map.
        val assetList = assetMaps
        return assetList[assetClass] as AssetConfigBuilder<T>?
            ?: AssetConfigBuilder(assetClass).also {
                assetList[assetClass] = it
            }
    }

    /**
     * Always false, whatever assets were added, so this config never reports values that differ
     * from its defaults.
     */
    override fun hasNonDefaults() = false

    override fun describeContents() = 0

    /**
     * Iterates over all given assets and passes them to the asset list of their type.
     */
    fun updateAssets(add: Boolean, vararg assets: AssetConfig2) {
        // Holds the builder of the previous asset so that consecutive assets of one type share a
        // single map lookup.
        var assetList: AssetConfigBuilder<AssetConfig2>? = null
        for (asset in assets) {
            val assetClass: Class<*> = asset.configType
            // Reuse the list of the previous asset as long as the type does not change
            if (assetList == null || assetClass != assetList.getAssetType()) {
                // The lookup runs only when the type changes. Types A, A, A, B, B cost two
                // lookups; A, B, A, B costs four.
                assetList = obtainAssetList(assetClass)
            }
            if (add) {
                assetList?.addOrReplace(asset)
            } else {
                assetList?.remove(asset)
            }
        }
    }

    /**
     * Calls [updateAssets] with `add` set to `false` for the given assets.
     */
    fun removeAssets(vararg assets: AssetConfig2) {
        updateAssets(false, *assets)
    }

    /**
     * Find a [AssetConfig2] by its [type] and its [identifier].
     */
    fun findAsset(type: Class<*>, identifier: String?): AssetConfig2? {
        // Returns null both when no list exists for the type and when the list has no matching id.
        // Unlike getAssetList, no empty list is created here.
        return assetMaps[type]?.findById(identifier)
    }

    /**
     * Find a [AssetConfig2] by its [type] and its [identifier].
     */
    fun findAsset(type: KClass<*>, identifier: String?): AssetConfig2? {
        return findAsset(type.java, identifier)
    }

    /**
     * Same as [findAsset], but this throws an [RuntimeException] if no Asset was found.
     */
    fun requireAsset(assetType: Class<*>, identifier: String): AssetConfig2 {
        // The message names both the id and the type, so an unknown id can be told apart from an
        // unregistered type.
        return findAsset(assetType, identifier) ?: throw RuntimeException("No asset found with ID \"$identifier\" and type \"$assetType\"")
    }

    /**
     * Creates an [AssetResolver] with all needed information from the given serialized map
     * [inflateData].
     */
    fun createAssetResolver(resolverId: String, inflateData: Map<*, *>): AssetResolver? {
        // Returns null when no resolver is registered under resolverId. Otherwise
        // createNewResolver is called on the registered resolver with inflateData, and its result
        // is returned.
        return resolvers[resolverId]?.createNewResolver(inflateData)
    }

    /**
     * Register an [AssetResolver] to resolve corresponding assets.
     */
    fun registerResolver(assetResolver: AssetResolver) {
        // A later resolver with the same resolverId replaces the earlier one.
        resolvers[assetResolver.resolverId] = assetResolver
    }

    companion object {
        /**
         * Creates an instance of [AssetConfig]
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AssetConfig> = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(`in`: Parcel): AssetConfig {
                return AssetConfig(`in`)
            }

            override fun newArray(size: Int): Array<AssetConfig?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The cast is unchecked because HashMap::class.java carries no type arguments, while the
         * property needs the parameterized map type.
         */
        @Suppress("UNCHECKED_CAST")
        private fun assetMaps() = ImglySettings.DefaultSettingProperty(
            HashMap<Class<*>, AssetConfigBuilder<*>>().apply {
                // Default crop ratios: free crop, then fixed ratios given as width and height. For
                // example, 16, 9 is landscape and 9, 16 is its portrait counterpart.
                val cropAsset = AssetConfigBuilder(CropRatioConfig::class.java)
                cropAsset.add(CropRatioConfig.FREE)
                cropAsset.add(CropRatioConfig("imgly_crop_1_1", 1, 1, false))
                cropAsset.add(CropRatioConfig("imgly_crop_16_9", 16, 9, false))
                cropAsset.add(CropRatioConfig("imgly_crop_9_16", 9, 16, false))
                cropAsset.add(CropRatioConfig("imgly_crop_4_3", 4, 3, false))
                cropAsset.add(CropRatioConfig("imgly_crop_3_4", 3, 4, false))
                cropAsset.add(CropRatioConfig("imgly_crop_3_2", 3, 2, false))
                cropAsset.add(CropRatioConfig("imgly_crop_2_3", 2, 3, false))
                this[CropRatioConfig::class.java] = cropAsset
            },
            HashMap::class.java as Class<HashMap<Class<*>, AssetConfigBuilder<*>>>,
            RevertStrategy.NONE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
        )

        @Suppress("UNCHECKED_CAST")
        private fun resolvers() = ImglySettings.DefaultSettingProperty(
            HashMap<String, AssetResolver>(),
            HashMap::class.java as Class<HashMap<String, AssetResolver>>,
            RevertStrategy.NONE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
        )
    }
}
