package uitheme;

/**
 * Theme attributes put into the trim slider ThemeReader.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ThemeKeys {
    public static int inToolPanel = R.attr.imgly_trim_in_tool_panel;
    public static int showPlayButton = R.attr.imgly_trim_show_play_button;
    public static int showStartEndLabels = R.attr.imgly_trim_show_start_end_labels;
    public static int showSeekThumb = R.attr.imgly_trim_show_seek_thumb;
    public static int showCurrentTimeLabel = R.attr.imgly_trim_show_current_time_label;
}
