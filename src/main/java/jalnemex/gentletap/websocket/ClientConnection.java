/*
 * Sends one-off requests over WebSocket to the server at AppConfig's base URL, using a new
 * short-lived connection for each request. A call opens the connection and sends a single JSON
 * request when the socket opens. A matching reply is passed to the shared
 * ClientConnectionCallback, and then the connection is closed. A failed connect surfaces as
 * connectionTimeout. JSON and connect exceptions are only printed, so the caller hears nothing in
 * those cases.
 */
package jalnemex.gentletap.websocket;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import org.json.JSONException;

import jalnemex.gentletap.AppConfig;

public class ClientConnection {
    private static final String TAG = "acmeapps.gentletab.ClientWebSocketConnection";
    private ClientConnectionCallback callback;

    public ClientConnection(ClientConnectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks whether destId is known to the server: STATE_SERVER_CLIENT_EXISTS reports
     * testConnectionSuccess and STATE_SERVER_CLIENT_NOT_FOUND reports clientNotFound, both with
     * the destination id taken from the reply.
     */
    public void sendTestConnection(final String destId) {
        final String wsuri = AppConfig.getInstance().getBaseUrl();
        // A fresh connection per call, captured by the handler so the handler can send the request
        // and later disconnect it.
        final WebSocketConnection connection = new WebSocketConnection();

        try {
            connection.connect(wsuri, new WebSocketHandler() {
                @Override
                public void onOpen() {
                    // The sender id is an empty string and there is no sequence, which toJson
                    // writes as an empty array.
                    GentleTabData request = new GentleTabData(GentleTabData.STATE_CLIENT_CHECK_DEST_ID, "", destId, null);
                    try {
                        connection.sendTextMessage(request.toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    // Only a failed connect is reported; the close that follows the disconnect
                    // after a reply reports nothing.
                    if (code == CLOSE_CANNOT_CONNECT) {
                        callback.connectionTimeout();
                    }
                }

                @Override
                public void onTextMessage(String payload) {
                    try {
                        GentleTabData data = new GentleTabData(payload);

                        if (data.getState() == GentleTabData.STATE_SERVER_CLIENT_EXISTS) {
                            // The states differ, so at most one of these two branches runs for a
                            // reply; replies with any other state leave the socket open.
                            callback.testConnectionSuccess(data.getDestinationId());
                            connection.disconnect();
                        }
                        if (data.getState() == GentleTabData.STATE_SERVER_CLIENT_NOT_FOUND) {
                            callback.clientNotFound(data.getDestinationId());
                            connection.disconnect();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends sequence to destId in one request; the reply reports either clientNotFound or
     * vibrationTransferred, and either one is followed by disconnect.
     */
    public void sendSequence(final String destId, final long[] sequence) {
        final String wsuri = AppConfig.getInstance().getBaseUrl();
        final WebSocketConnection connection = new WebSocketConnection();

        try {
            connection.connect(wsuri, new WebSocketHandler() {
                @Override
                public void onOpen() {
                    GentleTabData request = new GentleTabData(GentleTabData.STATE_CLIENT_SEND_VIBRATION, "", destId, sequence);
                    try {
                        connection.sendTextMessage(request.toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    if (code == CLOSE_CANNOT_CONNECT) {
                        callback.connectionTimeout();
                    }
                }

                @Override
                public void onTextMessage(String payload) {
                    try {
                        GentleTabData gentleTabData = new GentleTabData(payload);
                        if (gentleTabData.getState() == GentleTabData.STATE_SERVER_CLIENT_NOT_FOUND) {
                            callback.clientNotFound(gentleTabData.getDestinationId());
                            connection.disconnect();
                        }
                        if (gentleTabData.getState() == GentleTabData.STATE_SERVER_VIBRATION_TRANSFERED) {
                            callback.vibrationTransferred(gentleTabData.getDestinationId());
                            connection.disconnect();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

}
