package ly.img.android.pesdk.ui.model.state

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.ImageSourceItem
import ly.img.android.pesdk.ui.panels.item.IntegerOptionItem
import ly.img.android.pesdk.ui.panels.item.ItemsHelper
import ly.img.android.pesdk.ui.panels.item.ToggleOptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Configuration of the video composition tools: the quick options of the composition panel
 * (0 play/pause, 1 undo, 2 redo) and of its clip trim panel (2 play/pause, 3 delete), whether the
 * user may add clips, and the intent action of the system video picker.
 */
open class UiConfigComposition : ImglySettings {

    // region static
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigComposition> {
            override fun createFromParcel(source: Parcel): UiConfigComposition = UiConfigComposition(source)

            override fun newArray(size: Int): Array<UiConfigComposition?> = arrayOfNulls(size)
        }
    }
    // endregion

    //region Settings
    val quickOptionList: DataSourceArrayList<IntegerOptionItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<IntegerOptionItem>().also {
            ItemsHelper.fillGrouped(
                list = it,
                groups = listOf(
                    listOf(),
                    listOf(
                        ToggleOptionItem(0, R.string.imgly_label_play_pause, ImageSource.create(R.drawable.imgly_icon_play_pause_option))
                    ),
                    listOf(
                        ActionItem(1, R.drawable.imgly_icon_undo, false),
                        ActionItem(2, R.drawable.imgly_icon_redo, false)
                    )
                )
            )
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    val trimQuickOptionList: DataSourceArrayList<IntegerOptionItem> by ImglySettings.DefaultSettingProperty(
        DataSourceArrayList<IntegerOptionItem>().also {
            ItemsHelper.fillGrouped(
                list = it,
                groups = listOf(
                    listOf(
                        ImageSourceItem(3, R.string.imgly_label_delete, ImageSource.create(R.drawable.imgly_icon_delete))
                    ),
                    listOf(
                        ToggleOptionItem(2, R.string.imgly_label_play_pause, ImageSource.create(R.drawable.imgly_icon_play_pause_option))
                    ),
                    listOf()
                )
            )
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    private var addVideos: Boolean by ImglySettings.DefaultSettingProperty(
        true, Boolean::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /**
     * The intent action that opens the system picker for a clip to add.
     */
    var videoPickerIntent: String by ImglySettings.DefaultSettingProperty(
        Intent.ACTION_GET_CONTENT, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    //endregion

    /**
     * Whether clips can be added to the composition, so a video shorter than the minimal length
     * can still be completed.
     */
    val isAllowed: Boolean
        get() = addVideos

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    /**
     * Whether the composition list shows the item that adds a clip.
     */
    fun canAddVideos(): Boolean = addVideos

    fun setCanAddVideos(enabled: Boolean) {
        addVideos = enabled
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()
}
