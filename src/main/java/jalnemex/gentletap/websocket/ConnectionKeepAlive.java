/*
 * Keeps a ServiceConnection open by reconnecting after each close while active, and reports
 * connection changes to a ConnectionKeepAliveCallback. It installs itself as the connection's
 * ConnectionCallback and tracks isConnected from those events. Only transitions are forwarded, so
 * repeated opens or closes are not reported twice. init starts the cycle and close ends it.
 */
package jalnemex.gentletap.websocket;

import java.util.Timer;
import java.util.TimerTask;

import jalnemex.gentletap.util.InitAndCloseable;

public class ConnectionKeepAlive implements InitAndCloseable {
    /**
     * Read from the retry timer's thread, hence volatile.
     */
    private volatile boolean shouldReconnect;
    private long RECONNECT_INTERVALL = 5000;
    private ServiceConnection connection;
    private boolean isConnected;
    private ConnectionKeepAliveCallback callback;

    public ConnectionKeepAlive(ServiceConnection connection, final ConnectionKeepAliveCallback callback) {
        this.callback = callback;
        this.isConnected = false;
        // Replaces any ConnectionCallback already set, since ServiceConnection holds just one.
        connection.setConnectionCallback(new ConnectionCallback() {
            @Override
            public void onConnect() {
                if (!ConnectionKeepAlive.this.isConnected) {
                    callback.onConnectionStatusChanged(true);
                }
                ConnectionKeepAlive.this.isConnected = true;
            }

            @Override
            public void onDisconnect() {
                if (ConnectionKeepAlive.this.isConnected) {
                    callback.onConnectionStatusChanged(false);
                }
                ConnectionKeepAlive.this.isConnected = false;
                // A close while not connected, such as a failed connect, still schedules a retry.
                onWebsocketDisconnect();
            }
        });
        this.connection = connection;
        this.shouldReconnect = false;
    }

    @Override
    public void init() {
        // Set before connecting so that an immediate failure already schedules a retry.
        shouldReconnect = true;
        this.connection.connect();
    }

    @Override
    public void close() {
        // Cleared before disconnecting so the resulting close schedules no reconnect.
        shouldReconnect = false;
        this.connection.disconnect();
    }

    public boolean isConnected() {
        return isConnected;
    }

    private void onWebsocketDisconnect() {
        if (shouldReconnect) {
            // Each close gets its own Timer, ended once its task runs. A retry that fails closes
            // again and schedules the next retry; after close() a pending retry does nothing.
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    t.cancel();
                    if (shouldReconnect) {
                        connection.connect();
                    }
                }
            }, RECONNECT_INTERVALL);
        }
    }
}
