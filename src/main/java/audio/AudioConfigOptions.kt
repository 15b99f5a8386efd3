package audio

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.panels.item.CategoryItem

/**
 * The audio pack: the category of the audio tracks that the Zalvaza proxy resolver delivers
 * (registered by ZalvazaResolverSetup). Its tracks come from the resolver, so the category starts
 * without items.
 */
class AudioConfigOptions : CategoryItem {

    constructor() : super("imgly_audio_category_zalvaza", "Zalvaza", ArrayList<Any>())

    private constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioConfigOptions> {
            override fun createFromParcel(source: Parcel): AudioConfigOptions = AudioConfigOptions(source)

            override fun newArray(size: Int): Array<AudioConfigOptions?> = arrayOfNulls(size)
        }
    }
}
