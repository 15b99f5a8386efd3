/*
 * Empty abstract base type; it holds no state and defines no methods.
 */
package ly.img.android.pesdk.ui.widgets;

public abstract class AbstractWidgetBase {
}
