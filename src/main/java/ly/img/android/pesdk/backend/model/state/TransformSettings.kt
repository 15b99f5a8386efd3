package ly.img.android.pesdk.backend.model.state

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock

import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.layer.CropLayer
import ly.img.android.pesdk.backend.model.config.CropRatioConfig as CropAspectAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

import configuration.ToolType

import geometry.Matrix2
import geometry.MultiRect
import chunk.RelativeRectFast

/**
 * Crop and Orientation Settings.
 */
open class TransformSettings : AbsLayerSettings {
    /**
     * The rotation in steps of 90 degree.
     */
    protected var orientationRotationValue: Int by ImglySettings.DefaultSettingProperty(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    /**
     * null means no aspect has been chosen, and aspectAsset then resolves one from the image.
     */
    private var aspect: CropAspectAsset? by ImglySettings.DefaultSettingProperty(
        null, CropAspectAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    /**
     * -1.0 means no ratio is set.
     */
    private var aspectRationValue: Double by ImglySettings.DefaultSettingProperty(
        -1.0, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(), null, null, null, null, null
    )
    private var horizontalFlippedValue: Boolean by ImglySettings.DefaultSettingProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    private var hasFixedAspect: Boolean by ImglySettings.DefaultSettingProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * The free rotation offset in degree, added to the 90 degree steps rotation.
     */
    private var orientationOffset: Float by ImglySettings.DefaultSettingProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    private var currentRelativeCropRect: RelativeRectFast by ImglySettings.DefaultSettingProperty(
        RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0),
        RelativeRectFast::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Cached crop rect, computed from the relative crop rect.
     */
    private val cachedCropRect = MultiRect.permanent(0.0f, 0.0f, 0.0f, 0.0f)

    /**
     * True while [cachedCropRect] is up to date.
     */
    private val cropDirty = AtomicBoolean(false)

    private var forcePortraitCrop: CropAspectAsset? by ImglySettings.DefaultSettingProperty(
        null, CropAspectAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
    private var forceLandscapeCrop: CropAspectAsset? by ImglySettings.DefaultSettingProperty(
        null, CropAspectAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    private val transformationMatrix = Matrix2.permanent()
    /**
     * Fair locks. cropRectLock guards the image rect, rotationLock guards the rotation step and
     * offset pair, and cropRectCacheLock guards cachedCropRect.
     */
    private val cropRectLock = ReentrantReadWriteLock(true)
    private val rotationLock = ReentrantReadWriteLock(true)
    private val cropRectCacheLock = ReentrantReadWriteLock(true)
    private val imageRect = Rect()
    private val screenRect = MultiRect.permanent()

    var isCropMaskEnabled: Boolean by ImglySettings.DefaultSettingProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
        private set
    var shouldExportWithCropMask: Boolean by ImglySettings.DefaultSettingProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
        private set
    var cropMaskColor: Int by ImglySettings.DefaultSettingProperty(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
        private set
    var cropMaskCornerRadius: Float by ImglySettings.DefaultSettingProperty(
        0.5f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )
        private set

    /**
     * A size relative to the image, set in onLoadStateChanged.
     */
    private var minCropSize = 0.0

    open fun notifyCropRectChanged() = notifyChange(CROP_RECT)

    companion object {

        // A mutable global shared by all instances and read through the defaultScaleFactor
        // override.
        @JvmField
        var defaultScaleFactor: Float = 1.25f

        @JvmField
        var defaultMinCropSize: Int = 8

        @JvmField
        val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel): TransformSettings {
                return TransformSettings(source)
            }

            override fun newArray(size: Int): Array<TransformSettings?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * crop rect was changed location has changed but the size is the same
         */
        const val CROP_RECT_TRANSLATE = "TransformSettings.CROP_RECT_TRANSLATE"

        /**
         * crop rect was Changed are size is the same but location may also changed
         */
        const val CROP_RECT = "TransformSettings.CROP_RECT"

        /**
         * Orientation offset has changed but crop rect are not the same
         */
        const val ORIENTATION = "TransformSettings.ORIENTATION"

        /**
         * Orientation offset only changed.
         * This is called while rotation.
         */
        const val ORIENTATION_OFFSET = "TransformSettings.ORIENTATION_OFFSET"

        /**
         * Aspect changed.
         */
        const val ASPECT = "TransformSettings.ASPECT"

        /**
         * Rotation changed.
         */
        const val ROTATION = "TransformSettings.ROTATION"

        /**
         * Image flip state changed
         */
        const val HORIZONTAL_FLIP = "TransformSettings.HORIZONTAL_FLIP"
    }

    constructor() : super() {
        notifyChange(CROP_RECT)
    }

    /**
     * The image rect, filled from the source size of the [LoadState] while it is empty.
     */
    private val loadedImageRect: Rect
        get() {
            // An image with a zero source size leaves the rect empty, so the load is retried on
            // every access.
            if (imageRect.isEmpty) {
                cropRectLock.write {
                    val sourceSize = getSettings(LoadState::class.java).sourceSize
                    imageRect.set(0, 0, sourceSize.width, sourceSize.height)
                }
            }
            return imageRect
        }

    /**
     * Returns the aspect asset, resolved from the image if no aspect is set.
     */
    val aspectAsset: CropAspectAsset
        get() {
            aspect?.also { return it }

            val assets = getSettings(AssetConfig::class.java)
            val loadState = getSettings(LoadState::class.java)

            val cropRect = currentRelativeCropRect.toAbsolute(MultiRect.obtain(), loadedImageRect)
            // Falls back to the source width or height when scaleX or scaleY is not above 1.
            val cropWidth =
                if (cropRect.width > 1.0) cropRect.width else loadState.sourceSize.width.toFloat()
            val cropHeight =
                if (cropRect.height > 1.0) cropRect.height else loadState.sourceSize.height.toFloat()
            cropRect.recycle()

            // A zero size would make the division below meaningless, so it falls back to free
            // crop.
            if (cropHeight == 0.0f || cropWidth == 0.0f) return CropAspectAsset.FREE

            val imageAspect = cropWidth / cropHeight
            // A landscape image takes the forced landscape crop, a portrait one the forced portrait
            // crop; without a forced crop for its orientation the closest asset is searched.
            var resolveCrop: CropAspectAsset? = if (imageAspect > 1f) forceLandscapeCrop else forcePortraitCrop

            if (resolveCrop == null) {
                var minAspectDiff = Float.MAX_VALUE
                // The first free asset in the list ends the search, so assets after it are never
                // compared. Before that, the asset with the ratio closest to the crop wins.
                for (crop in assets.getAssetList(CropAspectAsset::class.java)) {
                    val aspectDiff = abs(crop.ratio.toFloat() - imageAspect)
                    if (crop.isFree) {
                        resolveCrop = crop
                        break
                    }
                    if (minAspectDiff > aspectDiff) {
                        resolveCrop = crop
                        minAspectDiff = aspectDiff
                    }
                }
            }

            // Throws when the asset list is empty.
            return resolveCrop
                ?: throw IllegalArgumentException("No CropAspectAsset found, please define one.")
        }

    override val isEditable: Boolean get() = true

    override fun hasNonDefaults(): Boolean {
        // The offset counts as unmodified below 0.001 degrees, which tolerates float noise.
        if (currentRelativeCropRect.isEqual(0.0, 0.0, 1.0, 1.0) && !(abs(orientationOffset) > 0.001f)) {
            val currentAspect = aspect
            if ((currentAspect == null || currentAspect.isFree) && orientationRotationValue == 0 && !horizontalFlippedValue) {
                return false
            }
        }
        return true
    }

    /**
     * Returns the aspect ratio of the crop, or the aspect ratio of the source image if none is set.
     */
    override fun getAspectRatio(): Float {
        return when {
            // -1.0 means no ratio is set, so the source image ratio is used.
            aspectRationValue == -1.0 -> {
                val loadState = getSettings(LoadState::class.java)
                loadState.sourceSize.aspectRatio
            }
            else -> aspectRationValue
        }.toFloat()
    }

    override fun resetToDefaults() {
        super.resetToDefaults()
        // The reset runs only when the transform feature is enabled.
        if (!isToolEnabled()) {
            return
        }
        reset()
    }

    override fun revertState(saveState: Settings.SaveState) {
        super.revertState(saveState)
        // Reverted values may differ from the cached crop, so the cache is marked invalid.
        cropDirty.set(false)
    }

    final override fun isToolEnabled(): Boolean = isFlagSet(ToolType.TRANSFORM)

    override val toolId: String get() = "imgly_tool_transform"

    override fun getDefaultScale(): Float = TransformSettings.defaultScaleFactor

    /**
     * Returns the rotation
     * @see TransformSettings.setRotationDegrees
     */
    open val rotationDegrees: Int
        get() = orientationRotationValue

    /**
     * Writes the cached crop rect into [outCropRect], computing it first if the cache is not valid.
     */
    open fun getCachedCropRect(outCropRect: MultiRect): MultiRect {
        cropRectCacheLock.read {
            // Fast path under the shared read lock. A true flag means the cache is valid, and an
            // empty cached rect is never served.
            if (cropDirty.get() && !cachedCropRect.isEmpty()) {
                outCropRect.set(cachedCropRect)
                return outCropRect
            }
        }
        cropRectCacheLock.write {
            // Double-checked under the write lock: compareAndSet claims the recompute only if no
            // other thread made the cache valid while this one waited for the lock. An empty
            // cached rect always forces a recompute.
            if (cropDirty.compareAndSet(false, true) || cachedCropRect.isEmpty()) {
                cropRectLock.read {
                    // getCropRect writes the result into outCropRect, so the caller gets the fresh
                    // value and the cache receives a copy of it.
                    cropDirty.set(true)
                    cachedCropRect.set(getCropRect(outCropRect, loadedImageRect))
                }
            } else {
                outCropRect.set(cachedCropRect)
            }
        }
        return outCropRect
    }

    /**
     * Returns an MultiRect which represent the current crop rect
     *
     * @see TransformSettings.getTransformation
     */
    open val cropRect: MultiRect
        get() = getCachedCropRect(MultiRect.obtain())

    /**
     * This will compute the crop rect from the relative crop rect
     *
     * @param multiRect the rect that will take the result
     * @param imageRect the image reference image
     * @param snap clamp the crop rect to the aspect
     */
    open fun getCropRect(multiRect: MultiRect, imageRect: Rect, snap: Boolean = true): MultiRect {
        currentRelativeCropRect.toAbsolute(multiRect, imageRect)
        if (snap) {
            clampCropRectToAspect(multiRect, imageRect)
        }
        return multiRect
    }

    /**
     * Computes the crop rect and transforms it with the given transformation.
     */
    open fun getCropRectTransformed(cropRect: MultiRect, transformation: Matrix2): MultiRect {
        return cropRectLock.read {
            getCropRectTransformed(cropRect, transformation, loadedImageRect)
        }
    }

    /**
     * @see TransformSettings.computeRelativeCropRect
     */
    open fun getCropRectTransformed(transformation: Matrix2): MultiRect {
        return cropRectLock.read {
            // The obtained rect is handed to the caller.
            getCropRectTransformed(MultiRect.obtain(), transformation, loadedImageRect)
        }
    }

    /**
     * Return the section from absolute cropRect use the current rotation and the relative crop rect
     */
    open fun getCropRectTransformed(
        cropRect: MultiRect,
        transformation: Matrix2,
        imageRect: Rect
    ): MultiRect {
        getCropRect(cropRect, imageRect)
        transformation.transformRect(cropRect, false)
        return cropRect
    }

    override fun createLayer(): CropLayer {
        return CropLayer(stateHandler)
    }

    /**
     * Updates the image rect, the aspect and the minimal crop size from the source size.
     */
    open fun onLoadStateChanged(loadState: LoadState) {
        val sourceSize = loadState.sourceSize
        cropRectLock.write {
            // Writes the new size under the write lock and invalidates the cache before the aspect
            // is resolved against the new size.
            loadedImageRect.set(0, 0, sourceSize.width, sourceSize.height)
            cropDirty.set(false)
        }
        // aspectAsset is resolved here against the new image size, then stored as a fixed aspect.
        setAspectAsset(aspectAsset)
        // The minimum is relative to the shorter side, e.g. 8 / 800 = 0.01 for an 800 pixel short
        // side.
        minCropSize =
            minOf(defaultMinCropSize / min(sourceSize.width, sourceSize.height).toDouble(), 1.0)

        onStateReady()
    }

    override fun attachTo(stateHandler: StateHandler) {
        super.attachTo(stateHandler)
    }

    /**
     * Sets the rotation as degrees ([0 ,90, 180 or 270])
     *
     * If the rotation swaps width and height, the crop rect is swapped too.
     * With a fixed aspect, the aspect with the inverted ratio is used if one exists.
     */
    open fun setRotationDegrees(degrees: Int) {
        val oldDegrees = orientationRotationValue
        when {
            // True only when the rotation moves between the 0/180 group and the 90/270 group.
            // Width and height then swap around the center, e.g. a 400x300 crop centered at
            // (200,150) becomes 300x400 with the same center.
            oldDegrees % 180 != degrees % 180 -> {
                val cropRect = cropRect
                cropRect.set(
                    cropRect.centerX() - cropRect.height() / 2f,
                    cropRect.centerY() - cropRect.width() / 2f,
                    cropRect.centerX() + cropRect.height() / 2f,
                    cropRect.centerY() + cropRect.width() / 2f
                )
                if (!hasFixedAspect) {
                    applyCropRect(cropRect)

                    // A -1.0 value, which means no ratio is set, stays -1.0 after inversion, so
                    // the unset state survives the swap.
                    aspectRationValue = 1 / aspectRationValue
                    orientationRotationValue = degrees

                    cropDirty.set(false)
                    notifyChange(ROTATION)
                    notifyChange(ORIENTATION)
                    notifyChange(CROP_RECT_TRANSLATE)
                } else {
                    val invertedAspectRatio = 1 / aspectRationValue
                    var updateCropRect = false
                    for (cropAspect in getSettings(AssetConfig::class.java).getAssetList(
                            CropAspectAsset::class.java
                    )) {
                        // Every asset within 0.01 of the inverted ratio is taken, with no break,
                        // so the last match in the list wins. With no match, the aspect and crop
                        // rect stay unchanged and only the rotation moves.
                        if (abs(cropAspect.ratio.toDouble() - invertedAspectRatio) < 0.01) {
                            aspect = cropAspect
                            aspectRationValue = cropAspect.ratio.toDouble()
                            updateCropRect = true
                        }
                    }

                    orientationRotationValue = degrees
                    notifyChange(ROTATION)
                    notifyChange(ORIENTATION)
                    if (updateCropRect) {
                        applyCropRect(cropRect)
                        cropDirty.set(false)
                        notifyChange(CROP_RECT_TRANSLATE)
                        notifyChange(ASPECT)
                    }

                }
                // The rect obtained by the cropRect getter is released here on both branches.
                cropRect.recycle()
            }
            else -> {
                orientationRotationValue = degrees
                cropDirty.set(false)
                notifyChange(ROTATION)
                notifyChange(ORIENTATION)
            }
        }
    }

    /**
     * Rotates the crop rect by ninety degrees, taking the flip into account.
     */
    open fun rotateClockwise() {
        val rotationDegrees = rotationDegrees
        val currentAspectRatio = isHorizontalFlipped

        val newRotationDegrees: Int
        if (!currentAspectRatio) {
            // When not flipped, each call adds 90 degrees. When flipped, each call subtracts 90
            // degrees, because the mirror reverses the visual direction. Any other value maps to
            // 0.
            newRotationDegrees = when (rotationDegrees) {
                0 -> 90
                90 -> 180
                180 -> 270
                else -> 0
            }
        } else {
            newRotationDegrees = when (rotationDegrees) {
                0 -> 270
                90 -> 0
                180 -> 90
                270 -> 180
                else -> 0
            }
        }
        setRotationDegrees(newRotationDegrees)
    }

    /**
     * Toggles the horizontal flip.
     */
    open fun flipHorizontal() {
        setHorizontalFlip(!isHorizontalFlipped)
    }

    val isHorizontalFlipped: Boolean get() = horizontalFlippedValue

    /**
     * Sets whether the current image has been flipped
     *
     * @param horizontalFlip `true` if the image is flipped
     */
    fun setHorizontalFlip(horizontalFlip: Boolean) {
        horizontalFlippedValue = horizontalFlip

        cropDirty.set(false)
        notifyChange(HORIZONTAL_FLIP)
    }

    /**
     * Returns the total rotation, this is the combination of rotation and orientationOffset
     */
    val totalRotation: Float
        get() {
            // Adding 360 keeps small negative offsets positive, e.g. 0 + (-10) + 360 = 350.
            return rotationLock.read {
                (orientationRotationValue + orientationOffset + 360f) % 360
            }
        }

    /**
     * The free rotation offset
     */
    var freeRotationOffset: Float
        get() = orientationOffset
        set(offset) {
            // The step and the offset are written under one lock, so totalRotation never reads a
            // half-updated pair.
            rotationLock.write {
                orientationOffset = offset
                cropDirty.set(false)
            }
            notifyChange(ROTATION)
            notifyChange(ORIENTATION_OFFSET)
        }

    /**
     * Restore the crop as center default
     */
    open fun reset() {
        isCropMaskEnabled = false
        shouldExportWithCropMask = false
        resetRotationAndFlip()
        resetAspect()
    }

    /**
     * Sets the aspect and the crop mask values of the aspect.
     */
    @Synchronized
    open fun setAspectAsset(aspect: CropAspectAsset): TransformSettings {
        this.aspect = aspect
        // A free aspect keeps the previous aspectRationValue. A fixed asset with a null ratio
        // stores -1.0, meaning no ratio is set.
        if (aspect.isFree) {
            hasFixedAspect = false
        } else {
            hasFixedAspect = true
            val ratio = aspect.ratio
            if (ratio != null) {
                aspectRationValue = ratio.toDouble()
            } else {
                aspectRationValue = -1.0
            }
        }
        cropDirty.set(false)

        // The crop mask values are copied from the asset on every call.
        cropMaskColor = aspect.color2
        cropMaskCornerRadius = aspect.defaultPosition
        shouldExportWithCropMask = aspect.isSwapped
        isCropMaskEnabled = aspect.isCentered
        notifyChange(ASPECT)
        return this
    }

    /**
     * True if the current aspect is not the asset aspect
     */
    open val isCustomAspect: Boolean
        get() {
            val cropAspect = aspect ?: aspectAsset
            val cropRect = MultiRect.obtain()
            // snap=false reads the unclamped rect. Clamping would force the asset ratio, so the
            // comparison would always match.
            val realCropAspect = getCropRect(cropRect, loadedImageRect, false)
            val aspectWidth = realCropAspect.width()
            val aspectHeight = realCropAspect.height()
            val realAspectRation = aspectWidth / aspectHeight
            realCropAspect.recycle()

            val aspectAssetRatio = cropAspect.ratio.toFloat()

            // A free aspect is never custom. Otherwise a difference above 0.01 counts as custom.
            return !cropAspect.isFree && abs(aspectAssetRatio - realAspectRation) > 0.01
        }

    /**
     * Returns true if the crop is fixed aspect ratio
     */
    open val isFixedAspect: Boolean
        get() = hasFixedAspect

    /**
     * Resets the aspect to "Free".
     */
    open fun resetAspect() {
        aspect = null
        aspectRationValue = -1.0

        hasFixedAspect = false
        currentRelativeCropRect = RelativeRectFast(0.0, 0.0, 1.0, 1.0, 1.0)

        cropDirty.set(false)
        notifyChange(ASPECT)
        notifyChange(CROP_RECT)
    }

    /**
     * Sets rotation and horizontal flip back to their defaults.
     */
    open fun resetRotationAndFlip() {
        // setFreeRotation(0) already zeroes the 90 degree step, so setRotationDegrees(0) takes the
        // branch that does not swap the crop rect.
        setFreeRotation(0f)
        setHorizontalFlip(false)
        setRotationDegrees(0)
    }

    /**
     * Returns current **Total** rotation and flip transformation, which **may** does not represent the crop rect
     */
    open val transformation: Matrix2
        get() {
            val cropRect = cropRect
            val pivotX = cropRect.centerX()
            val pivotY = cropRect.centerY()
            cropRect.recycle()

            return Matrix2.obtain().apply {
                // The flip is applied after the rotation, mirrored around the same crop center.
                // The caller receives a newly obtained matrix.
                setRotate(totalRotation, pivotX, pivotY)
                if (isHorizontalFlipped) {
                    postScale(-1f, 1f, pivotX, pivotY)
                }
            }
        }

    /**
     * Computes the crop rect relative to an image rect, and sets it as the current crop rect.
     *
     * @param imageRect the image rect used for the computation
     * @return the crop rect relative to the given image rect
     */
    open fun computeRelativeCropRect(imageRect: Rect): RelativeRectFast {
        val absoluteCrop = MultiRect.obtain()
        val realCropAspect = getCropRect(absoluteCrop, imageRect)

        // currentRelativeCropRect is updated in place and then passed to setCropRect as the same
        // object.
        val relativRect = currentRelativeCropRect
        relativRect.computeFrom(imageRect, realCropAspect)
        setCropRect(relativRect)

        realCropAspect.recycle()

        cropDirty.set(false)
        return relativRect
    }

    /**
     * Sets the current crop rect, enlarged to the minimal crop size if it is smaller.
     *
     * @param cropRect needs to be a [RelativeRectFast] strait aligned computed crop rect
     */
    fun setCropRect(cropRect: RelativeRectFast) {
        // Grows the crop to at least minCropSize on its smaller side while keeping its ratio. With
        // minCropSize 0.02 and scale 0.01 x 0.005, the ratio is 2, giving 0.04 x 0.02.
        if (cropRect.scaleX < minCropSize || cropRect.scaleY < minCropSize) {
            val aspectRatio = cropRect.scaleX / cropRect.scaleY
            val widthHalf: Double
            val heightHalf: Double

            if (aspectRatio > 1) {
                widthHalf = aspectRatio * minCropSize / 2.0
                heightHalf = minCropSize / 2.0
            } else {
                heightHalf = minCropSize / aspectRatio / 2.0
                widthHalf = minCropSize / 2.0
            }
            cropRect.setRect(
                cropRect.x - widthHalf,
                cropRect.y - heightHalf,
                cropRect.x + widthHalf,
                cropRect.y + heightHalf
            )
        }
        currentRelativeCropRect = cropRect
        cropDirty.set(false)
        notifyChange(CROP_RECT_TRANSLATE)
    }

    /**
     * Clamps the crop rect to the aspect and to the rotated image rect.
     */
    private fun clampCropRectToAspect(crop: MultiRect, imageRect: Rect) {
        val absoluteCropAspect = aspectAsset
        var cropWidth = crop.width().toDouble()
        var cropHeight = crop.height().toDouble()
        var ratio = cropWidth / cropHeight
        var notifyChanged = false

        if (!absoluteCropAspect.isFree) {
            val aspectRatio = absoluteCropAspect.ratio.toDouble()
            if (aspectRatio != ratio) {
                // Fits the crop to the asset ratio by shrinking one side only, never growing. A
                // 400x400 crop with ratio 16/9 becomes 400x225, and with ratio 0.5 it becomes
                // 200x400.
                if (aspectRatio >= ratio) {
                    cropHeight = cropWidth / aspectRatio
                    notifyChanged = true
                } else if (aspectRatio < ratio) {
                    cropWidth = cropHeight * aspectRatio
                    notifyChanged = true
                }
                ratio = aspectRatio
            }
        }

        val cropClone = MultiRect.obtain(crop)
        // The crop is rotated by the total rotation around its own center and mapped into the
        // image, which gives the room available at this angle.
        transformationMatrix.setRotate(this.totalRotation, crop.centerX(), crop.centerY())
        transformationMatrix.mapRectToImage(cropClone, imageRect, true)
        val cloneWidth = cropClone.width().toDouble()
        val cloneHeight = cropClone.height().toDouble()
        val cloneRatio = cloneWidth / cloneHeight

        // If the crop is larger than that room, it is scaled down to fit while keeping the ratio
        // from the step above.
        if (ratio >= cloneRatio && cropWidth > cloneWidth) {
            cropHeight = cloneWidth / ratio
            cropWidth = cloneWidth
            notifyChanged = true
        } else if (ratio <= cloneRatio && cropHeight > cloneHeight) {
            cropWidth = cloneHeight * ratio
            cropHeight = cloneHeight
            notifyChanged = true
        }

        // notifyChanged is only a local flag marking that the size changed. No listener is
        // notified here.
        if (notifyChanged) {
            crop.set(
                (crop.centerX() - cropWidth / 2.0).toFloat(),
                (crop.centerY() - cropHeight / 2.0).toFloat(),
                (crop.centerX() + cropWidth / 2.0).toFloat(),
                (crop.centerY() + cropHeight / 2.0).toFloat()
            )
        }

        // Rotates the resized crop, clips it to the image and moves the crop center onto the
        // clipped center, so the crop stays inside the image.
        cropClone.apply {
            set(crop)
            transformationMatrix.setRotate(
                totalRotation,
                cropClone.centerX(),
                cropClone.centerY()
            )
            transformationMatrix.mapRect(cropClone)
            clipTo(imageRect)
            crop.setCenter(cropClone.centerX(), cropClone.centerY())
            cropClone.recycle()
        }
    }

    /**
     * Converts the given absolute crop rect into the relative crop rect and sets it.
     */
    open fun applyCropRect(cropRect: MultiRect) {
        // Updates the current relative rect in place before setCropRect stores it.
        val relativeRect = currentRelativeCropRect
        cropRectLock.read {
            relativeRect.computeFrom(loadedImageRect, cropRect)
        }
        setCropRect(relativeRect)
    }

    /**
     * Sets the total rotation, split into the 90 degree steps rotation and the free offset.
     */
    fun setFreeRotation(degree: Float) {
        rotationLock.write {
            // Splits the angle into the nearest 90 degree step and a remainder, e.g. 140 gives 140
            // / 90 = 1.56, rounded to 2, so 180 with offset -40. This sends ROTATION but not
            // ORIENTATION_OFFSET.
            orientationRotationValue = (degree % 360 / 90.0).roundToInt() * 90
            orientationOffset = degree - orientationRotationValue
            cropDirty.set(false)
        }
        notifyChange(ROTATION)
    }

    /**
     * Applies an externally calculated screen transformation and builds the crop rect out of it.
     */
    open fun setScreenTransform(transformation: Matrix2, screenRect: MultiRect) {
        this.screenRect.set(screenRect)
        val relative = transformation.createInverted()
        relative.transformRect(this.screenRect, false)
        relative.recycle()

        // The screen rect, transformed in place above, becomes the new relative crop through
        // setCropRect, which also enforces the minimum size.
        cropRectLock.read {
            currentRelativeCropRect.computeFrom(loadedImageRect, this.screenRect)
        }
        setCropRect(currentRelativeCropRect)
    }

    override val iconRes: Int? get() = ly.img.android.pesdk.R.drawable.imgly_icon_rotate

    protected constructor(parcel: Parcel) : super(parcel) {
        notifyChange(CROP_RECT)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
