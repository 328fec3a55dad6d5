/*
 * Tests GassServiceProxy against GassRemoteService, a binder called in-process that echoes each
 * request's value in its response and keeps the last report. Each test checks one side of the
 * exchange: what comes back, what reaches the service, and how remote errors surface.
 */
package gass.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Binder;
import android.os.Parcel;

import gass.service.GassRemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GassServiceProxyTest {
    private final GassRemoteService service = new GassRemoteService();
    private final GassServiceProxy proxy = new GassServiceProxy(service);

    @Test
    public void repliesCarryWhatTheRequestsSent() throws Exception {
        assertEquals("signals?", proxy.requestSignals(new SignalsRequest("signals?")).value);
        assertEquals("config?", proxy.requestConfig(new ConfigRequest("config?")).value);
    }

    @Test
    public void aReportReachesTheService() throws Exception {
        proxy.sendReport(new ReportData("crash at start"));
        // lastReport is public on the service so the test can see what the proxy sent.
        assertEquals("crash at start", service.lastReport.value);
    }

    @Test
    public void anExceptionFromTheRemoteIsThrown() {
        // This binder answers every call with an exception written into the reply, standing in for
        // a remote that refuses the call.
        GassServiceProxy failing = new GassServiceProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeException(new SecurityException("not allowed"));
                return true;
            }
        });
        // Parcel.readException rethrows a SecurityException read from the reply, so it reaches the
        // caller unwrapped.
        assertThrows(SecurityException.class, () -> failing.sendReport(new ReportData("r")));
    }
}
