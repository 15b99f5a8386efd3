package ly.img.android.pesdk.zalvaza.network.proxy.dao.tags

import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO

/**
 * TagDAO
 * <p>
 * A tag resource ("tags") of the proxy.
 */
class TagDAO(id: String, type: String) : DataDAO(id, type)
