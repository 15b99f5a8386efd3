/*
 * Adds the animated image stickers to the ImageStickerAsset list of the handler's AssetConfig.
 * DefaultAssetRegistrar.registerAll calls it right after AdjustmentToolRegistration.init, and
 * ClassPreloader initializes the class beforehand.
 */
package app.assets.defaults;

import assets.AssetConfigBuilder;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import stickers.StickerImages;

abstract class StickerAssetRegistrar {
  /**
   * Registers twelve animated stickers, all with ImageStickerAsset.Options.NO_OPTIONS. Each id is
   * imgly_sticker_animated_ plus a suffix that matches the image constant in upper case, e.g.
   * movie_clap and StickerImages.MOVIE_CLAP. New entries should keep that pairing so an id and its
   * image stay easy to match.
   */
  static void registerStickers(StateHandler s) {
    // The builder is taken once from the AssetConfig state model, and every sticker below is
    // appended to it. Each ImageStickerAsset takes an id, an image from StickerImages and an
    // options value.
    AssetConfigBuilder list = ((AssetConfig) s.getStateModel(AssetConfig.class)).getAssetList(ImageStickerAsset.class);
    // Entries are listed alphabetically by suffix, from camera to thumbs_up. Multi-word suffixes
    // such as movie_clap and thumbs_up use an underscore, as the constant names do.
    list.add(new ImageStickerAsset("imgly_sticker_animated_camera", StickerImages.CAMERA, ImageStickerAsset.Options.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_clouds", StickerImages.CLOUDS, ImageStickerAsset.Options.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_coffee", StickerImages.COFFEE, ImageStickerAsset.Options.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_fire", StickerImages.FIRE, ImageStickerAsset.Options.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_flower", StickerImages.FLOWER, ImageStickerAsset.Options.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_gift", StickerImages.GIFT, ImageStickerAsset.Options.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_heart", StickerImages.HEART, ImageStickerAsset.Options.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_movie_clap", StickerImages.MOVIE_CLAP, ImageStickerAsset.Options.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_rainbow", StickerImages.RAINBOW, ImageStickerAsset.Options.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_stars", StickerImages.STARS, ImageStickerAsset.Options.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_sun", StickerImages.SUN, ImageStickerAsset.Options.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_thumbs_up", StickerImages.THUMBS_UP, ImageStickerAsset.Options.NO_OPTIONS));
  }
}
