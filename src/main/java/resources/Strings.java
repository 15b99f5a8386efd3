/*
 * Holds reassignable string resource ids as static ints; most of them come in title and message
 * pairs, with button labels at the end.
 */
package resources;

/**
 * Strings of the editor activity.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class Strings {
    public static int videoMinLengthTitle = R.string.imgly_video_min_length_title;
    public static int videoMinLengthMessage = R.string.imgly_video_min_length_message;
    /**
     * This pair is separate from the minimum-length pair above, so each can be reassigned on its
     * own.
     */
    public static int editorExportCanceledOnVideoLengthTitle = R.string.imgly_export_canceled_video_length_title;
    public static int editorExportCanceledOnVideoLengthMessage = R.string.imgly_export_canceled_video_length_message;
    public static int labelCancel = R.string.imgly_label_cancel;
    public static int labelOk = R.string.imgly_label_ok;
    public static int confirmExit = R.string.imgly_confirm_exit;
    /**
     * confirmExitVesdk is a second exit-confirmation string beside confirmExit, held in its own
     * field.
     */
    public static int confirmExitVesdk = R.string.imgly_confirm_exit_vesdk;
    public static int editorErrorTitle = R.string.imgly_editor_error_title;
    public static int editorErrorMessage = R.string.imgly_editor_error_message;
    /**
     * The save-denied group has a rationale as well as a title and message, making three ids.
     */
    public static int saveErrorDeniedRationale = R.string.imgly_save_error_denied_rationale;
    public static int saveErrorDeniedTitle = R.string.imgly_save_error_denied_title;
    public static int saveErrorDeniedMessage = R.string.imgly_save_error_denied_message;
    public static int labelGrant = R.string.imgly_label_grant;
    public static int labelDismiss = R.string.imgly_label_dismiss;
}
