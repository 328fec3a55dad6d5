/*
 * Stand-in for the ad SDK's base binder proxy under the names that GassServiceProxy calls. It hands
 * on to the project's own BaseBinderProxy.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ads.identifier.client.BaseBinderProxy;

public class yw1 extends BaseBinderProxy {
    protected yw1(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }

    /** A data parcel with the interface token written. */
    protected final Parcel a() {
        return obtainData();
    }

    /** Sends data and returns the reply; a remote failure is thrown unchecked. */
    protected final Parcel a(int code, Parcel data) {
        try {
            return transact(code, data);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sends data for a call whose reply is only checked for an exception. */
    protected final void b(int code, Parcel data) {
        a(code, data).recycle();
    }
}
