package core;

/**
 * Toast messages of the sticker tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class Strings {
    public static int noImagePicker = R.string.imgly_message_no_image_picker;
    public static int notAnImage = R.string.imgly_message_not_an_image;
}
