/*
 * Keeps the state of one image sticker layer: its asset or variant list, the chosen variant, raw
 * size, placement flag and background-removal options, most of them stored through ImglySettings
 * delegates. createLayer resolves the current asset against its parent variant list. That step can
 * set configIndex, and when the result differs it starts a StickerSourceLoader thread that swaps
 * the asset under stateLock and restarts loading if the format changes between GIF and non-GIF.
 * createLayer then returns an animated layer for VESDK or an ImageStickerRenderer. Size getters
 * derive clamped or aspect-normalized values from the raw size, and changes are announced through
 * notifyChange events.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import configuration.ConfigType
import configuration.ToolType
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer
import ly.img.android.pesdk.backend.layer.ImageStickerRenderer
import ly.img.android.pesdk.backend.layer.base.LayerCallbacks
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.StickerAssetList
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalState
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.NumberUtils
import ly.img.android.pesdk.utils.ThreadUtils

open class ImageStickerLayerSettings(parcel: Parcel? = null) : SpriteLayerSettings(parcel) {

  /**
   * Raw sticker size, default 0.75. It is read back clamped through scaledSize and rescaled by
   * serializeAspect in the normalized getters.
   */
  private var stickerSizeValue: Double by ImglySettings.DefaultSettingProperty(.75, Double::class.javaObjectType,
      RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
  /**
   * Holds either a single asset or a StickerAssetList whose variant is picked by configIndex.
   * StickerSourceLoader replaces it while holding stateLock.
   */
  open var stickerConfigValue: ImageStickerAsset? by ImglySettings.DefaultSettingProperty<ImageStickerAsset?>(null,
      ImageStickerAsset::class.java, RevertStrategy.CLONE_REVERT, true, emptyArray<String>(),
      null, null, null, null, null)
  /**
   * Aspect used by getNormalizedSize and getNormalizedAspectSize. Unlike the other delegated
   * values here, it uses RevertStrategy.NONE.
   */
  var serializeAspect: Double by ImglySettings.DefaultSettingProperty(1.0, Double::class.javaObjectType,
      RevertStrategy.NONE, true, emptyArray<String>(), null, null, null, null, null)
  private var variantValue: Int by ImglySettings.DefaultSettingProperty(0, Int::class.javaObjectType,
      RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)
  private var placedValue: Boolean by ImglySettings.DefaultSettingProperty(false, Boolean::class.javaObjectType,
      RevertStrategy.PRIMITIVE, true, emptyArray<String>(), null, null, null, null, null)

  /**
   * True once the sticker has been placed (by [configureSticker]); its renderer then keeps the
   * placement when the source is loaded again.
   */
  val isCropLocked: Boolean
    get() = placedValue

  /**
   * Number of variants of the current asset, kept as a plain field rather than a delegate. It
   * starts at 1 and is set by the asset constructor, createLayer and StickerSourceLoader, and
   * cycleConfig wraps the index with it.
   */
  private var configCount = 1
  fun hasMultipleConfigs() = configCount > 1

  var removeBackground: Boolean by ImglySettings.DefaultSettingProperty(false, Boolean::class.javaObjectType,
      RevertStrategy.PRIMITIVE, true, arrayOf(REMOVE_BACKGROUND), null, null, null, null, null)

  /**
   * Background removal support for the current sticker.
   */
  var bgRemovalSupport: BackgroundRemovalState.SupportState = BackgroundRemovalState.SupportState.UNKNOWN
    set(value) {
      field = value
      // Only YES and NO send an event; setting UNKNOWN changes the field silently.
      when (value) {
        BackgroundRemovalState.SupportState.YES -> notifyChange(BG_REMOVAL_SUPPORTED)
        BackgroundRemovalState.SupportState.NO -> notifyChange(BG_REMOVAL_UNSUPPORTED)
        else -> Unit
      }
    }

  /**
   * Held for a whole StickerSourceLoader run, so concurrent loaders for these settings apply their
   * swaps one after another.
   */
  private val stateLock = ReentrantLock()

  /**
   * Setting the variant.
   * [StickerAssetList]
   */
  var configIndex: Int
    get() = variantValue
    set(value) {
      // Negative values are stored as 0. The upper bound is applied elsewhere by modulo, in
      // cycleConfig and StickerSourceLoader.
      variantValue = value.coerceAtLeast(0)
    }

  fun getNormalizedSize(): Double {
    // With aspect 1.5 and size 0.75 this returns 0.5; with aspect 0.5 the raw 0.75 is returned
    // unchanged.
    return if (serializeAspect < 1) {
      stickerSizeValue
    } else {
      stickerSizeValue / serializeAspect
    }
  }

  /**
   * Sticker size multiplied by the serialize aspect when the aspect is below 1.
   */
  fun getNormalizedAspectSize(): Double {
    // With aspect 0.5 and size 0.75 this gives 0.375; any aspect of 1 or more returns the raw
    // size.
    return if (serializeAspect < 1) {
      stickerSizeValue * serializeAspect
    } else {
      stickerSizeValue
    }
  }

  /**
   * Takes the asset's variantCount so hasMultipleConfigs and cycleConfig see the right count
   * before any layer is created.
   */
  constructor(stickerConfig: ImageStickerAsset) : this() {
    stickerConfigValue = stickerConfig
    configCount = stickerConfig.variantCount
  }

  override val toolId: String
    get() = "imgly_tool_sticker_options"

  override fun getAspectRatio(): Float = 1F

  override fun createLayer(): LayerCallbacks {

    // resolveConfig may replace a variant with its parent list and set configIndex as a side
    // effect. If that happens, the list is applied on a background StickerSourceLoader; otherwise
    // only configCount is refreshed.
    val stickerConfig = resolveConfig(getCurrentConfig())
    if (stickerConfig != getCurrentConfig()) {
      loadStickerSource(stickerConfig)
    } else {
      configCount = stickerConfigValue!!.variantCount
    }

    // For VESDK the layer is built reflectively through AnimatedStickerGlLayer's (StateHandler,
    // settings) constructor. If ClassNotFoundException is thrown, the plain ImageStickerRenderer
    // below is returned instead.
    if (configType == ConfigType.VESDK) {
      try {
        return AnimatedStickerGlLayer::class.java
            .getConstructor(StateHandler::class.java, ImageStickerLayerSettings::class.java)
            .newInstance(stateHandler!!, this) as LayerCallbacks
      } catch (ignored: ClassNotFoundException) {
        // Class does not exist
      }
    }
    return ImageStickerRenderer(stateHandler!!, this)
  }

  override fun supportsMultitouch(): Boolean = false

  override fun getTouchPointCount(): Int? = 4

  /** Scaled size */
  val scaledSize: Double
    get() = NumberUtils.clamp(stickerSizeValue, minStickerScale, maxStickerScale)

  fun getColorMode(): ColorMode {
    // Solid takes precedence over colorized when both counts are non-zero; NONE results only when
    // both are zero.
    return when {
      solidCount != 0 -> ColorMode.SOLID
      colorizedCount != 0 -> ColorMode.COLORIZED
      else -> ColorMode.NONE
    }
  }

  enum class ColorMode(val label: String) { NONE("none"), SOLID("solid"), COLORIZED("colorized"), }

  override fun isSelectable(): Boolean = true

  final override fun isToolEnabled(): Boolean = isFlagSet(ToolType.STICKER)

  /**
   * Prefixes event names with the class name, so POSITION becomes
   * ImageStickerLayerSettings.POSITION.
   */
  override fun formatEvent(event: String): String = "ImageStickerLayerSettings.$event"

  fun cycleConfig() {
    // Wraps to 0 after the last variant: with 3 variants, index 2 moves to 0. With the default
    // count of 1, the index stays 0.
    configIndex = (configIndex + 1) % configCount
    notifyChange(CONFIG)
  }

  fun notifyConfigUpdated() {
    notifyChange(CONFIG)
  }

  fun toggleRemoveBackground() {
    removeBackground = removeBackground.not()
  }

  open fun configureSticker(
      positionX: Double,
      positionY: Double,
      rotation: Float,
      size: Double,
  ): ImageStickerLayerSettings {
    setPositionX(positionX)
    setPositionY(positionY)
    stickerSizeValue = size
    setRotation(rotation)
    // Marks the sticker as placed, which isCropLocked reports, and flags the layer for update
    // before both events are sent.
    placedValue = true
    needsUpdate = true
    notifyChange("ImageStickerLayerSettings.SpriteLayer.POSITION")
    notifyChange("ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID")
    return this
  }

  open fun getCurrentConfig(): ImageStickerAsset {
    val stickerConfig = stickerConfigValue
    // A list yields its variant at configIndex. When no variant is returned, the stored asset
    // itself is used, and a null stored asset throws.
    if (stickerConfig is StickerAssetList) {
      stickerConfig.getAsset(configIndex)?.let { return it }
    }
    return stickerConfigValue!!
  }

  open fun loadStickerSource(rawValue: ImageStickerAsset) {
    StickerSourceLoader(
        "Set_Sticker_Source${System.identityHashCode(null)}",
        this,
        rawValue,
    ).start()
  }

  class StickerSourceLoader(
      name: String,
      private val settings: ImageStickerLayerSettings,
      private val rawValue: ImageStickerAsset,
  ) : ThreadUtils.Task(name) {
    override fun run() {
      val stateLock = settings.stateLock
      // The whole swap runs under stateLock, so the config, configCount and configIndex are
      // updated together.
      stateLock.withLock {
        val newValue = settings.resolveConfig(rawValue)

        val oldValue = settings.stickerConfigValue
        // A change between GIF and non-GIF sources requires reloading
        val needSwitchRenderer = if (oldValue != null) {
          val isNewGif = newValue.imageSource.imageFormat == ImageFileFormat.GIF
          val isOldGif = settings.stickerConfigValue?.imageSource?.imageFormat == ImageFileFormat.GIF
          isNewGif != isOldGif
        } else {
          false
        }

        // When the format changes between GIF and non-GIF, loading is stopped and loadLock is held
        // across the swap; loading then restarts for the new source.
        if (needSwitchRenderer) {
          settings.stopLoading()
          settings.loadLock.lock()
          settings.finishLoading()
        }

        settings.stickerConfigValue = newValue
        settings.configCount = newValue.variantCount
        // Keeps the index inside the new variant range; for example, index 4 with 3 variants
        // becomes 1.
        settings.configIndex %= newValue.variantCount

        if (needSwitchRenderer) {
          settings.loadLock.unlock()
          settings.startLoading()
        }

        settings.notifyChange(CONFIG)
      }
    }
  }

  /**
   * If the asset has a parentId whose AssetConfig entry is a StickerAssetList containing an asset
   * with the same id, configIndex is set to that position and the list is returned; otherwise the
   * input comes back unchanged. For example, a match at index 2 sets configIndex to 2.
   */
  private fun resolveConfig(stickerConfig: ImageStickerAsset): ImageStickerAsset {
    var stickerConfig: ImageStickerAsset = stickerConfig
    val parentId = stickerConfig.parentId
    if (parentId != null) {
      stateHandler.getStateModel(AssetConfig::class)
          .findAsset(ImageStickerAsset::class.java, parentId)?.let { config ->
            (config as? StickerAssetList)?.let { stickerConfigList ->
              for (i in 0 until stickerConfigList.variantCount) {
                val item = stickerConfigList.getAsset(i)
                if (item.id == stickerConfig.id) {
                  configIndex = i
                  stickerConfig = config
                  break
                }
              }
            }
          }
    }
    return stickerConfig
  }

  override fun clone(): Any {
    return super.clone()
  }

  override fun describeContents(): Int = 0

  companion object {
    @JvmField
    var minStickerScale = 0.05
    @JvmField
    var maxStickerScale = 2.5

    @JvmField
    val CREATOR: Parcelable.Creator<ImageStickerLayerSettings> =
        object : Parcelable.Creator<ImageStickerLayerSettings> {
          override fun createFromParcel(source: Parcel): ImageStickerLayerSettings {
            return ImageStickerLayerSettings(source)
          }

          override fun newArray(size: Int): Array<ImageStickerLayerSettings?> {
            return arrayOfNulls(size)
          }
        }

    /**
     * Event names sent through notifyChange. CONFIG is sent by cycleConfig, notifyConfigUpdated
     * and StickerSourceLoader.
     */
    const val REMOVE_BACKGROUND = "ImageStickerLayerSettings.REMOVE_BACKGROUND"
    const val CONFIG = "ImageStickerLayerSettings.CONFIG"
    const val BG_REMOVAL_SUPPORTED = "ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED"
    const val BG_REMOVAL_UNSUPPORTED = "ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED"

    private val notLoadedConfig = ImageStickerAsset(
        "sticker_not_loaded",
        ImageSource.create(ly.img.android.R.drawable.imgly_icon_wait),
    )
  }
}
