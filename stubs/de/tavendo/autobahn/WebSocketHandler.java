/*
 * Stand-in for the autobahn WebSocket client's handler: WebSocketConnection calls these on the
 * main looper, and callers override the ones they need.
 */
package de.tavendo.autobahn;

public class WebSocketHandler {
    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }
}
