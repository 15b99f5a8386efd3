package app.assets.defaults;

import assets.AssetConfigBuilder;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import stickers.StickerImages;

abstract class StickerAssetRegistrar {
  /**
   * Registers twelve animated stickers, all with ImageStickerAsset.b_2.NO_OPTIONS. Each id is
   * imgly_sticker_animated_ plus a suffix that matches the image constant in upper case, e.g.
   * movie_clap and StickerImages.MOVIE_CLAP. New entries should keep that pairing so an id and its
   * image stay easy to match.
   */
  static void registerStickers(StateHandler s) {
    AssetConfigBuilder list = ((AssetConfig) s.getStateModel(AssetConfig.class)).X(ImageStickerAsset.class);
    list.add(new ImageStickerAsset("imgly_sticker_animated_camera", StickerImages.CAMERA, ImageStickerAsset.b_2.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_clouds", StickerImages.CLOUDS, ImageStickerAsset.b_2.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_coffee", StickerImages.COFFEE, ImageStickerAsset.b_2.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_fire", StickerImages.FIRE, ImageStickerAsset.b_2.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_flower", StickerImages.FLOWER, ImageStickerAsset.b_2.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_gift", StickerImages.GIFT, ImageStickerAsset.b_2.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_heart", StickerImages.HEART, ImageStickerAsset.b_2.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_movie_clap", StickerImages.MOVIE_CLAP, ImageStickerAsset.b_2.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_rainbow", StickerImages.RAINBOW, ImageStickerAsset.b_2.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_stars", StickerImages.STARS, ImageStickerAsset.b_2.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_sun", StickerImages.SUN, ImageStickerAsset.b_2.NO_OPTIONS));
    list.add(new ImageStickerAsset("imgly_sticker_animated_thumbs_up", StickerImages.THUMBS_UP, ImageStickerAsset.b_2.NO_OPTIONS));
  }
}
