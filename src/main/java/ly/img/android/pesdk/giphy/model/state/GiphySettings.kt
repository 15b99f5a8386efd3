package ly.img.android.pesdk.giphy.model.state

import android.os.Parcel
import android.os.Parcelable
import giphy.api.GiphyApi
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of the Giphy sticker search.
 */
class GiphySettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The Giphy API key; without one no search is made.
     */
    var apiKey: String? by ImglySettings.DefaultSettingProperty(
        null, String::class.java, RevertStrategy.NONE, true, arrayOf(),
        null, null, null, null, null)

    /**
     * The content rating to search in, such as "g"; null leaves it to Giphy.
     */
    var rating: String? by ImglySettings.DefaultSettingProperty(
        null, String::class.java, RevertStrategy.NONE, true, arrayOf(),
        null, null, null, null, null)

    /**
     * The language of the search terms, such as "en"; null leaves it to Giphy.
     */
    var language: String? by ImglySettings.DefaultSettingProperty(
        null, String::class.java, RevertStrategy.NONE, true, arrayOf(),
        null, null, null, null, null)

    /**
     * Width to height of a cell of the result grid.
     */
    var aspectRatio: Float by ImglySettings.DefaultSettingProperty(
        1f, Float::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(),
        null, null, null, null, null)

    /**
     * Number of columns of the result grid.
     */
    var columns: Int by ImglySettings.DefaultSettingProperty(
        5, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(),
        null, null, null, null, null)

    /**
     * The last search the user typed, shown again when the search opens.
     */
    var searchQuery: String? by ImglySettings.DefaultSettingProperty(
        null, String::class.java, RevertStrategy.NONE, true, arrayOf(),
        null, null, null, null, null)

    /**
     * Where the API is served, ending in a slash: the service's own address unless a host points
     * it at another server.
     */
    var baseUrl: String by ImglySettings.DefaultSettingProperty(
        GiphyApi.BASE_URL, String::class.java, RevertStrategy.NONE, true, arrayOf(),
        null, null, null, null, null)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiphySettings> = object : Parcelable.Creator<GiphySettings> {
            override fun createFromParcel(source: Parcel): GiphySettings = GiphySettings(source)

            override fun newArray(size: Int): Array<GiphySettings?> = arrayOfNulls(size)
        }
    }
}
