package res;

/**
 * Styleable of HorizontalListView.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class StyleIds {
    public static int[] HorizontalListView = R.styleable.HorizontalListView;
    public static int HorizontalListView_animated = R.styleable.HorizontalListView_animated;
}
