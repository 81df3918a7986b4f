/*
 * Checks the screen's state right after Main is created. The service switch is off, the status
 * asks for a partner code, the code field is an EditText, the progress and success indicators are
 * hidden and the buzzer is shown.
 */
package jalnemex.gentletap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalnemex.gentletap.R;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void startOpensTheLayoutWithItsSixViews() {
        Main main = Robolectric.setupActivity(Main.class);

        assertFalse(((Switch) main.findViewById(R.id.serviceSwitch)).isChecked());
        assertEquals(main.getString(R.string.enter_partner_code_status),
                ((TextView) main.findViewById(R.id.tvSvcMyId)).getText().toString());
        assertTrue(main.findViewById(R.id.edtReceiverId) instanceof EditText);
        // Both indicators stay GONE until a code has been checked.
        assertEquals(View.GONE, ((ProgressBar) main.findViewById(R.id.progressBar)).getVisibility());
        assertEquals(View.GONE, ((ImageView) main.findViewById(R.id.progressSuccess)).getVisibility());
        assertEquals(View.VISIBLE, ((ImageView) main.findViewById(R.id.btnTab)).getVisibility());
    }
}
