/*
 * Receives true or false whenever the connection's state flips.
 */
package jalnemex.gentletap.websocket;

public interface ConnectionKeepAliveCallback {

    void onConnectionStatusChanged(boolean isConnected);
}
