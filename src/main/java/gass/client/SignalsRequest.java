/*
 * Argument of requestSignals on GassService, holding one string; its CREATOR rebuilds the request
 * from a parcel.
 */
package gass.client;

import android.os.Parcel;
import android.os.Parcelable;

public final class SignalsRequest extends StringParcel {
    public static final Parcelable.Creator<SignalsRequest> CREATOR = new Parcelable.Creator<SignalsRequest>() {
        @Override
        public SignalsRequest createFromParcel(Parcel source) {
            // Reads exactly one string, matching the single field that StringParcel writes.
            return new SignalsRequest(source.readString());
        }

        @Override
        public SignalsRequest[] newArray(int size) {
            return new SignalsRequest[size];
        }
    };

    public SignalsRequest(String value) {
        super(value);
    }
}
