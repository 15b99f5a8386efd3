/*
 * Holds the drawable ids of the shape stickers as static ints, one per sticker.
 * StickerPackProvider reads them each time it builds its pack, so a changed field reaches only
 * packs built after the change.
 */
package stickerimages;

/**
 * Drawables of the shape stickers (StickerShapeConfigs). Not the decoder ImageSource.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ImageSource {
    /**
     * The pack uses this id twice, as the category icon and as the Badge 01 item, so changing it
     * changes both.
     */
    public static int badge01 = R.drawable.imgly_sticker_shapes_badge_01;
    public static int badge04 = R.drawable.imgly_sticker_shapes_badge_04;
    public static int badge06 = R.drawable.imgly_sticker_shapes_badge_06;
    public static int badge08 = R.drawable.imgly_sticker_shapes_badge_08;
    public static int badge11 = R.drawable.imgly_sticker_shapes_badge_11;
    public static int badge12 = R.drawable.imgly_sticker_shapes_badge_12;
    public static int badge13 = R.drawable.imgly_sticker_shapes_badge_13;
    public static int badge15 = R.drawable.imgly_sticker_shapes_badge_15;
    public static int badge18 = R.drawable.imgly_sticker_shapes_badge_18;
    public static int badge19 = R.drawable.imgly_sticker_shapes_badge_19;
    public static int badge20 = R.drawable.imgly_sticker_shapes_badge_20;
    public static int badge28 = R.drawable.imgly_sticker_shapes_badge_28;
    public static int badge32 = R.drawable.imgly_sticker_shapes_badge_32;
    public static int badge35 = R.drawable.imgly_sticker_shapes_badge_35;
    public static int badge36 = R.drawable.imgly_sticker_shapes_badge_36;
    /**
     * The pack makes an item for each of the twenty fields in this class, including these two
     * arrows and the three sprays below.
     */
    public static int arrow02 = R.drawable.imgly_sticker_shapes_arrow_02;
    public static int arrow03 = R.drawable.imgly_sticker_shapes_arrow_03;
    public static int spray01 = R.drawable.imgly_sticker_shapes_spray_01;
    public static int spray03 = R.drawable.imgly_sticker_shapes_spray_03;
    public static int spray04 = R.drawable.imgly_sticker_shapes_spray_04;
}
