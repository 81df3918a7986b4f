/*
 * Stand-in for the autobahn WebSocket client's handler: WebSocketConnection calls these on the
 * main looper, and callers override the ones they need.
 */
package de.tavendo.autobahn;

public class WebSocketHandler {
    /** onClose code of a connection that was open and ended. */
    public static final int CLOSE_CONNECTION_LOST = 1;
    /** onClose code of a connection that could not be established. */
    public static final int CLOSE_CANNOT_CONNECT = 2;

    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }
}
