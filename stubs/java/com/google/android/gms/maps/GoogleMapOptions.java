// Stand-in for Google Maps' GoogleMapOptions: carried in a map fragment's arguments; the stand-in
// map has no options.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleMapOptions implements Parcelable {

    public void writeToParcel(Parcel out, int flags) {
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<GoogleMapOptions> CREATOR = new Creator<GoogleMapOptions>() {
        public GoogleMapOptions createFromParcel(Parcel in) {
            return new GoogleMapOptions();
        }

        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
