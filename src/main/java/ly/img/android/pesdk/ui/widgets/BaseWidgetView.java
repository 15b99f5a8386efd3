package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout;

/**
 * Abstract view that is created without context, attributes or style.
 */
public abstract class BaseWidgetView extends StateRelativeLayout {

    /**
     * Forwards a null context, null attributes and style 0 to the parent.
     */
    protected BaseWidgetView() {
        super(null, null, 0);
    }

}
