/*
 * Wraps any object so it can go into a Bundle as a Parcelable; the object is written and read back
 * whole through Java serialization.
 */
package com.vallavex.hangjia.model;

import java.io.Serializable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one Serializable object (an Article, a WendaQuestion, a HashMap of strings, an
 * ArrayList of ArticleId) through an Intent's Bundle.
 */
public class AppParcelable implements Parcelable {
    private Object info;

    public AppParcelable(Object info) {
        this.info = info;
    }

    public Object getInfo() {
        return info;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The cast throws ClassCastException at write time if info is not Serializable.
        dest.writeSerializable((Serializable) info);
    }

    public static final Parcelable.Creator<AppParcelable> CREATOR = new Parcelable.Creator<AppParcelable>() {
        public AppParcelable createFromParcel(Parcel source) {
            // The object read back is a new deserialized copy, not the instance that was written.
            return new AppParcelable(source.readSerializable());
        }

        public AppParcelable[] newArray(int size) {
            return new AppParcelable[size];
        }
    };
}
