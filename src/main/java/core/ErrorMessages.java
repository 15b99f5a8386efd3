package core;

/**
 * Toast messages of the video library tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ErrorMessages {
    public static int invalidVideo = R.string.imgly_message_invalid_video;
    public static int noVideoPicker = R.string.imgly_message_no_video_picker;
}
