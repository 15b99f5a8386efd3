package tools

import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.model.config.AssetConfig2

/**
 * The title of a tool: the string shown in the title bar while the tool with this id is open.
 */
class ToolDataBinding(id: String, @StringRes val titleRes: Int) : AssetConfig2(id) {

    override fun getConfigType(): Class<*> = ToolDataBinding::class.java
}
