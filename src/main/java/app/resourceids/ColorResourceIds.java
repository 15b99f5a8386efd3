/*
 * Holds one resource id as a public static int that any caller may reassign.
 */
package app.resourceids;

public abstract class ColorResourceIds {
    public static int resId = 2131558510;
}
