/*
 * Carries the metadata JSON and its cid between screens as a two-string Parcelable.
 */
package com.alnoren.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The uploaded metadata JSON and its content id, as the mint request takes them.
 */
public class NftMintModel implements Parcelable {
    public String metadata;
    public String metadataCid;

    /**
     * Either string may be null; Parcel writes and reads a null string back as null.
     */
    public NftMintModel(String metadata, String metadataCid) {
        this.metadata = metadata;
        this.metadataCid = metadataCid;
    }

    protected NftMintModel(Parcel in) {
        // Arguments are evaluated left to right, so metadata is read before metadataCid, the same
        // order writeToParcel uses.
        this(in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(metadata);
        dest.writeString(metadataCid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NftMintModel> CREATOR = new Creator<NftMintModel>() {
        @Override
        public NftMintModel createFromParcel(Parcel in) {
            return new NftMintModel(in);
        }

        @Override
        public NftMintModel[] newArray(int size) {
            return new NftMintModel[size];
        }
    };

    @Override
    public String toString() {
        // The text includes the whole metadata string, so its length grows with the uploaded JSON.
        return "NftMintModel{metadata=" + metadata + ", metadataCid=" + metadataCid + "}";
    }
}
