/*
 * Checks that GentleTabServiceImpl works both as its own local binder and through AIDL
 * transactions. The wrapping Binder forwards each transact to the service and exposes no local
 * interface, so asInterface returns a proxy that marshals every call through parcels.
 */
package jalnemex.gentletap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalnemex.gentletap.services.GentleTabServiceImpl;

@RunWith(RobolectricTestRunner.class)
public class IGentleTabInterfaceTest {

    @Test
    public void theServiceAnswersInProcessAndThroughTheProxy() throws Exception {
        // A Messenger on the main looper is all the service needs here, and no relay is started.
        GentleTabServiceImpl service = new GentleTabServiceImpl(RuntimeEnvironment.getApplication(),
                new Messenger(new Handler(Looper.getMainLooper())));
        service.setMyId("AB12C");
        assertSame(service, IGentleTabInterface.Stub.asInterface(service));

        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        IGentleTabInterface proxy = IGentleTabInterface.Stub.asInterface(remote);

        assertNotSame(service, proxy);
        assertEquals("AB12C", proxy.getMyId());
        // No relay was reached, so the service reports that it is not connected.
        assertFalse(proxy.isConnected());
    }
}
