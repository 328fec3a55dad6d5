package gass.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.yw1;
import com.google.android.gms.internal.ads.zw1;

/**
 * Client-side binder proxy; each method writes the request into a fresh data parcel and calls the
 * remote by transaction code.
 */
public final class GassServiceProxy extends yw1 implements GassService {
    GassServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.gass.internal.IGassService");
    }

    @Override
    public final SignalsResponse requestSignals(SignalsRequest request) {
        Parcel data = a();
        zw1.a(data, request);
        // Transaction code 1 fetches signals; the reply parcel is recycled here once the response
        // is read.
        Parcel reply = a(1, data);
        SignalsResponse response = zw1.a(reply, SignalsResponse.CREATOR);
        reply.recycle();
        return response;
    }

    @Override
    public final ConfigResponse requestConfig(ConfigRequest request) {
        Parcel data = a();
        zw1.a(data, request);
        Parcel reply = a(3, data);
        ConfigResponse response = zw1.a(reply, ConfigResponse.CREATOR);
        reply.recycle();
        return response;
    }

    @Override
    public final void sendReport(ReportData report) {
        Parcel data = a();
        zw1.a(data, report);
        // Code 2 goes through b rather than a and reads no reply, so nothing is recycled here.
        b(2, data);
    }
}
