/*
 * Stand-in for the autobahn WebSocket client's exception, thrown by connect for a bad address.
 */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
