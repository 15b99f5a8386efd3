package ly.img.android.pesdk.zalvaza.network.proxy.dao.file

import com.google.gson.annotations.SerializedName

/**
 * AudioFileVersionsDAO
 * <p>
 * Versions of an audio file
 * data class with attributes mp3, wav
 */
data class AudioFileVersionsDAO(
    @SerializedName("mp3") var mp3: String,
    @SerializedName("wav") var wav: String
)
