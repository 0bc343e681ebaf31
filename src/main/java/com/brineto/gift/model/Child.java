/*
 * Child is written to a Parcel so it can travel in an Intent or Bundle. The Parcel constructor
 * must read the fields in exactly the order writeToParcel writes them, or every later field is
 * read wrongly.
 */
package com.brineto.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brineto.gift.typeserializers.SceneList;

/** A second-level pick under a Role (e.g. a gender), with its own scenes. */
public class Child implements Parcelable {
    public long roleId;
    public String roleName;
    public String roleImage;
    public SceneList scene;

    public Child() {
    }

    protected Child(Parcel in) {
        roleId = in.readLong();
        roleName = in.readString();
        roleImage = in.readString();
        // The flag written before the list tells a null scene list apart from an empty one, so
        // null survives the round trip.
        if (in.readInt() == 1) {
            scene = new SceneList();
            in.readTypedList(scene, Scene.CREATOR);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(roleId);
        dest.writeString(roleName);
        dest.writeString(roleImage);
        dest.writeInt(scene == null ? 0 : 1);
        if (scene != null) {
            dest.writeTypedList(scene);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel and by lists of Child to rebuild each entry through the Parcel constructor.
     */
    public static final Creator<Child> CREATOR = new Creator<Child>() {
        @Override
        public Child createFromParcel(Parcel in) {
            return new Child(in);
        }

        @Override
        public Child[] newArray(int size) {
            return new Child[size];
        }
    };
}
