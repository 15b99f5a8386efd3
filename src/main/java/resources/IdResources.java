package resources;

/**
 * View ids of the audio panels.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class IdResources {
    public static int quickOptionList = R.id.quickOptionList;
    public static int trackTitle = R.id.imgly_audio_options_track_title;
    public static int volumeSlider = R.id.imgly_audio_options_volume_slider;
    public static int coverImage = R.id.imgly_audio_track_cover;
    public static int title = R.id.imgly_audio_track_title;
    public static int artist = R.id.imgly_audio_track_artist;
    public static int duration = R.id.imgly_audio_track_duration;
    public static int enabledView = R.id.imgly_audio_track_enabled;
    public static int selectedView = R.id.imgly_audio_track_selected;
    public static int galleryFragmentContainer = R.id.imgly_audio_gallery_fragment_container;
}
