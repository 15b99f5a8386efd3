package spriteduration;

/**
 * Title of the sprite duration tool.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class SpriteDurationStrings {
    public static int toolTitle = R.string.imgly_tool_title_sprite_duration;
}
