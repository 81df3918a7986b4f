/*
 * Stand-in for the autobahn WebSocket client, of which no version is served. It holds only the
 * members that ClientConnection and ServiceConnection call and hands the socket work to
 * Java-WebSocket. The handler is called on the main looper, since the callers touch views.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

public class WebSocketConnection {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocketClient client;

    /**
     * Opens a new socket each time, so one connection can connect again after a close.
     */
    public void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException(e.getMessage());
        }
        client = new WebSocketClient(uri) {
            private boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                mainHandler.post(handler::onOpen);
            }

            @Override
            public void onMessage(String payload) {
                mainHandler.post(() -> handler.onTextMessage(payload));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                int closeCode = opened ? WebSocketHandler.CLOSE_CONNECTION_LOST
                        : WebSocketHandler.CLOSE_CANNOT_CONNECT;
                mainHandler.post(() -> handler.onClose(closeCode, reason));
            }

            @Override
            public void onError(Exception e) {
                // onClose follows every error
            }
        };
        client.connect();
    }

    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    /**
     * A message for a socket that has closed meanwhile is dropped.
     */
    public void sendTextMessage(String payload) {
        if (isConnected()) {
            client.send(payload);
        }
    }

    public void disconnect() {
        client.close();
    }
}
