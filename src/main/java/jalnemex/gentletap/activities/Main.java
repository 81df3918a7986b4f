/*
 * Shows the main layout and splits the screen's work between a send part and a service-control
 * part. Both get this activity and are initialised after the layout is set, and both are closed in
 * onDestroy.
 */
package jalnemex.gentletap.activities;

import android.app.Activity;
import android.os.Bundle;

import jalnemex.gentletap.R;

public class Main extends Activity {

	private SendActivityPart sendPart;

	private ServiceControlActivityPart serviceControlPart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		sendPart = new SendActivityPart(this);
		serviceControlPart = new ServiceControlActivityPart(this);
		sendPart.init();
		serviceControlPart.init();
	}

	@Override
	protected void onDestroy() {
		sendPart.close();
		serviceControlPart.close();
		super.onDestroy();
	}
}
