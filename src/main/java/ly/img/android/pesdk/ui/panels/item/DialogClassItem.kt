/*
 * Carries a DialogFragment class along with the sticker data of its parent. It writes the class to
 * a Parcel after the parent's fields and reads it back in the same order through CREATOR.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.DialogFragment

open class DialogClassItem : StickerItem {

    val dialogClass: Class<out DialogFragment>

    constructor(parcel: Parcel) : super(parcel) {
        // This must come after super(parcel) has read the parent's fields, mirroring the order
        // used in writeToParcel.
        dialogClass = parcel.readSerializable() as Class<out DialogFragment>
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeSerializable(dialogClass)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DialogClassItem?> = object : Parcelable.Creator<DialogClassItem?> {
            override fun createFromParcel(source: Parcel) = DialogClassItem(source)
            override fun newArray(size: Int) = arrayOfNulls<DialogClassItem?>(size)
        }
    }
}
