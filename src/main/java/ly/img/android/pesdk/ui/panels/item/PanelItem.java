/*
 * Base for the panel list entries: it holds a display name, an optional thumbnail source and a
 * dirty flag, and defines the parcel prefix that every subclass extends. Constructors that take a
 * resource id resolve the title through AppContext at construction time. Subclasses supply the
 * layout and write their own fields after name and thumbnail when parceling, so their parcel
 * constructors must call super(parcel) before reading anything.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

import app.AppContext;

public abstract class PanelItem implements AdapterItem {
    public static final String FLAVOR_OPTION_LIST = "FLAVOR_OPTION_LIST";
    public static final String FLAVOR_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_OPTION_LIST_FOLDER_SUBITEM";
    public static final String FLAVOR_QUICK_OPTION_LIST = "FLAVOR_QUICK_OPTION_LIST";
    public static final String FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM";
    protected static final int ORIGINAL_THUMBNAIL_SIZE = -1;
    /**
     * Starts true for every new item and changes only through setDirtyFlag. It is not written to
     * the parcel, so an item read back from one is dirty again.
     */
    protected boolean isDirty = true;
    private String name;
    private ImageSource thumbnailSource;

    protected PanelItem() {
    }

    protected PanelItem(int titleResId) {
        this(AppContext.getContext().getString(titleResId), null);
    }

    protected PanelItem(int titleResId, ImageSource thumbnailSource) {
        this(AppContext.getContext().getString(titleResId), thumbnailSource);
    }

    protected PanelItem(Parcel parcel) {
        this.name = parcel.readString();
        this.thumbnailSource = parcel.readParcelable(ImageSource.class.getClassLoader());
    }

    protected PanelItem(String name2) {
        this(name2, null);
    }

    protected PanelItem(String name2, ImageSource thumbnailSource2) {
        this.name = name2;
        this.thumbnailSource = thumbnailSource2;
    }

    /**
     * Returns null when there is no thumbnail source; otherwise it asks for a square bitmap with
     * the given size on both sides.
     */
    private Bitmap loadThumbnailBitmap(int size) {
        ImageSource imageSource = this.thumbnailSource;
        return imageSource != null ? imageSource.getBitmap(size, size, false) : null;
    }

    public int describeContents() {
        return 0;
    }

    public abstract int getLayout();

    /**
     * Ignores the string and falls back to getLayout(), so a subclass that does not override this
     * returns one layout for every argument.
     */
    public int getLayout(String str) {
        return getLayout();
    }

    public String getName() {
        return this.name;
    }

    public int getThumbnailResId() {
        ImageSource imageSource = this.thumbnailSource;
        // 0 stands both for no source and for a source whose getResourceId returns 0.
        return imageSource != null ? imageSource.getResourceId() : 0;
    }

    public Bitmap getThumbnailBitmap() {
        // Passes -1, the value of ORIGINAL_THUMBNAIL_SIZE.
        return getThumbnailBitmap(-1);
    }

    public Bitmap getThumbnailBitmap(int size) {
        return loadThumbnailBitmap(size);
    }

    public ImageSource getThumbnailSource() {
        // In this class getThumbnailResId returns 0 whenever the source is null, so the lazy
        // creation runs only when a subclass overrides getThumbnailResId; the created source is
        // then kept for later calls.
        if (this.thumbnailSource == null && getThumbnailResId() != 0) {
            this.thumbnailSource = ImageSource.create(getThumbnailResId());
        }
        return this.thumbnailSource;
    }

    public Class getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    public boolean hasStaticThumbnail() {
        // Same test as hasThumbnail here, but subclasses override it on its own: OptionItem always
        // reports true and ThumbnailPairItem always false.
        return this.thumbnailSource != null;
    }

    public boolean hasThumbnail() {
        return this.thumbnailSource != null;
    }

    public boolean isClickable() {
        return true;
    }

    public boolean isDirty() {
        return this.isDirty;
    }

    public void onBind(View view) {
    }

    public void setDirtyFlag(boolean dirty) {
        this.isDirty = dirty;
    }

    public void setName(String name2) {
        this.name = name2;
    }

    public void setThumbnailSource(ImageSource thumbnailSource2) {
        this.thumbnailSource = thumbnailSource2;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // The parcel constructor reads these two fields in this same order.
        parcel.writeString(this.name);
        parcel.writeParcelable(this.thumbnailSource, i);
    }
}
