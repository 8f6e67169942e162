/*
 * Holds a display name and an integer view type for a list row, and carries them across Android
 * Parcel boundaries. CREATOR rebuilds an instance by reading the fields in the same order
 * writeToParcel writes them.
 */
package com.selvoto.pharmacyapp.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class RecyclerSearchableData implements Parcelable {

    public static final Creator<RecyclerSearchableData> CREATOR = new Creator<RecyclerSearchableData>() {
        @Override
        public RecyclerSearchableData createFromParcel(Parcel in) {
            return new RecyclerSearchableData(in);
        }

        @Override
        public RecyclerSearchableData[] newArray(int size) {
            return new RecyclerSearchableData[size];
        }
    };

    private String name;
    private int viewType;

    public RecyclerSearchableData() {
    }

    public RecyclerSearchableData(String name, int viewType) {
        this.name = name;
        this.viewType = viewType;
    }

    /**
     * Reads the string first and then the int. This order must match writeToParcel, or name and
     * viewType come back shifted or garbled.
     */
    protected RecyclerSearchableData(Parcel in) {
        this.name = in.readString();
        this.viewType = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.viewType);
    }
}
