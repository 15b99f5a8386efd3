package ly.img.android.pesdk.ui.panels;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.c_2;

class SelectionResetObserver implements c_2 {

    StickerToolPanel panel;

    @Override
    public void b(LifecycleOwner owner) {
        // Clears the panel's guard so the next sticker click is handled again.
        panel.selectionInProgress = false;
    }
}
