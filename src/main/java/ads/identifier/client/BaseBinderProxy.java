package ads.identifier.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface: every call writes the interface token first, and every reply
 * starts with the remote's exception marker.
 */
public class BaseBinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected BaseBinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends data, which is recycled here, and returns the reply for the caller to read and recycle.
     * An exception that the remote wrote into the reply is thrown here.
     */
    protected Parcel transact(int code, Parcel data) throws RemoteException {
        // Obtained before the try so that a failed call can recycle it here; on success the caller
        // owns it and must recycle it.
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // Consumes the exception marker at the start of every reply and throws what the remote
            // wrote, so the caller reads only the result.
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
