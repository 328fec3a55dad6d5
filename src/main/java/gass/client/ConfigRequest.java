/*
 * Argument of requestConfig on GassService, holding one string; its CREATOR rebuilds the object
 * from a parcel.
 */
package gass.client;

import android.os.Parcel;
import android.os.Parcelable;

public final class ConfigRequest extends StringParcel {
    public static final Parcelable.Creator<ConfigRequest> CREATOR = new Parcelable.Creator<ConfigRequest>() {
        @Override
        public ConfigRequest createFromParcel(Parcel source) {
            // Reads back the single string that StringParcel.writeToParcel wrote, so writer and
            // reader stay in step.
            return new ConfigRequest(source.readString());
        }

        @Override
        public ConfigRequest[] newArray(int size) {
            return new ConfigRequest[size];
        }
    };

    public ConfigRequest(String value) {
        super(value);
    }
}
