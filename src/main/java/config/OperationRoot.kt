package config

/**
 * The operations of the render chain, in render order: the loader first, then the video
 * composition (which passes the loaded image on when it has no parts), the image operations,
 * the saver, and last the operation that draws the result into the preview.
 * Operations that are not part of the build are left out when the chain is loaded.
 */
object OperationRoot {
    @JvmField
    val classes = arrayOf(
        "ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation"
    )
}
