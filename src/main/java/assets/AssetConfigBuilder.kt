package assets

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.AssetConfig2

/**
 * The assets of one type, in the order they were added, with lookup by id.
 *
 * Adding an asset that is not an instance of the list's type throws ClassCastException, so an
 * untyped (raw) caller cannot put a foreign asset into the list.
 */
open class AssetConfigBuilder<T : AssetConfig2>(private val assetType: Class<T>) : Iterable<T>, Parcelable {

    private val assets = ArrayList<T>()

    /**
     * The type this list was created for.
     */
    fun getAssetType(): Class<T> = assetType

    /**
     * Appends the asset, even if an asset with the same id is already listed. findById then
     * still returns the earlier one.
     */
    fun add(asset: T) {
        assets.add(adopt(asset))
    }

    /**
     * Replaces the first asset with the same id at its position, or appends the asset if none
     * has that id.
     */
    fun addOrReplace(asset: T) {
        val item = adopt(asset)
        val index = assets.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            assets[index] = item
        } else {
            assets.add(item)
        }
    }

    fun remove(asset: T) {
        assets.remove(asset)
    }

    /**
     * The first asset with the given id, or null (also for a null id).
     */
    fun findById(id: String?): T? {
        if (id == null) return null
        return assets.firstOrNull { it.id == id }
    }

    override fun iterator(): Iterator<T> = assets.iterator()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(assetType)
        dest.writeList(assets)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssetConfigBuilder<*>> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): AssetConfigBuilder<*> {
                val builder = AssetConfigBuilder(source.readSerializable() as Class<AssetConfig2>)
                ArrayList<AssetConfig2>().apply { source.readList(this, builder.assetType.classLoader) }.forEach { builder.add(it) }
                return builder
            }

            override fun newArray(size: Int) = arrayOfNulls<AssetConfigBuilder<*>>(size)
        }
    }

    /**
     * Checks the type and gives the members of a group their parent id.
     */
    private fun adopt(asset: T): T {
        val item: T = assetType.cast(asset)
        if (item is AssetConfig2.AssetGroup) {
            for (variant in 0 until item.variantCount) {
                item.getAsset(variant)?.parentId = item.id
            }
        }
        return item
    }
}
