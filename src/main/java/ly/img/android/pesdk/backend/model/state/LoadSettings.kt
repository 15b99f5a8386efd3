package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class LoadSettings : ImglySettings {

    var source: Uri? by settingsProperty(
      defaultValue = null, revertStrategy = RevertStrategy.PRIMITIVE, undoable = false, notify = SOURCE
    )

    override fun canUndo(): Boolean = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoadSettings> = object : Parcelable.Creator<LoadSettings> {
            override fun createFromParcel(source: Parcel): LoadSettings = LoadSettings(source)

            override fun newArray(size: Int): Array<LoadSettings?> = arrayOfNulls(size)
        }

        const val SOURCE = "LoadSettings.SOURCE"

        /**
         * The values are inserted without escaping; as plain Ints they need none.
         */
        fun buildCompositionUri(width: Int, height: Int, framesPerSecond: Int): Uri {
            return Uri.parse("VESDK://composition_video?width=$width&height=$height&fps=$framesPerSecond")
        }
    }

    constructor() : super()
    protected constructor(parcel: Parcel) : super(parcel)
}
