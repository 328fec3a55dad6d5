/*
 * Stand-in for the remote advertising id service of Play services, which can't be had here. It
 * answers AdvertisingIdProxy as an AIDL stub does and keeps the id and the opt-out flag.
 */
package ads.identifier.service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdService extends Binder {
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private final String advertisingId;
    private boolean optedOut;

    public AdvertisingIdService(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeString(advertisingId);
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                optedOut = data.readInt() != 0;
                reply.writeNoException();
                reply.writeInt(1);
                return true;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeInt(optedOut ? 1 : 0);
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
