/*
 * Checks ConnectionKeepAlive against a ServiceConnection whose connect only counts calls and whose
 * setConnectionCallback keeps the callback. This lets the test fire connect and disconnect events
 * by hand and count reconnects.
 */
package jalnemex.gentletap.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ConnectionKeepAliveTest {
    private final AtomicInteger connects = new AtomicInteger();
    private ConnectionCallback events;
    private final ServiceConnection connection = new ServiceConnection("install-uuid") {
        @Override
        public void connect() {
            connects.incrementAndGet();
        }

        @Override
        public void setConnectionCallback(ConnectionCallback connectionCallback) {
            events = connectionCallback;
        }
    };
    private final List<Boolean> changes = new ArrayList<>();
    /**
     * changes records every state the keep-alive passes to its listener.
     */
    private final ConnectionKeepAlive keepAlive = new ConnectionKeepAlive(connection, changes::add);

    @Test
    public void theCallbackGetsTheNewStateOnlyWhenItChanges() {
        events.onConnect();
        events.onConnect();
        assertTrue(keepAlive.isConnected());
        events.onDisconnect();
        events.onDisconnect();
        assertFalse(keepAlive.isConnected());

        // Repeated events give one entry each: true once, then false once.
        assertEquals(Arrays.asList(true, false), changes);
    }

    @Test
    public void aLostConnectionIsRetriedUntilClose() throws Exception {
        // The interval field is set to 50 ms by reflection so retries come quickly.
        Field interval = ConnectionKeepAlive.class.getDeclaredField("RECONNECT_INTERVALL");
        interval.setAccessible(true);
        interval.setLong(keepAlive, 50);
        keepAlive.init();
        events.onDisconnect();
        Thread.sleep(500);
        // Over 500 ms, about ten intervals, connect has run twice in all.
        assertEquals(2, connects.get());

        // After close, neither the disconnect before it nor the one after it leads to another
        // connect.
        events.onDisconnect();
        keepAlive.close();
        events.onDisconnect();
        Thread.sleep(500);
        assertEquals(2, connects.get());
    }
}
