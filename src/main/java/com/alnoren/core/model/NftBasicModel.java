/*
 * Form values carried between screens as a Parcelable: the image uri plus three strings, written
 * and read back in one fixed order.
 */
package com.alnoren.core.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the form filled in: the image, name, description and receiving address.
 */
public class NftBasicModel implements Parcelable {
    public Uri uri;
    public String name;
    public String desc;
    public String address;

    public NftBasicModel(Uri uri, String name, String desc, String address) {
        this.uri = uri;
        this.name = name;
        this.desc = desc;
        this.address = address;
    }

    protected NftBasicModel(Parcel in) {
        // Java evaluates the arguments left to right, so the reads run uri, name, desc, address,
        // matching writeToParcel; reordering either side mixes the fields up.
        this(in.readParcelable(Uri.class.getClassLoader()), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The uri goes first as a Parcelable, and a null uri is written and read back as null.
        dest.writeParcelable(uri, flags);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NftBasicModel> CREATOR = new Creator<NftBasicModel>() {
        @Override
        public NftBasicModel createFromParcel(Parcel in) {
            return new NftBasicModel(in);
        }

        @Override
        public NftBasicModel[] newArray(int size) {
            return new NftBasicModel[size];
        }
    };
}
