/*
 * Scene is written to a Parcel as a long and two strings, and Child reads its scene list back
 * through CREATOR. The Parcel constructor must read in the same order that writeToParcel writes.
 */
package com.brineto.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Scene implements Parcelable {
    public long sceneId;
    public String name;
    public String image;

    public Scene() {
    }

    /**
     * Field order here must match writeToParcel.
     */
    protected Scene(Parcel in) {
        sceneId = in.readLong();
        name = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sceneId);
        dest.writeString(name);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };
}
