/*
 * Android service that builds one GentleTabServiceImpl on the first bind, puts itself in the
 * foreground with that object's notification, and returns the object as the binder. Every bind and
 * rebind reads a Messenger from the intent extras and passes it to the impl, so refresh and
 * vibration messages reach the client that bound most recently. onUnbind returns true so later
 * binds go through onRebind, and onDestroy closes the impl.
 */
package jalnemex.gentletap.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import jalnemex.gentletap.activities.ServiceControlActivityPart;

/**
 * GentleTab Service which runs in the foreground and hands out
 * the GentleTabServiceImpl binder to its clients
 */
public class GentleTabService extends Service {
    private static final String TAG = GentleTabService.class.getCanonicalName();
    /**
     * Math.random() is in [0, 1), so this picks one id in 0..Integer.MAX_VALUE-1 when the class is
     * loaded and keeps it for the process.
     */
    private static final int NOTIFICATION_ID = (int) (Math.random() * Integer
            .MAX_VALUE);

    private GentleTabServiceImpl serviceImpl;

    @Override
    public void onCreate() {
        Log.d(TAG, "OnCreateStart");
        super.onCreate();
        Log.d(TAG, "OnCreateEnd");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "OnBindStart");
        // The binding client must put its Messenger in the extras under EXTRA_MESSENGER.
        Messenger messenger = (Messenger) intent.getExtras().get(ServiceControlActivityPart.EXTRA_MESSENGER);
        // The impl is created and initialised only once, so later binds reuse the same websocket
        // connection and notification.
        if (serviceImpl == null) {
            serviceImpl = new GentleTabServiceImpl(this, messenger);
            serviceImpl.init();
        }
        startForeground(NOTIFICATION_ID, serviceImpl.getNotification());
        serviceImpl.setMessenger(messenger);
        Log.d(TAG, "OnBindEnd");
        return serviceImpl;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "OnDestroyStart");
        serviceImpl.close();
        super.onDestroy();
        Log.d(TAG, "OnDestroyEnd");
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "OnReBindStart");
        // Called when bind is called again after unbindService
        // Set messenger here
        Messenger messenger = (Messenger) intent.getExtras().get(ServiceControlActivityPart.EXTRA_MESSENGER);
        serviceImpl.setMessenger(messenger);
        Log.d(TAG, "OnReBindEnd");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "OnUnbindStart");
        Log.d(TAG, "OnUnbindEnd");
        // Returning true asks the system to call onRebind, not onBind, when a client binds again.
        return true;
    }
}
