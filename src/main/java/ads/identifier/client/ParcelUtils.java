package ads.identifier.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Booleans cross the binder as the int 1 or 0, as AIDL writes them; a Parcelable travels behind an
 * int marker, 1 when present and 0 for null.
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static boolean readBoolean(Parcel parcel) {
        // Any non-zero int reads as true, not just the 1 that writeBoolean writes.
        return parcel.readInt() != 0;
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        // A 0 marker means null with nothing after it; otherwise the creator reads from just past
        // the marker, as writeParcelable wrote it.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
