/*
 * Adds a string identifier to PanelItem and makes it the item's identity: items of the same class
 * with equal identifiers compare equal and hash alike, and asset config lookups use it as the id.
 * The identifier is written to a parcel after PanelItem's name and thumbnail.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.AssetConfig2;

import app.AppContext;
import assets.AssetConfigBuilder;

public abstract class StringKeyItem extends PanelItem {
    protected final String identifier;

    /**
     * null cannot match the int overload, so this resolves to the (String, String) constructor and
     * gives the item a null title and no thumbnail.
     */
    protected StringKeyItem(String str) {
        this(str, null);
    }

    protected StringKeyItem(String str, int titleResId) {
        this(str, AppContext.getContext().getString(titleResId), null);
    }

    protected StringKeyItem(String str, int titleResId, ImageSource thumbnailSource) {
        this(str, AppContext.getContext().getString(titleResId), thumbnailSource);
    }

    protected StringKeyItem(String identifier, String title) {
        this(identifier, title, null);
    }

    protected StringKeyItem(String identifier2, String title, ImageSource thumbnailSource) {
        super(title, thumbnailSource);
        this.identifier = identifier2;
    }

    protected StringKeyItem(Parcel parcel) {
        super(parcel);
        // Read after PanelItem's fields, matching writeToParcel.
        this.identifier = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires exactly the same class, so instances of different subclasses never compare
        // equal even with the same identifier; a null identifier on this side throws
        // NullPointerException.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        StringKeyItem exportOptionItem = (StringKeyItem) obj;
        return getIdentifier().equals(exportOptionItem.getIdentifier());
    }

    /**
     * @return the asset of the list whose id is this item's identifier, or null
     */
    public <T extends AssetConfig2> T getConfig(AssetConfigBuilder<T> assetConfigBuilder) {
        return assetConfigBuilder.findById(getIdentifier());
    }

    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * Consistent with equals, since both depend only on the identifier.
     */
    public int hashCode() {
        return getIdentifier().hashCode();
    }

    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.identifier);
    }
}
