package resources;

/**
 * Strings of the audio panels.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class StringResources {
    public static int trackTitleWithArtist = R.string.imgly_audio_track_title_with_artist;
    public static int volumeLabelNeutral = R.string.imgly_audio_volume_neutral;
    public static int volumeLabelNegative = R.string.imgly_audio_volume_negative;
    public static int volumeLabelPositive = R.string.imgly_audio_volume_positive;
    public static int durationFormat = R.string.imgly_audio_duration_format;
}
