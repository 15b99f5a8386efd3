package common;

/**
 * Toast messages of the video composer.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class Messages {
    public static int NOT_A_VIDEO = R.string.imgly_message_not_a_video;
    public static int NO_ACTIVITY = R.string.imgly_message_no_video_picker;
}
