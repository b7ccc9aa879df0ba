/*
 * Parcels a token with optional nested metadata, using a presence flag so a null Metadata survives
 * the round trip.
 */
package com.alnoren.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One minted token of the list; handed to the detail screen as a Parcelable.
 */
public class NftDetailModel implements Parcelable {
    public Metadata metadata;
    public String contract_addr;
    public String tokenid;

    public static class Metadata {
        public String name;
        public String description;
        public String image;
    }

    /**
     * The empty constructor leaves every field null for callers to fill.
     */
    public NftDetailModel() {
    }

    protected NftDetailModel(Parcel in) {
        // The flag written first decides whether three metadata strings follow; with 0 the reader
        // goes straight to contract_addr, leaving metadata null.
        if (in.readInt() == 1) {
            metadata = new Metadata();
            metadata.name = in.readString();
            metadata.description = in.readString();
            metadata.image = in.readString();
        }
        contract_addr = in.readString();
        tokenid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is flag, then name, description and image when present, then contract_addr and
        // tokenid; the constructor above reads in exactly this order. Null metadata writes just 0
        // and the two trailing strings.
        dest.writeInt(metadata == null ? 0 : 1);
        if (metadata != null) {
            dest.writeString(metadata.name);
            dest.writeString(metadata.description);
            dest.writeString(metadata.image);
        }
        dest.writeString(contract_addr);
        dest.writeString(tokenid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NftDetailModel> CREATOR = new Creator<NftDetailModel>() {
        @Override
        public NftDetailModel createFromParcel(Parcel in) {
            return new NftDetailModel(in);
        }

        @Override
        public NftDetailModel[] newArray(int size) {
            return new NftDetailModel[size];
        }
    };

    @Override
    public String toString() {
        return "NftDetailModel{contract_addr=" + contract_addr + ", tokenid=" + tokenid + "}";
    }
}
