/*
 * Registers the built-in shape stickers as ImageStickerAsset entries on the handler's AssetConfig.
 * Each entry pairs an id of the form imgly_sticker_shapes_<kind>_<nn> with the ImageSource field
 * of the same kind and number, so a new shape needs both a matching id and an image field.
 */
package app.assets.defaults;

import assets.AssetConfigBuilder;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import stickerimages.ImageSource;

abstract class StickerShapeConfigs {

    /**
     * Appends twenty shape stickers, all of kind COLORIZED_STICKER, to the AssetConfigBuilder that
     * AssetConfig returns for ImageStickerAsset.class.
     */
    static void registerStickerShapes(StateHandler stateHandler) {
        // The builder is fetched once; all twenty add calls go to it in the order written.
        AssetConfigBuilder assetList = ((AssetConfig) stateHandler.getStateModel(AssetConfig.class)).getAssetList(ImageStickerAsset.class);
        // Fifteen badges come first, in the order 01, 04, 12, 06, 13, 36, 08, 11, 35, 28, 32, 15,
        // 20, 18, 19; the calls follow this written order, not numeric order.
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_01", ImageSource.badge01, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_04", ImageSource.badge04, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_12", ImageSource.badge12, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_06", ImageSource.badge06, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_13", ImageSource.badge13, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_36", ImageSource.badge36, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_08", ImageSource.badge08, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_11", ImageSource.badge11, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_35", ImageSource.badge35, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_28", ImageSource.badge28, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_32", ImageSource.badge32, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_15", ImageSource.badge15, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_20", ImageSource.badge20, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_18", ImageSource.badge18, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_badge_19", ImageSource.badge19, ImageStickerAsset.Options.COLORIZED_STICKER));
        // Two arrows follow the badges, 02 before 03.
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_arrow_02", ImageSource.arrow02, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_arrow_03", ImageSource.arrow03, ImageStickerAsset.Options.COLORIZED_STICKER));
        // Three sprays close the list, in the order 01, 04, 03; a shape added after the last line
        // is added after spray 03.
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_spray_01", ImageSource.spray01, ImageStickerAsset.Options.COLORIZED_STICKER));
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_spray_04", ImageSource.spray04, ImageStickerAsset.Options.COLORIZED_STICKER));
        // Every entry uses COLORIZED_STICKER, and the method does no duplicate check, so a second
        // call repeats all twenty adds.
        assetList.add(new ImageStickerAsset("imgly_sticker_shapes_spray_03", ImageSource.spray03, ImageStickerAsset.Options.COLORIZED_STICKER));
    }
}
