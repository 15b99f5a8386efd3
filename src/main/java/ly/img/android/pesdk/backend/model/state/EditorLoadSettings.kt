/*
 * Settings object for editor loading that reports itself as not undoable and describes no special
 * parcel contents. It lazily looks up LoadSettings and LoadState through getSettings, and is
 * rebuilt from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

import app.DefaultImages

open class EditorLoadSettings : ImglySettings {

    // region FIELDS


    private val loadSettings = lazy { getSettings(LoadSettings::class.java) }

    /**
     * The lazy wrapper defers each getSettings lookup until first access, rather than running it
     * during construction.
     */
    private val loadState = lazy { getSettings(LoadState::class.java) }
    // endregion

    // region Constructor

    constructor()

    //endregion

    override fun canUndo(): Boolean = false

    // region Cloning API
    /**
     * {@inheritDoc}
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
    // endregion

    /**
     * {@inheritDoc}
     */
    override fun describeContents(): Int {
        return 0
    }

    protected constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EditorLoadSettings> = object : Parcelable.Creator<EditorLoadSettings> {
            override fun createFromParcel(source: Parcel): EditorLoadSettings = EditorLoadSettings(source)
            override fun newArray(size: Int): Array<EditorLoadSettings?> = arrayOfNulls(size)
        }

        // defaultSize is a mutable static, so a change made through any path is seen by all users.
        @JvmField
        var defaultSize = 64
        // This is created once, when the companion object is first initialized.
        private val defaultImageSource = ImageSource.create(DefaultImages.DEFAULT_IMAGE)
    }

}
