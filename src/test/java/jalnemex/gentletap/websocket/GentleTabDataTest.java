/*
 * Checks GentleTabData's JSON form. A full message survives toJson and parsing field by field,
 * optional parts come back empty or null, and each required key is enforced.
 */
package jalnemex.gentletap.websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class GentleTabDataTest {

    @Test
    public void jsonRoundTripKeepsEveryFieldAndANullSequenceComesBackEmpty() throws Exception {
        // Built, turned into JSON and parsed back, so every getter reads the parsed copy.
        GentleTabData full = new GentleTabData(new GentleTabData(GentleTabData.STATE_CLIENT_SEND_VIBRATION,
                "AB12C", "XY34Z", new long[] {0, 120, 80}, "install-uuid").toJson());
        assertEquals(GentleTabData.STATE_CLIENT_SEND_VIBRATION, full.getState());
        assertEquals("AB12C", full.getSenderId());
        assertEquals("XY34Z", full.getDestinationId());
        assertArrayEquals(new long[] {0, 120, 80}, full.getVibratorSequence());
        assertEquals("install-uuid", full.getSenderInstallUuid());

        // The four-argument form has no install uuid. A null sequence comes back as an empty
        // array, and the uuid comes back as null.
        GentleTabData bare = new GentleTabData(new GentleTabData(
                GentleTabData.STATE_CLIENT_CHECK_DEST_ID, "", "XY34Z", null).toJson());
        assertArrayEquals(new long[0], bare.getVibratorSequence());
        assertNull(bare.getSenderInstallUuid());
    }

    @Test
    public void aMissingStateSenderOrDestinationThrows() throws Exception {
        // The empty senderId still counts as present. Each required key is removed in turn, and
        // parsing must throw JSONException.
        String complete = "{\"state\":10,\"senderId\":\"\",\"destinationId\":\"AB12C\"}";
        for (String key : new String[] {"state", "senderId", "destinationId"}) {
            JSONObject object = new JSONObject(complete);
            object.remove(key);
            try {
                new GentleTabData(object.toString());
                fail("accepted without " + key);
            } catch (JSONException expected) {
            }
        }
    }
}
