/*
 * Turns each AdvertisingIdInterface call into one binder transaction on the remote object given to
 * the base class. Each method gets a request parcel from obtainData and sends it with a fixed
 * code: 1 fetches the id, 2 sets the flag and 6 queries it. It then reads one value from the reply
 * and recycles the reply.
 */
package ads.identifier.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends BaseBinderProxy implements AdvertisingIdInterface {
    AdvertisingIdProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean setOptOut(boolean optOut) throws RemoteException {
        Parcel data = obtainData();
        // The requested flag is sent as it is.
        ParcelUtils.writeBoolean(data, optOut);
        Parcel reply = transact(2, data);
        boolean result = ParcelUtils.readBoolean(reply);
        // The result is read before recycling, because a recycled parcel must not be read again.
        reply.recycle();
        return result;
    }

    @Override
    public final boolean isOptedOut() throws RemoteException {
        Parcel reply = transact(6, obtainData());
        boolean result = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel reply = transact(1, obtainData());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }
}
