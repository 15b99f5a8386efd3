/*
 * Holds the drawable resource ids for the parts of four frames, eight per frame. Each frame has a
 * FIRST and a FOURTH image, and SECOND and THIRD sets split into START, MIDDLE and END, the three
 * image slots a FramePart can take. FramePackProvider shows each frame's FIRST image as its list
 * item. The fields are read when they are used, so an app must reassign them before the reading
 * code runs; getFramePack builds a new list on each call, so it picks up the current value.
 */
package frames;

/**
 * Drawables of the frame parts (FrameAssetRegistrar).
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FrameImages {
    /**
     * Also the preview image of the Dia item in the frame pack, so replacing it changes that list
     * icon too.
     */
    public static int DIA_FIRST = R.drawable.imgly_frame_dia_first;
    /**
     * START, MIDDLE and END belong to one side: the middle image fills the space between the other
     * two, which keep their own aspect.
     */
    public static int DIA_SECOND_START = R.drawable.imgly_frame_dia_second_start;
    public static int DIA_SECOND_MIDDLE = R.drawable.imgly_frame_dia_second_middle;
    public static int DIA_SECOND_END = R.drawable.imgly_frame_dia_second_end;
    public static int DIA_THIRD_START = R.drawable.imgly_frame_dia_third_start;
    public static int DIA_THIRD_MIDDLE = R.drawable.imgly_frame_dia_third_middle;
    public static int DIA_THIRD_END = R.drawable.imgly_frame_dia_third_end;
    public static int DIA_FOURTH = R.drawable.imgly_frame_dia_fourth;
    /**
     * Art Decor follows the same eight-slot pattern, and its FIRST image is the Art Decor item's
     * preview.
     */
    public static int ART_DECOR_FIRST = R.drawable.imgly_frame_art_decor_first;
    public static int ART_DECOR_SECOND_START = R.drawable.imgly_frame_art_decor_second_start;
    public static int ART_DECOR_SECOND_MIDDLE = R.drawable.imgly_frame_art_decor_second_middle;
    public static int ART_DECOR_SECOND_END = R.drawable.imgly_frame_art_decor_second_end;
    public static int ART_DECOR_THIRD_START = R.drawable.imgly_frame_art_decor_third_start;
    public static int ART_DECOR_THIRD_MIDDLE = R.drawable.imgly_frame_art_decor_third_middle;
    public static int ART_DECOR_THIRD_END = R.drawable.imgly_frame_art_decor_third_end;
    public static int ART_DECOR_FOURTH = R.drawable.imgly_frame_art_decor_fourth;
    /**
     * Black Passepartout uses the same pattern, with FIRST as its preview image.
     */
    public static int BLACK_PASSEPARTOUT_FIRST = R.drawable.imgly_frame_black_passepartout_first;
    public static int BLACK_PASSEPARTOUT_SECOND_START = R.drawable.imgly_frame_black_passepartout_second_start;
    public static int BLACK_PASSEPARTOUT_SECOND_MIDDLE = R.drawable.imgly_frame_black_passepartout_second_middle;
    public static int BLACK_PASSEPARTOUT_SECOND_END = R.drawable.imgly_frame_black_passepartout_second_end;
    public static int BLACK_PASSEPARTOUT_THIRD_START = R.drawable.imgly_frame_black_passepartout_third_start;
    public static int BLACK_PASSEPARTOUT_THIRD_MIDDLE = R.drawable.imgly_frame_black_passepartout_third_middle;
    public static int BLACK_PASSEPARTOUT_THIRD_END = R.drawable.imgly_frame_black_passepartout_third_end;
    public static int BLACK_PASSEPARTOUT_FOURTH = R.drawable.imgly_frame_black_passepartout_fourth;
    /**
     * Wood Passepartout uses the same pattern, with FIRST as its preview image.
     */
    public static int WOOD_PASSEPARTOUT_FIRST = R.drawable.imgly_frame_wood_passepartout_first;
    public static int WOOD_PASSEPARTOUT_SECOND_START = R.drawable.imgly_frame_wood_passepartout_second_start;
    public static int WOOD_PASSEPARTOUT_SECOND_MIDDLE = R.drawable.imgly_frame_wood_passepartout_second_middle;
    public static int WOOD_PASSEPARTOUT_SECOND_END = R.drawable.imgly_frame_wood_passepartout_second_end;
    public static int WOOD_PASSEPARTOUT_THIRD_START = R.drawable.imgly_frame_wood_passepartout_third_start;
    public static int WOOD_PASSEPARTOUT_THIRD_MIDDLE = R.drawable.imgly_frame_wood_passepartout_third_middle;
    public static int WOOD_PASSEPARTOUT_THIRD_END = R.drawable.imgly_frame_wood_passepartout_third_end;
    /**
     * Last of the 32 ids: eight for each of the four frames that FramePackProvider lists besides
     * None.
     */
    public static int WOOD_PASSEPARTOUT_FOURTH = R.drawable.imgly_frame_wood_passepartout_fourth;
}
