package ly.img.android.pesdk.zalvaza.model.state

import android.os.Parcel
import android.os.Parcelable

import zalvaza.DataProxyClient

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.zalvaza.network.proxy.ZalvazaProxyEndpoints
import ly.img.android.pesdk.zalvaza.network.proxy.ZalvazaProxyPagingSource
import ly.img.android.pesdk.utils.SettingsCache

/**
 * Settings which controls Zalvaza
 *
 */
class ZalvazaSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

  private val settingsCache = SettingsCache()

  /**
   * The paging source used to load the data from Zalvaza
   * Default: [ZalvazaProxyPagingSource]
   */
  var pagingSourceClass: Class<*> by ImglySettings.DefaultSettingProperty(
      ZalvazaProxyPagingSource::class.java, Class::class.java, RevertStrategy.NONE, true, arrayOf(),
      null, null, null, null, null)

  /**
   * The limit on the data paging source will load per page.
   */
  var paginationLimit: Int by ImglySettings.DefaultSettingProperty(
      30, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(),
      null, null, null, null, null)
    /**
     * Only this class can change the page size, so callers always read the default of 30.
     */
    private set

  private var proxySourceUriValue: String? by ImglySettings.DefaultSettingProperty(
      null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(),
      null, null, null, null, null)

  private var proxyHeaderValue: MutableMap<String, String> by ImglySettings.DefaultSettingProperty(
      LinkedHashMap<String, String>(), MutableMap::class.java, RevertStrategy.NONE, true, arrayOf(),
      null, null, null, null, null)

  /**
   * Headers for requests to the proxy
   */
  val proxyHeaders get() = proxyHeaderValue

  /**
   * Source uri for the proxy
   */
  val proxySourceUri: String? get() = proxySourceUriValue

  fun putProxyHeader(name: String, content: String) {
    // The map is changed in place, which bypasses the property setter, so the cache is notified
    // explicitly.
    proxyHeaderValue[name] = content
    settingsCache.notifyChanged()
  }

  /**
   * Returns `true` if the paging source is [ZalvazaProxyPagingSource]
   * and no [proxySourceUri] is specified.
   */
  fun usesProxyPagingSource(): Boolean {
    // Setting any proxySourceUri makes this false, even when the default paging source class is
    // kept.
    return proxySourceUri == null && pagingSourceClass == ZalvazaProxyPagingSource::class.java
  }

  fun setProxySourceUri(sourceUri: String?) {
    // The cache is notified so that endpoints built for the old URI can be rebuilt against the new
    // one.
    proxySourceUriValue = sourceUri
    settingsCache.notifyChanged()
  }

  /**
   * Endpoints of the proxy, created on first access and kept in the cache.
   */
  val proxyEndpoints: ZalvazaProxyEndpoints
    get() {
      val accessor = settingsCache.accessor
      // The cache is marked as accessed before its value is read.
      accessor.isAccessed = true
      val cache = accessor.cache
      var endpoints = cache.value
      if (endpoints == null) {
        if (endpoints != null) {
          cache.onRelease.invoke(endpoints)
        }
        // Without a proxySourceUri, the built-in default base URL is used together with the
        // current headers.
        endpoints = DataProxyClient(
            proxySourceUri ?: "https://cdn.example/static/example-assets/zalvaza/",
            proxyHeaders
        ).retrofit.create(ZalvazaProxyEndpoints::class.java)
        accessor.cache.value = endpoints
      }
      return endpoints as ZalvazaProxyEndpoints
    }

  /**
   * The search query.
   */
  var searchQuery = ""
  override fun clone(): Any = super.clone()

  companion object {
    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<ZalvazaSettings> = object : Parcelable.Creator<ZalvazaSettings> {
      override fun createFromParcel(source: Parcel) = ZalvazaSettings(source)

      override fun newArray(size: Int) = arrayOfNulls<ZalvazaSettings>(size)
    }
  }
}
