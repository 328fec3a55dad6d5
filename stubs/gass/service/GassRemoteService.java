/*
 * Stand-in for the remote GASS service of Play services, which can't be had here. It answers
 * GassServiceProxy as an AIDL stub does: each response carries what its request sent, and the last
 * report is kept.
 */
package gass.service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import ads.identifier.client.ParcelUtils;

import gass.client.ConfigRequest;
import gass.client.ConfigResponse;
import gass.client.ReportData;
import gass.client.SignalsRequest;
import gass.client.SignalsResponse;

public class GassRemoteService extends Binder {
    static final String DESCRIPTOR = "com.google.android.gms.gass.internal.IGassService";

    public ReportData lastReport;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                SignalsRequest signals = ParcelUtils.readParcelable(data, SignalsRequest.CREATOR);
                reply.writeNoException();
                ParcelUtils.writeParcelable(reply, new SignalsResponse(signals.value));
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                lastReport = ParcelUtils.readParcelable(data, ReportData.CREATOR);
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                ConfigRequest config = ParcelUtils.readParcelable(data, ConfigRequest.CREATOR);
                reply.writeNoException();
                ParcelUtils.writeParcelable(reply, new ConfigResponse(config.value));
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
