/*
 * Registers four frame assets in the FrameAsset list of the handler's AssetConfig. Each is built
 * from a FrameDefinition that combines a layout with four FrameParts, plus a trailing float passed
 * to FrameAsset. A part is either one image with a fill mode, or a start, middle and end image
 * with the fill mode passed between middle and end. All images come from FrameImages constants
 * through ImageSource.create, and in every frame the parts are passed in the order FIRST, SECOND,
 * THIRD, FOURTH.
 */
package app.assets.defaults;

import assets.AssetConfigBuilder;
import frameconfig.FrameDefinition;
import frameconfig.FrameFillMode;
import frameconfig.FrameLayout;
import frameconfig.FramePart;
import frames.FrameImages;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

abstract class FrameAssetRegistrar {
  static void registerFrames(StateHandler stateHandler) {
    // Every frame goes into this single builder, fetched once from the handler's AssetConfig.
    final AssetConfigBuilder list = ((AssetConfig) stateHandler.getStateModel(AssetConfig.class)).getAssetList(FrameAsset.class);
    // The dia frame is the only one that uses FrameLayout.HorizontalInside and
    // FrameFillMode.Repeat, on its first and fourth parts. It is also the only one that passes
    // 0.075f instead of 0.1f.
    list.add(new FrameAsset("imgly_frame_dia", new FrameDefinition(
      FrameLayout.HorizontalInside,
      new FramePart(ImageSource.create(FrameImages.DIA_FIRST), FrameFillMode.Repeat),
      new FramePart(ImageSource.create(FrameImages.DIA_SECOND_START), ImageSource.create(FrameImages.DIA_SECOND_MIDDLE), FrameFillMode.Stretch,
        ImageSource.create(FrameImages.DIA_SECOND_END)),
      new FramePart(ImageSource.create(FrameImages.DIA_THIRD_START), ImageSource.create(FrameImages.DIA_THIRD_MIDDLE), FrameFillMode.Stretch,
        ImageSource.create(FrameImages.DIA_THIRD_END)),
      new FramePart(ImageSource.create(FrameImages.DIA_FOURTH), FrameFillMode.Repeat)
    ), 0.075f));
    // Art decor, black passepartout and wood passepartout share one shape: VerticalInside, Stretch
    // on every part, and 0.1f. They differ only in their id and their FrameImages constants, so
    // another frame of this kind can copy one of these blocks and swap those values.
    list.add(new FrameAsset("imgly_frame_art_decor", new FrameDefinition(
      FrameLayout.VerticalInside,
      new FramePart(ImageSource.create(FrameImages.ART_DECOR_FIRST), FrameFillMode.Stretch),
      new FramePart(ImageSource.create(FrameImages.ART_DECOR_SECOND_START), ImageSource.create(FrameImages.ART_DECOR_SECOND_MIDDLE), FrameFillMode.Stretch,
        ImageSource.create(FrameImages.ART_DECOR_SECOND_END)),
      new FramePart(ImageSource.create(FrameImages.ART_DECOR_THIRD_START), ImageSource.create(FrameImages.ART_DECOR_THIRD_MIDDLE), FrameFillMode.Stretch,
        ImageSource.create(FrameImages.ART_DECOR_THIRD_END)),
      new FramePart(ImageSource.create(FrameImages.ART_DECOR_FOURTH), FrameFillMode.Stretch)
    ), 0.1f));
    list.add(new FrameAsset("imgly_frame_black_passepartout", new FrameDefinition(
      FrameLayout.VerticalInside,
      new FramePart(ImageSource.create(FrameImages.BLACK_PASSEPARTOUT_FIRST), FrameFillMode.Stretch),
      new FramePart(ImageSource.create(FrameImages.BLACK_PASSEPARTOUT_SECOND_START), ImageSource.create(FrameImages.BLACK_PASSEPARTOUT_SECOND_MIDDLE), FrameFillMode.Stretch,
        ImageSource.create(FrameImages.BLACK_PASSEPARTOUT_SECOND_END)),
      new FramePart(ImageSource.create(FrameImages.BLACK_PASSEPARTOUT_THIRD_START), ImageSource.create(FrameImages.BLACK_PASSEPARTOUT_THIRD_MIDDLE), FrameFillMode.Stretch,
        ImageSource.create(FrameImages.BLACK_PASSEPARTOUT_THIRD_END)),
      new FramePart(ImageSource.create(FrameImages.BLACK_PASSEPARTOUT_FOURTH), FrameFillMode.Stretch)
    ), 0.1f));
    list.add(new FrameAsset("imgly_frame_wood_passepartout", new FrameDefinition(
      FrameLayout.VerticalInside,
      new FramePart(ImageSource.create(FrameImages.WOOD_PASSEPARTOUT_FIRST), FrameFillMode.Stretch),
      new FramePart(ImageSource.create(FrameImages.WOOD_PASSEPARTOUT_SECOND_START), ImageSource.create(FrameImages.WOOD_PASSEPARTOUT_SECOND_MIDDLE), FrameFillMode.Stretch,
        ImageSource.create(FrameImages.WOOD_PASSEPARTOUT_SECOND_END)),
      new FramePart(ImageSource.create(FrameImages.WOOD_PASSEPARTOUT_THIRD_START), ImageSource.create(FrameImages.WOOD_PASSEPARTOUT_THIRD_MIDDLE), FrameFillMode.Stretch,
        ImageSource.create(FrameImages.WOOD_PASSEPARTOUT_THIRD_END)),
      new FramePart(ImageSource.create(FrameImages.WOOD_PASSEPARTOUT_FOURTH), FrameFillMode.Stretch)
    ), 0.1f));
  }
}
