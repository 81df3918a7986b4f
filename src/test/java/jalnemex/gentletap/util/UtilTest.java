/*
 * Checks Util.getPhoneId and byteArrayToHexString. getPhoneId tries the line number, subscriber
 * id, SIM serial and device id in that order and hashes the first value it accepts into 40
 * lowercase hex digits. Null values and the values these tests mark unusable are skipped, and it
 * throws when none is left.
 */
package jalnemex.gentletap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * One value used for three sources, so equal hashes show that the result depends on the value
     * and not on its source.
     */
    private static final String USABLE = "310150123456789";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony = shadowOf(context.getSystemService(TelephonyManager.class));

    @Test
    public void phoneIdHashesTheFirstUsableValueInPriorityOrder() throws Exception {
        telephony.setLine1Number("5551234");
        telephony.setSubscriberId(USABLE);
        String fromLine1 = Util.getPhoneId(context);
        assertTrue(fromLine1, fromLine1.matches("[0-9a-f]{40}"));

        // The line number is now unusable, so the subscriber id is hashed instead and the hash
        // changes.
        telephony.setLine1Number("0000");
        String fromSubscriber = Util.getPhoneId(context);
        assertNotEquals(fromLine1, fromSubscriber);

        // The subscriber id is unusable too, so the SIM serial is taken, and it gives the same
        // hash because it holds the same value.
        telephony.setSubscriberId("1234");
        telephony.setSimSerialNumber(USABLE);
        assertEquals(fromSubscriber, Util.getPhoneId(context));

        telephony.setSimSerialNumber(null);
        telephony.setDeviceId(USABLE);
        assertEquals(fromSubscriber, Util.getPhoneId(context));
    }

    /**
     * With every source null or unusable, getPhoneId throws CouldNotGenerateException.
     */
    @Test(expected = CouldNotGenerateException.class)
    public void noUsableValueThrows() throws Exception {
        telephony.setLine1Number(null);
        telephony.setSubscriberId("00000000");
        telephony.setSimSerialNumber("12");
        telephony.setDeviceId(null);

        Util.getPhoneId(context);
    }

    @Test
    public void hexDigitsKeepTheirLeadingZeros() {
        // Each byte becomes two lowercase digits, so 0x0a gives 0a and 0x00 gives 00. 0xff is
        // negative as a Java byte and still gives ff.
        assertEquals("0a00ff", Util.byteArrayToHexString(new byte[] {0x0a, 0x00, (byte) 0xff}));
    }
}
