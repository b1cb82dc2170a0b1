/*
 * Holds an immutable description of one keyboard layout, namely its id, display name and locale,
 * and crosses processes as a Parcelable inside the lists that getAvailableLayouts returns.
 */
package com.velnenor.api.control;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class KeyboardLayoutInfo implements Parcelable {
    private final String mId;
    private final String mDisplayName;
    private final String mLocale;

    public KeyboardLayoutInfo(String id, String displayName, String locale) {
        mId = id;
        mDisplayName = displayName;
        mLocale = locale;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getLocale() {
        return mLocale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel, which reads the three strings back in this
        // sequence.
        dest.writeString(mId);
        dest.writeString(mDisplayName);
        dest.writeString(mLocale);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KeyboardLayoutInfo)) {
            return false;
        }
        KeyboardLayoutInfo that = (KeyboardLayoutInfo) other;
        // Id and display name are compared by calling equals on them, so equals assumes both are
        // non-null, while the locale may be null; hashCode tolerates nulls in all three fields.
        return mId.equals(that.mId)
                && mDisplayName.equals(that.mDisplayName)
                && Objects.equals(mLocale, that.mLocale);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mDisplayName, mLocale);
    }

    public static final Creator<KeyboardLayoutInfo> CREATOR = new Creator<KeyboardLayoutInfo>() {
        @Override
        public KeyboardLayoutInfo createFromParcel(Parcel source) {
            // Java evaluates arguments from left to right, so the three reads fill id, display
            // name and locale in the order they were written.
            return new KeyboardLayoutInfo(source.readString(), source.readString(), source.readString());
        }

        @Override
        public KeyboardLayoutInfo[] newArray(int size) {
            return new KeyboardLayoutInfo[size];
        }
    };
}
