/*
 * Maintains the long-lived WebSocket to the server at AppConfig's base URL, over which this device
 * gets its id and receives incoming vibrations. On open it notifies the ConnectionCallback and
 * requests an id, sending the install UUID. Incoming text is parsed as GentleTabData and routed to
 * the VibrationCallback by state. It does not retry by itself; ConnectionKeepAlive calls connect
 * again after a close.
 */
package jalnemex.gentletap.websocket;

import android.util.Log;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import org.json.JSONException;

import jalnemex.gentletap.AppConfig;

public class ServiceConnection {
    private static final String TAG = "acmeapps.gentletab.ServiceWebSocketConnection";

    /**
     * One WebSocketConnection object is reused by every connect and disconnect call.
     */
    private final WebSocketConnection mConnection = new WebSocketConnection();
    private String myId;
    private VibrationCallback vibrationCallback;
    private ConnectionCallback connectionCallback;
    private String installUuid;

    public ServiceConnection(String installUuid) {
        this.installUuid = installUuid;
    }

    public void connect() {
        final String wsuri = AppConfig.getInstance().getBaseUrl();
        try {
            mConnection.connect(wsuri, new WebSocketHandler() {

                @Override
                public void onOpen() {
                    Log.d(TAG, "Status: Connected to " + wsuri);
                    // Callbacks are null-checked, so they may be set at any time; events that
                    // arrive before that are dropped.
                    if (connectionCallback != null) {
                        connectionCallback.onConnect();
                    }
                    // Both ids are empty; only the state and installUuid carry information in this
                    // request.
                    GentleTabData request = new GentleTabData(
                            GentleTabData.STATE_CLIENT_REQUEST_ID,
                            "", "", null, installUuid);
                    try {
                        mConnection.sendTextMessage(request.toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onTextMessage(String payload) {
                    onMessageReceive(payload);
                }

                @Override
                public void onClose(int code, String reason) {
                    Log.d(TAG, "Connection lost." + reason);
                    // Fires for every close, including one where the connection never opened.
                    if (connectionCallback != null) {
                        connectionCallback.onDisconnect();
                    }
                }
            });
        } catch (WebSocketException e) {

            // Only logged; no callback runs from here.
            Log.d(TAG, e.toString());
        }
    }

    public void disconnect() {
        if (mConnection.isConnected()) {
            mConnection.disconnect();
        }
    }

    public void setVibrationCallback(VibrationCallback vibrationCallback) {
        this.vibrationCallback = vibrationCallback;
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    private void onMessageReceive(String payload) {
        try {
            GentleTabData gentleTabData = new GentleTabData(payload);
            if (gentleTabData.getState() == GentleTabData.STATE_SERVER_ID_ASSIGNED) {
                // The assigned id arrives in the destinationId field and is kept in myId.
                myId = gentleTabData.getDestinationId();
                Log.d(TAG, "My Id: " + myId);
                if (vibrationCallback != null) {
                    vibrationCallback.onIdReceived(myId);
                }
            }

            // The sequence passed on is null if the message had no vibratorSequence or a null one.
            if (gentleTabData.getState() == GentleTabData.STATE_CLIENT_SEND_VIBRATION) {
                Log.d(TAG, "Vibration received!");
                if (vibrationCallback != null) {
                    vibrationCallback.onVibrationNotification(gentleTabData.getVibratorSequence());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
