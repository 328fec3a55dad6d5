/*
 * Report passed to sendReport on GassService, holding one string; the CREATOR restores it from a
 * parcel.
 */
package gass.client;

import android.os.Parcel;
import android.os.Parcelable;

public final class ReportData extends StringParcel {
    public static final Parcelable.Creator<ReportData> CREATOR = new Parcelable.Creator<ReportData>() {
        @Override
        public ReportData createFromParcel(Parcel source) {
            // Mirrors the one writeString in StringParcel, the only field this type sends.
            return new ReportData(source.readString());
        }

        @Override
        public ReportData[] newArray(int size) {
            return new ReportData[size];
        }
    };

    public ReportData(String value) {
        super(value);
    }
}
