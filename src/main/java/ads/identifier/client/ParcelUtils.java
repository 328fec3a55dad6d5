package ads.identifier.client;

import android.os.Parcel;

/**
 * Booleans cross the binder as the int 1 or 0, as AIDL writes them.
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
