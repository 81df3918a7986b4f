/*
 * Controls the background GentleTabService from the main screen. A switch starts and binds the
 * service or unbinds and stops it, and a text view shows this device's ID or a connection status.
 * The start intent carries a Messenger whose handler holds this part only weakly; it lets the
 * service ask for a status refresh or report a received vibration. When binding succeeds, the
 * binder is cast to IGentleTabInterface and queried. init must run before any service callback,
 * because refresh and stopService write to the text view; close unbinds if the service is still
 * running.
 */
package jalnemex.gentletap.activities;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import jalnemex.gentletap.IGentleTabInterface;
import jalnemex.gentletap.R;
import jalnemex.gentletap.services.GentleTabService;
import jalnemex.gentletap.util.InitAndCloseable;

public class ServiceControlActivityPart implements InitAndCloseable, ServiceConnection {

	private static final String TAG = "ServiceControlActivityPart";

	private IGentleTabInterface serviceInterface;

	private Service service;

	/**
	 * Built once on first start and reused by stopService, so both calls refer to the same service
	 * component.
	 */
	private Intent intent;

	private TextView textMyId;

	/**
	 * Sent to the service in the start intent; its handler receives messages on this thread's
	 * Looper.
	 */
	private Messenger errorMessenger;

	private static final boolean DEBUG_TOASTS = false;
	public static final String EXTRA_MESSENGER = "Messenger";
	public static final int MESSAGE_ACTIVITY_REFRESH = 5;
	/**
	 * Defined relative to MESSAGE_ACTIVITY_REFRESH, giving 10, and the handler below dispatches on
	 * exactly these two codes.
	 */
	public static final int MESSAGE_ACTIVITY_VIBRATION_RECEIVED = MESSAGE_ACTIVITY_REFRESH + 5;

	private Switch serviceSwitch;

	public ServiceControlActivityPart(Main activity) {
		mainActivity = activity;
		errorMessenger = new Messenger(new ServiceErrorHandler(this));
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
		// A direct cast works only when the service runs in this process and returns its Stub
		// subclass; a binder from another process would not implement the interface.
		serviceInterface = (IGentleTabInterface) serviceBinder;
		refresh();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
	}

	/**
	 * Shows "my ID : <id>" when the service reports a connection and the not-connected text
	 * otherwise; remote errors are only logged, and the text is left unchanged.
	 */
	private void refresh() {
		try {
			Log.d(TAG, "OnRefresh isConnected: " + serviceInterface.isConnected());
			if (serviceInterface.isConnected()) {
				textMyId.setText(mainActivity.getString(R.string.my_id) + " : " + serviceInterface.getMyId());
			} else {
				textMyId.setText(mainActivity.getString(R.string.not_connected));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) mainActivity.getBaseContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE removes the cap on how many running services are listed, and the match
		// is made on the fully qualified class name.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo service : services) {
			if (service.service.getClassName().equals(serviceClass.getCanonicalName())) {
				Log.d(TAG, "Service Running");
				return true;
			}
		}

		Log.d(TAG, "Service Not Running");
		return false;
	}

	public void startService() {
		Log.i(TAG, "Activity: startService");

		if (service == null) {
			if (intent == null) {
				intent = new Intent(mainActivity, GentleTabService.class);
				intent.putExtra(EXTRA_MESSENGER, errorMessenger);
			}

			Log.i(TAG, "Activity: " + mainActivity.startService(intent));
			// Binding with flags 0 does not create the service, so startService above is what
			// actually launches it; the bind only attaches this part for callbacks.
			mainActivity.bindService(intent, this, 0);
		}
	}

	public void stopService() {
		Log.i(TAG, "Activity: stopService");

		// Unbinding comes before stopping so this part drops its connection before the service is
		// destroyed.
		mainActivity.unbindService(this);
		mainActivity.stopService(intent);

		textMyId.setText(mainActivity.getString(R.string.enter_partner_code_status));
	}

	@Override
	public void init() {
		// InitAndCloseable implementation

		textMyId = (TextView) mainActivity.findViewById(R.id.tvSvcMyId);
		serviceSwitch = (Switch) mainActivity.findViewById(R.id.serviceSwitch);
		// The initial state is set before the listener is attached, so restoring it does not
		// trigger a start or stop.
		serviceSwitch.setChecked(isServiceRunning(GentleTabService.class));
		serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The listener ignores isChecked and toggles according to whether the service is
				// actually running.
				if (isServiceRunning(GentleTabService.class)) {
					stopService();
				} else {
					startService();
				}
			}

		});

		// Restore if service keeps running
		if (isServiceRunning(GentleTabService.class)) {
			// Rebinds to a service that outlived an earlier screen, so onServiceConnected
			// refreshes the ID text.
			startService();
		}

	}

	@Override
	public void close() {
		if (isServiceRunning(GentleTabService.class)) {
			try {
				// unbindService throws IllegalArgumentException when this part is not bound, which
				// is swallowed here.
				mainActivity.unbindService(this);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	private static class ServiceErrorHandler extends Handler {

		/**
		 * The weak reference keeps queued messages from holding this part and its activity in
		 * memory; messages arriving after it is collected are dropped.
		 */
		private final WeakReference<ServiceControlActivityPart> scControlActivity;
		private boolean DEBUG = false;

		ServiceErrorHandler(ServiceControlActivityPart scControlActivity) {
			this.scControlActivity = new WeakReference<ServiceControlActivityPart>(scControlActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ServiceControlActivityPart scControlActivity = this.scControlActivity.get();
			if (scControlActivity == null) {
				return;
			}

			switch (msg.what) {
			case MESSAGE_ACTIVITY_REFRESH:
				scControlActivity.refresh();
				break;
			case MESSAGE_ACTIVITY_VIBRATION_RECEIVED:
				Toast.makeText(scControlActivity.mainActivity, scControlActivity.mainActivity.getString(R.string.got_vibration), Toast.LENGTH_SHORT).show();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	public Main mainActivity;
}
