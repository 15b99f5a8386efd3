package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import configuration.ConfigType
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class SaveSettings : ImglySettings {

  open val isWriteEnabled: Boolean
    get() = false

  /**
   * Specify the output name of your exported model.
   * You can use `<date-pattern>` placeholders, ex:
   * `img_<yyyy_MM_dd_HH_mm_ss>` to specify the output model name.
   * @see .getPlaceholderReplacer
   */
  var outputName: String? by DefaultSettingProperty(
    default = null,
    cls = String::class.java, revertStrategy = RevertStrategy.NONE, keyNames = emptyArray()
  )

  /**
   * Define a folder output for you exported model.
   */
  var outputFolder: String? by DefaultSettingProperty(
    default = null,
    cls = String::class.java, revertStrategy = RevertStrategy.NONE, keyNames = emptyArray()
  )

  /**
   * The format of the output file.
   */
  var exportFormat: ExportFormat by DefaultSettingProperty(
    default = ExportFormat.AUTO,
    cls = ExportFormat::class.java, revertStrategy = RevertStrategy.NONE, keyNames = emptyArray()
  )
    protected set

  /**
   * This Setting holds an *user definable* URI for the export.
   */
  var outputUri: Uri? by DefaultSettingProperty(
    default = null,
    cls = Uri::class.java, revertStrategy = RevertStrategy.NONE, keyNames = arrayOf("AbstractSaveSettings.OUTPUT_URI")
  )
    /**
     * Private setter: outputUri changes only through setOutput, setTempOutput and
     * setUserOutputUri. These keep it non-null only while outputType is USER_URI.
     */
    private set

  /**
   * The Output mode of the export.
   *
   * @see OutputMode
   */
  var outputMode: OutputMode by DefaultSettingProperty(
    default = OutputMode.EXPORT_ALWAYS,
    cls = OutputMode::class.java, revertStrategy = RevertStrategy.NONE, keyNames = emptyArray()
  )

  /**
   * Private backing value, so outputType is changed only by the three output setters and stays in
   * step with outputUri.
   */
  private var outputTypeValue: OutputType by DefaultSettingProperty(
    default = OutputType.TEMP,
    cls = OutputType::class.java, revertStrategy = RevertStrategy.NONE, keyNames = emptyArray()
  )

  /**
   * Contains the type of export that will done afterwards.
   *
   * @see .outputUri
   *
   * @see .outputFolder
   */
  val outputType: OutputType
    get() = outputTypeValue

  /**
   * Sets the Output target to a folder to persist it in the gallery.
   *
   * @param folder Specify an output Folder
   * @param outputName   Specify an name pattern for the generated output model. see comment in [.setOutputName]
   * @see .setOutputName
   *
   * @see .outputFolder
   *
   * @see OutputType.GALLERY_URI
   */
  fun setOutput(folder: String, outputName: String?) {
    // When no name is given, the default pattern depends on configType: VESDK gets a "vid_" prefix
    // and everything else gets "img_". The date placeholder is expanded later by
    // placeholderReplacer.
    val name = outputName ?: if (configType == ConfigType.VESDK) "vid_<yyyy_MM_dd_HH_mm_ss>" else "img_<yyyy_MM_dd_HH_mm_ss>"

    this.outputFolder = folder
    this.outputName = name
    outputTypeValue = OutputType.GALLERY_URI
    // Clears any earlier user URI so it is not used alongside the gallery target.
    this.outputUri = null
  }

  /**
   * use this to set the output to be a temp file.
   *
   * @see OutputType.TEMP
   */
  fun setTempOutput() {
    this.outputTypeValue = OutputType.TEMP
    this.outputUri = null
  }

  /**
   * Sets a user defined output URI.
   *
   * @param outputUri the output.
   */
  fun setUserOutputUri(outputUri: Uri) {
    this.outputTypeValue = OutputType.USER_URI
    this.outputUri = outputUri
  }

  override fun clone(): Any {
    return super.clone()
  }

  @JvmOverloads
  constructor(parcel: Parcel? = null) : super(parcel)

  companion object {

    // A fixed locale keeps formatted dates from varying with the device language.
    val locale: Locale = Locale.US

    /**
     * Replaces every `<pattern>` in a name with the current date formatted by that pattern.
     */
    val placeholderReplacer: Function1<String, String> = { name ->
      Regex("[<]([^<]*)[>]")
        .replace(name) {
          if (it.groupValues.size > 1) {
            // Each placeholder is formatted with its own pattern and a fresh Date. For example,
            // "img_<yyyy>" becomes "img_" followed by the four-digit year. "<>" yields an empty
            // string, and a "<" without a closing ">" is left unchanged. A pattern with letters
            // that SimpleDateFormat rejects throws IllegalArgumentException.
            SimpleDateFormat(it.groupValues[1], locale).format(Date())
          } else {
            ""
          }
        }
    }
  }
}
