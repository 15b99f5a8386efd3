package ly.img.android.pesdk.zalvaza.network.proxy.dao.file

import com.google.gson.annotations.SerializedName
import ly.img.android.pesdk.zalvaza.network.proxy.dao.DataDAO

/**
 * AudioFileDAO
 * <p>
 * Domain Object for an AudioFile
 * class with attributes
 */
class AudioFileDAO(
    id: String,
    type: String,
    @SerializedName("attributes") var attributes: AudioFileAttributesDAO? = null
) : DataDAO(id, type)
