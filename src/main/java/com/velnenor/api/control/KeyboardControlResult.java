/*
 * Carries a numeric status code and an optional message back from the service's mutating calls,
 * and crosses processes as a Parcelable. Codes are plain ints: isSuccess checks only for SUCCESS,
 * so any other value, including one outside the listed constants, counts as a failure.
 */
package com.velnenor.api.control;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class KeyboardControlResult implements Parcelable {
    public static final int SUCCESS = 0;
    public static final int ERROR_UNAUTHORIZED = 1;
    public static final int ERROR_INVALID_ARGUMENT = 2;
    public static final int ERROR_USER_LOCKED = 3;
    public static final int ERROR_INTERNAL = 4;

    private final int mCode;
    private final String mMessage;

    public KeyboardControlResult(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public static KeyboardControlResult success() {
        // Each call allocates a new instance, so compare results with isSuccess or equals, not ==.
        return new KeyboardControlResult(SUCCESS, "OK");
    }

    public static KeyboardControlResult error(int code, String message) {
        // The code is not checked against the listed constants.
        return new KeyboardControlResult(code, message);
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mCode == SUCCESS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match CREATOR, which reads the int and then the string.
        dest.writeInt(mCode);
        dest.writeString(mMessage);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KeyboardControlResult)) {
            return false;
        }
        KeyboardControlResult that = (KeyboardControlResult) other;
        // The message is compared null-tolerantly, so two results with the same code and null
        // messages are equal.
        return mCode == that.mCode
                && Objects.equals(mMessage, that.mMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCode, mMessage);
    }

    public static final Creator<KeyboardControlResult> CREATOR = new Creator<KeyboardControlResult>() {
        @Override
        public KeyboardControlResult createFromParcel(Parcel source) {
            return new KeyboardControlResult(source.readInt(), source.readString());
        }

        @Override
        public KeyboardControlResult[] newArray(int size) {
            return new KeyboardControlResult[size];
        }
    };
}
