/*
 * Observes a dialog fragment's lifecycle and, when that fragment is destroyed, clears the panel's
 * selectionInProgress flag so sticker clicks are accepted again.
 */
package ly.img.android.pesdk.ui.panels;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

class SelectionResetObserver implements DefaultLifecycleObserver {

    StickerToolPanel panel;

    SelectionResetObserver(StickerToolPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        panel.selectionInProgress = false;
    }
}
