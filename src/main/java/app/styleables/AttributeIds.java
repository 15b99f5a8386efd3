/*
 * Array order fixes each attribute's index: 0 for the positive button style, 1 for the title.
 */
package app.styleables;

public abstract class AttributeIds {
    public static int[] attrIds = new int[] {
            R.attr.imgly_positive_button_style,
            R.attr.imgly_textview_title
    };

    public static int version = 1;
    public static int defaultIndex = 0;
}
