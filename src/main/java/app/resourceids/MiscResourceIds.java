/*
 * Holds one resource id as a public, reassignable static int field.
 */
package app.resourceids;

public abstract class MiscResourceIds {
    public static int resId = 2131231114;
}
