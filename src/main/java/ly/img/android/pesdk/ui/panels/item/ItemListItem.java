/*
 * Named list entry that owns a list of child items, copied in at construction or read back from a
 * Parcel. Equality combines the identifier with the full child list, while the hash uses the list
 * alone, so equal items still hash alike. The children are written after StringKeyItem's fields.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.AssetConfig2;
import ly.img.android.pesdk.utils.DataSourceArrayList;

import assets.AssetConfigBuilder;
import xl.ItemLayoutIds;

public class ItemListItem extends StringKeyItem {

   public static final Parcelable.Creator<ItemListItem> CREATOR = new Parcelable.Creator<ItemListItem>() {
      public ItemListItem createFromParcel(Parcel parcel) {
         return new ItemListItem(parcel);
      }

      public ItemListItem[] newArray(int i) {
         return new ItemListItem[i];
      }
   };
   /**
    * Never null: both public constructors create a new list, and the parcel constructor
    * substitutes an empty list when reading yields null.
    */
   protected final DataSourceArrayList items;

   protected ItemListItem(Parcel parcel) {
      super(parcel);
      // Child items are read with StickerItem's class loader; a null result becomes an empty list
      // rather than a null field.
      DataSourceArrayList items = DataSourceArrayList.readFromParcel(parcel, StickerItem.class.getClassLoader());
      this.items = items == null ? new DataSourceArrayList() : items;
   }

   public ItemListItem(String identifier, int titleResId, ImageSource thumbnailSource, List list) {
      super(identifier, titleResId, thumbnailSource);
      // Elements are added into a list owned by this item rather than keeping the caller's list
      // object.
      this.items = new DataSourceArrayList();
      this.items.addAll(list);
   }

   public ItemListItem(String identifier, String title, ImageSource thumbnailSource, List list) {
      super(identifier, title, thumbnailSource);
      this.items = new DataSourceArrayList();
      this.items.addAll(list);
   }

   public int describeContents() {
      return 0;
   }

   public boolean equals(Object object) {
      boolean temp = false;
      // Uses instanceof rather than a class check, so an instance of a subclass with the same
      // identifier and children compares equal to this one.
      if(object instanceof ItemListItem) {
         ItemListItem stickerItem = (ItemListItem)object;
         temp = this.identifier.equals(stickerItem.identifier) && this.items.equals(stickerItem.items);
      }

      return temp;
   }

   public <T extends AssetConfig2> T getConfig(AssetConfigBuilder<T> configBuilder) {
      return super.getConfig(configBuilder);
   }

   /**
    * Returns the owned list itself, so changes made through it alter this item and what it later
    * writes to a parcel.
    */
   public ArrayList getItems() {
      return this.items;
   }

   public int getLayout() {
      return ItemLayoutIds.b;
   }

   public int hashCode() {
      return this.items.hashCode();
   }

   public boolean isSelectable() {
      return true;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeList(this.items);
   }
}
