/*
 * Option entry that holds two thumbnail images and shows the one picked by an index, which
 * setIndex can change after construction. It inherits OptionItem's lookups, so the id must be
 * valid for both title and icon. Its parcel appends the image pair and the index after the fields
 * IntegerOptionItem writes.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.utils.ImageSourcePair;

import el.DrawableIds;

public class ThumbnailPairItem extends OptionItem {
   public static final Parcelable.Creator<ThumbnailPairItem> CREATOR = new Parcelable.Creator<ThumbnailPairItem>() {
      public ThumbnailPairItem createFromParcel(Parcel parcel) {
         return new ThumbnailPairItem(parcel);
      }

      public ThumbnailPairItem[] newArray(int size) {
         return new ThumbnailPairItem[size];
      }
   };
   private int index;
   private ImageSourcePair thumbnailSources;


   public ThumbnailPairItem(int id, int index) {
      super(id);
      this.index = index;
      this.thumbnailSources = new ImageSourcePair(ImageSource.create(DrawableIds.t), ImageSource.create(DrawableIds.u));
   }

   protected ThumbnailPairItem(Parcel parcel) {
      super(parcel);
      this.thumbnailSources = parcel.readParcelable(ImageSourcePair.class.getClassLoader());
      // Pair first, then index, the same order writeToParcel uses.
      this.index = parcel.readInt();
   }

   public int describeContents() {
      return 0;
   }

   public Bitmap getThumbnailBitmap() {
      // Passes 1, but the overload below does not use the size.
      return this.getThumbnailBitmap(1);
   }

   public Bitmap getThumbnailBitmap(int i) {
      // Returns the bitmap at the current index from the pair; the size argument plays no part.
      return this.thumbnailSources.getBitmap(this.index);
   }

   public boolean hasStaticThumbnail() {
      return false;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeParcelable(this.thumbnailSources, flags);
      parcel.writeInt(this.index);
   }
}
