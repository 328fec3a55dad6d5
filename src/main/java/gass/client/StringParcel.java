package gass.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the GASS requests, responses and reports: each carries one String across the binder.
 */
public abstract class StringParcel implements Parcelable {
    /**
     * May be null, since Parcel.writeString and readString carry null across.
     */
    public final String value;

    protected StringParcel(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        // 0 because only a String is written and no file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }
}
