/*
 * Fills the image sticker asset list with the stickers of three provider packs and one custom
 * pack. Each sticker item becomes an asset with its identifier and thumbnail.
 */
package app.assets.defaults;

import java.util.ArrayList;
import java.util.List;

import assets.AssetConfigBuilder;
import customstickers.CustomStickerPack;
import firststickerpack.StickerPackProviderA;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.item.StickerItem;
import secondstickerpack.StickerPackProviderB;
import thirdstickerpack.StickerPackProviderC;

abstract class StickerPackAssetRegistrar {
  /**
   * Registers the stickers of the sticker packs that sdk/config's StickerClass names, each with
   * the id and the image of its item and with ImageStickerAsset.Options.NO_OPTIONS.
   */
  static void registerStickerPacks(StateHandler s) {
    AssetConfigBuilder list = ((AssetConfig) s.getStateModel(AssetConfig.class)).getAssetList(ImageStickerAsset.class);
    // All packs are first gathered into one list, in the order A, B, C, then custom. Because add
    // appends, the assets keep that order.
    List<StickerItem> items = new ArrayList<>(StickerPackProviderA.getStickerPack());
    items.addAll(StickerPackProviderB.getStickerPack());
    items.addAll(StickerPackProviderC.getStickerPack());
    items.addAll(new CustomStickerPack().getItems());
    for (StickerItem item : items) {
      // add does not check ids, so an id found in two packs gives two assets. findById then
      // returns the one from the earlier pack.
      list.add(new ImageStickerAsset(item.getIdentifier(), item.getThumbnailSource(), ImageStickerAsset.Options.NO_OPTIONS));
    }
  }
}
