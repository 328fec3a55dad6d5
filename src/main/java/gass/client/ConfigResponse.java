/*
 * Result of requestConfig on GassService, holding one string that its CREATOR reads back from the
 * reply parcel.
 */
package gass.client;

import android.os.Parcel;
import android.os.Parcelable;

public final class ConfigResponse extends StringParcel {
    public static final Parcelable.Creator<ConfigResponse> CREATOR = new Parcelable.Creator<ConfigResponse>() {
        @Override
        public ConfigResponse createFromParcel(Parcel source) {
            // A null string written by the sender comes back here as null.
            return new ConfigResponse(source.readString());
        }

        @Override
        public ConfigResponse[] newArray(int size) {
            return new ConfigResponse[size];
        }
    };

    public ConfigResponse(String value) {
        super(value);
    }
}
