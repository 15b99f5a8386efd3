package export

import android.content.Intent
import android.net.Uri
import configuration.ConfigType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * What the editor hands back to the host when it closes: how it ended, the edited source, the
 * exported file and the settings the session ended with.
 */
class ExportResult private constructor(
    val status: Status,
    val product: ConfigType,
    val sourceUri: Uri?,
    val outputUri: Uri?,
    val settingsList: SettingsList?
) {

    enum class Status {
        /** The user left the editor without saving. */
        CANCELED,
        /** The edits were rendered into [outputUri]. */
        EXPORT_DONE,
        /** Nothing needed rendering: [outputUri] is the untouched source. */
        DONE_WITHOUT_EXPORT
    }

    /** The result intent: the extras below carry each part of the result. */
    private fun toIntent(): Intent = Intent().apply {
        putExtra(EXTRA_STATUS, status.name)
        putExtra(EXTRA_PRODUCT, product.name)
        putExtra(EXTRA_SOURCE_URI, sourceUri)
        putExtra(EXTRA_RESULT_URI, outputUri)
        settingsList?.let { putExtra(EXTRA_SETTINGS_LIST, it) }
    }

    class Builder(val status: Status) {
        private var product = ConfigType.UNKNOWN
        private var source: Uri? = null
        private var outputUri: Uri? = null
        private var settingsList: SettingsList? = null

        fun setProduct(product: ConfigType) = apply { this.product = product }

        fun setSource(source: Uri?) = apply { this.source = source }

        fun setOutputUri(outputUri: Uri?) = apply { this.outputUri = outputUri }

        fun setSettingsList(settingsList: SettingsList) = apply { this.settingsList = settingsList }

        fun build() = ExportResult(status, product, source, outputUri, settingsList)

        fun buildIntent(): Intent = build().toIntent()
    }

    companion object {
        const val EXTRA_STATUS = "EXPORT_STATUS"
        const val EXTRA_PRODUCT = "EXPORT_PRODUCT"
        const val EXTRA_SOURCE_URI = "SOURCE_IMAGE_URI"
        const val EXTRA_RESULT_URI = "RESULT_IMAGE_URI"
        const val EXTRA_SETTINGS_LIST = "SETTINGS_LIST"
    }
}
