/*
 * Pairs a uri with a DrawableState so both can travel through a Parcel, written by writeToParcel
 * and rebuilt by the Parcel constructor through CREATOR.
 */
package ly.img.android.pesdk.backend.decoder;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import imaging.DrawableState;

/**
 * One look of a stateful image: the image to show while a view is in the drawable state.
 */
public class StateSource implements Parcelable {
  public static final Creator<StateSource> CREATOR = new Creator<StateSource>() {
    @Override
    public StateSource createFromParcel(Parcel source) {
      return new StateSource(source);
    }

    @Override
    public StateSource[] newArray(int size) {
      return new StateSource[size];
    }
  };

  public final Uri uri;
  public final DrawableState drawableState;

  public StateSource(Uri uri, DrawableState drawableState) {
    this.uri = uri;
    this.drawableState = drawableState;
  }

  protected StateSource(Parcel in) {
    // Reads in the order writeToParcel writes, the uri first and then the state's int array;
    // changing the order on only one side breaks unparceling.
    uri = in.readParcelable(Uri.class.getClassLoader());
    drawableState = new DrawableState(in.createIntArray());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(uri, flags);
    dest.writeIntArray(drawableState.getStates());
  }

  @Override
  public int describeContents() {
    // 0 because nothing written holds a file descriptor.
    return 0;
  }
}
