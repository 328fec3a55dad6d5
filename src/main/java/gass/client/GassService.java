package gass.client;

import android.os.RemoteException;

/**
 * The calls of the remote GASS service that this client makes; each crosses a binder boundary.
 */
public interface GassService {
    SignalsResponse requestSignals(SignalsRequest request) throws RemoteException;

    ConfigResponse requestConfig(ConfigRequest request) throws RemoteException;

    /**
     * Has no result to return; a failed transaction still surfaces as RemoteException.
     */
    void sendReport(ReportData report) throws RemoteException;
}
