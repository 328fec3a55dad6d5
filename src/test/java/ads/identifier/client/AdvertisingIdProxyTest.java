/*
 * Tests an advertising-id proxy in two setups: one that talks to a local service built with a
 * known id, and one whose binder always answers with an exception, which the caller must get back.
 */
package ads.identifier.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import ads.identifier.service.AdvertisingIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdProxyTest {
    /**
     * A new instance is built for each test, so the opt-out state set in one test never reaches
     * another.
     */
    private final AdvertisingIdProxy proxy =
            new AdvertisingIdProxy(new AdvertisingIdService("id-1234"));

    @Test
    public void readsTheAdvertisingId() throws Exception {
        assertEquals("id-1234", proxy.getAdvertisingId());
    }

    @Test
    public void optOutIsSetAndClearedAsAsked() throws Exception {
        assertTrue(proxy.setOptOut(true));
        assertTrue(proxy.isOptedOut());
        assertTrue(proxy.setOptOut(false));
        assertFalse(proxy.isOptedOut());
    }

    @Test
    public void anExceptionFromTheRemoteIsThrown() {
        // A bare Binder that writes an exception into every reply; returning true marks the call
        // as handled, so only the written exception reaches the proxy.
        AdvertisingIdProxy failing = new AdvertisingIdProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeException(new IllegalStateException("service unavailable"));
                return true;
            }
        });
        assertThrows(IllegalStateException.class, failing::getAdvertisingId);
    }
}
