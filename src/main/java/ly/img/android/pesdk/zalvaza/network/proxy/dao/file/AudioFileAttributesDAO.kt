package ly.img.android.pesdk.zalvaza.network.proxy.dao.file

import com.google.gson.annotations.SerializedName

/**
 * AudioFileAttributesDAO
 * <p>
 * Attributes Data Object for an audio file
 * data class with attributes description, duration, instrumental, versions
 */
data class AudioFileAttributesDAO(
    @SerializedName("description") var description: String?,
    @SerializedName("duration") var duration: Double = -1.0,
    @SerializedName("instrumental") var instrumental: Boolean = false,
    @SerializedName("versions") var versions: AudioFileVersionsDAO
)
