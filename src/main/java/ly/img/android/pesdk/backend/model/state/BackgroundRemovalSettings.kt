/*
 * Stores one flag that says whether background removal is on. The flag is flipped by
 * toggleRemoveBackground and set back to false by resetToDefaults. While the flag is true,
 * updating the editor show state also marks EditorShowState as transparent. CREATOR rebuilds the
 * settings from a parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class BackgroundRemovalSettings(parcel: Parcel?) : ImglySettings(parcel) {
    /**
     * The current background removed status.
     */
    var removeBackground: Boolean by removeBackground()

    constructor() : this(null as Parcel?)

    /**
     * Reset any change to initial value
     */
    override fun resetToDefaults() {
        super.resetToDefaults()
        // isToolEnabled is final and always returns true, so this branch always runs and every
        // reset clears the flag.
        if (isToolEnabled()) {
            removeBackground = false
        }
    }

    /**
     * Being final, this cannot be overridden, so no subclass can make resetToDefaults skip
     * clearing the flag.
     */
    final override fun isToolEnabled(): Boolean = true

    /**
     * change the current status to the reverse value
     */
    fun toggleRemoveBackground() {
        removeBackground = !removeBackground
    }

    override fun updateEditorShowState() {
        super.updateEditorShowState()
        // A false flag leaves the transparency as the base update set it; this code never sets it
        // back to false.
        if (removeBackground) {
            getSettings(EditorShowState::class.java).setTransparent(true)
        }
    }

    companion object {
        /**
         * Creates an instance of [BackgroundRemovalSettings]
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BackgroundRemovalSettings> =
            object : Parcelable.Creator<BackgroundRemovalSettings> {
                override fun createFromParcel(`in`: Parcel): BackgroundRemovalSettings {
                    return BackgroundRemovalSettings(`in`)
                }

                override fun newArray(size: Int): Array<BackgroundRemovalSettings?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Defaults to false, which is the same value that resetToDefaults writes back.
         */
        private fun removeBackground() = ImglySettings.DefaultSettingProperty(
            false,
            Boolean::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf(
                "BackgroundRemovalSettings.REMOVE_BACKGROUND"
            ),
            null, null, null, null, null
        )
    }
}
