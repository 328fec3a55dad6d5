/*
 * Result of requestSignals on GassService, holding one string that its CREATOR reads back from the
 * reply parcel.
 */
package gass.client;

import android.os.Parcel;
import android.os.Parcelable;

public final class SignalsResponse extends StringParcel {
    public static final Parcelable.Creator<SignalsResponse> CREATOR = new Parcelable.Creator<SignalsResponse>() {
        @Override
        public SignalsResponse createFromParcel(Parcel source) {
            // The string is the only content, so reading it consumes all this object's data in the
            // parcel.
            return new SignalsResponse(source.readString());
        }

        @Override
        public SignalsResponse[] newArray(int size) {
            return new SignalsResponse[size];
        }
    };

    public SignalsResponse(String value) {
        super(value);
    }
}
