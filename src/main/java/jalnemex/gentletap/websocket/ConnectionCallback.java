/*
 * Notified by ServiceConnection when its socket opens and when it closes.
 */
package jalnemex.gentletap.websocket;

public interface ConnectionCallback {
    void onConnect();
    void onDisconnect();
}
