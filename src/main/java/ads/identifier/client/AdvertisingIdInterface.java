/*
 * Binder interface for reading the advertising id and for setting or reading the opt-out flag
 * remotely.
 */
package ads.identifier.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {
    String getAdvertisingId() throws RemoteException;
    boolean setOptOut(boolean optOut) throws RemoteException;
    boolean isOptedOut() throws RemoteException;
}
