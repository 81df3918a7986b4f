/*
 * Holds one message of the WebSocket protocol and converts it to and from JSON with the keys
 * state, senderId, destinationId, senderInstallUuid and vibratorSequence. Senders build one with a
 * constructor and call toJson. Receivers parse incoming text with the String constructor and
 * branch on getState against the STATE_ constants.
 */
package jalnemex.gentletap.websocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GentleTabData {
    /**
     * Incoming messages are compared against 10, 11, 12, 13 and 20 in the connection classes; 20,
     * 21 and 23 are sent as requests.
     */
    public static final int STATE_SERVER_ID_ASSIGNED = 10;
    public static final int STATE_SERVER_CLIENT_NOT_FOUND = 11;
    public static final int STATE_SERVER_VIBRATION_TRANSFERED = 12;
    public static final int STATE_SERVER_CLIENT_EXISTS = 13;
    public static final int STATE_CLIENT_SEND_VIBRATION = 20;
    public static final int STATE_CLIENT_CHECK_DEST_ID = 21;
    public static final int STATE_CLIENT_REQUEST_ID = 23;
    private int state;
    private String senderId;
    private String destinationId;
    private long[] vibratorSequence;
    private String senderInstallUuid;

    /**
     * Leaves senderInstallUuid null, which toJson then leaves out of the output.
     */
    public GentleTabData(int state, String senderId, String destinationId, long[] vibratorSequence) {
        this.state = state;
        this.senderId = senderId;
        this.destinationId = destinationId;
        this.vibratorSequence = vibratorSequence;
        this.senderInstallUuid = null;
    }

    public GentleTabData(int state, String senderId, String destinationId, long[] vibratorSequence, String senderInstallUuid) {
        this.state = state;
        this.senderId = senderId;
        this.destinationId = destinationId;
        this.vibratorSequence = vibratorSequence;
        this.senderInstallUuid = senderInstallUuid;
    }

    /**
     * state, senderId and destinationId must be present or a JSONException is thrown;
     * senderInstallUuid is optional and stays null when absent.
     */
    public GentleTabData(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        this.state = object.getInt("state");
        this.senderId = object.getString("senderId");
        this.destinationId = object.getString("destinationId");

        if(object.has("senderInstallUuid")) {
            this.senderInstallUuid = object.getString("senderInstallUuid");
        }

        // A missing or JSON null sequence leaves vibratorSequence null; an empty array gives a
        // zero-length array.
        if (!object.isNull("vibratorSequence")) {
            JSONArray array = object.getJSONArray("vibratorSequence");
            vibratorSequence = new long[array.length()];
            for (int i = 0; i < array.length(); i++) {
                vibratorSequence[i] = array.getLong(i);
            }
        }
    }

    public String getSenderInstallUuid() {
        return senderInstallUuid;
    }

    public void setSenderInstallUuid(String senderInstallUuid) {
        this.senderInstallUuid = senderInstallUuid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show in this object.
     */
    public long[] getVibratorSequence() {
        return vibratorSequence;
    }

    public void setVibratorSequence(long[] vibratorSequence) {
        this.vibratorSequence = vibratorSequence;
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("state", state);
        object.put("senderId", senderId);
        object.put("destinationId", destinationId);
        // A null value removes the key rather than writing null, which matches the has check when
        // parsing.
        object.put("senderInstallUuid", senderInstallUuid);

        JSONArray arr = new JSONArray();
        // A null sequence is written as an empty array, so a round trip turns null into [] and
        // then into long[0].
        if (vibratorSequence != null) {
            for (long val : vibratorSequence) {
                arr.put(val);
            }
        }
        object.put("vibratorSequence", arr);
        return object.toString();
    }
}
