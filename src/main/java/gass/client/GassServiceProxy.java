/*
 * Binder client for the remote service named by the descriptor passed to the base class; it reuses
 * the parcel helpers from the advertising-id client. Each request object is written as a
 * parcelable into a parcel from obtainData and sent with a fixed code. Code 1 returns signals, 3
 * returns a config, and 2 sends a report with no result. Replies are read through the matching
 * CREATOR and then recycled.
 */
package gass.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ads.identifier.client.BaseBinderProxy;
import ads.identifier.client.ParcelUtils;

public final class GassServiceProxy extends BaseBinderProxy implements GassService {
    GassServiceProxy(IBinder remote) {
        super(remote, "com.google.android.gms.gass.internal.IGassService");
    }

    @Override
    public final SignalsResponse requestSignals(SignalsRequest request) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtils.writeParcelable(data, request);
        Parcel reply = transact(1, data);
        // The reply is decoded with SignalsResponse.CREATOR before it is recycled on the next
        // line.
        SignalsResponse response = ParcelUtils.readParcelable(reply, SignalsResponse.CREATOR);
        reply.recycle();
        return response;
    }

    @Override
    public final ConfigResponse requestConfig(ConfigRequest request) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtils.writeParcelable(data, request);
        Parcel reply = transact(3, data);
        ConfigResponse response = ParcelUtils.readParcelable(reply, ConfigResponse.CREATOR);
        reply.recycle();
        return response;
    }

    @Override
    public final void sendReport(ReportData report) throws RemoteException {
        Parcel data = obtainData();
        ParcelUtils.writeParcelable(data, report);
        // Code 2 returns nothing, so its reply is recycled as soon as it has been checked.
        transact(2, data).recycle();
    }
}
