/*
 * Binder object that keeps a websocket connection alive, vibrates the device when a vibration
 * sequence arrives, reports events to the bound client through a Messenger, and forwards each
 * sequence to a connected wearable as a Data Item. The constructor loads or creates a stored
 * install UUID that names the websocket connection, then wires up the callbacks. init must run
 * before the object is used: it starts the keep-alive, builds the foreground notification and
 * connects the Google API client. close stops the keep-alive and disconnects the client. myId
 * holds the id the server assigned, and each id or connection change sends a refresh message.
 */
package jalnemex.gentletap.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.UUID;

import jalnemex.gentletap.IGentleTabInterface;
import jalnemex.gentletap.R;
import jalnemex.gentletap.activities.Main;
import jalnemex.gentletap.activities.ServiceControlActivityPart;
import jalnemex.gentletap.commons.Constants;
import jalnemex.gentletap.commons.VibrationNotSupportedException;
import jalnemex.gentletap.commons.VibratorWrapper;
import jalnemex.gentletap.util.InitAndCloseable;
import jalnemex.gentletap.websocket.ConnectionKeepAlive;
import jalnemex.gentletap.websocket.ConnectionKeepAliveCallback;
import jalnemex.gentletap.websocket.ServiceConnection;
import jalnemex.gentletap.websocket.VibrationCallback;

/**
 * Implementation of the IGentleTabInterface interface.
 */
public class GentleTabServiceImpl extends IGentleTabInterface.Stub
        implements InitAndCloseable, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = GentleTabServiceImpl.class.getCanonicalName();

    /**
     * This is the same preference file that Preferences uses, so the install UUID is stored next
     * to the receiver code.
     */
    private static final String PREFERENCE_NAME = "MainPrefs";
    private static final String PREFERENCE_INSTALL_UUID = "ServiceInstallUuid";

    private ServiceConnection websocketConn;
    /**
     * myId is null until the server sends an id, and it is set back to null whenever the
     * connection drops.
     */
    private String myId;

    /**
     * This stays null when VibratorWrapper throws VibrationNotSupportedException, so every use
     * checks for null first.
     */
    private VibratorWrapper vibratorWrapper;

    /**
     * This is the target for refresh and vibration messages; GentleTabService replaces it on each
     * bind and rebind.
     */
    private Messenger messenger;

    private Context context;

    private Notification notification;
    private ConnectionKeepAlive websocketKeepAlive;

    public GentleTabServiceImpl(Context context, Messenger m) {
        messenger = m;
        this.context = context;

        // Grab or create a UUID to be the name of this particular installation
        // of the GentleTabService
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String installUuid = settings.getString(PREFERENCE_INSTALL_UUID, null);
        // On the first run a UUID is generated and stored with commit(), which writes
        // synchronously, so later runs present the same installation name to the server.
        if (installUuid == null) {
            installUuid = UUID.randomUUID().toString();
            settings.edit().putString(PREFERENCE_INSTALL_UUID, installUuid).commit();
        }
        websocketConn = new ServiceConnection(installUuid);
        websocketConn.setVibrationCallback(new VibrationCallback() {
            @Override
            public void onIdReceived(String newId) {
                myId = newId;
                notifyRefresh();
            }

            @Override
            public void onVibrationNotification(long[] vibrationSequence) {
                if (vibratorWrapper != null) {
                    vibratorWrapper.vibrate(vibrationSequence);
                }
                try {
                    Message mes = new Message();
                    mes.what = ServiceControlActivityPart.MESSAGE_ACTIVITY_VIBRATION_RECEIVED;
                    // If the client process is gone, send throws RemoteException; it is only
                    // printed, and the wearable is still notified below.
                    messenger.send(mes);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                sendMessageToWearDevice(vibrationSequence);

            }
        });
        // A device without vibration support still gets messages and wearable forwarding, only
        // without local vibration.
        try {
            this.vibratorWrapper = new VibratorWrapper(context);
        } catch (VibrationNotSupportedException e) {
            e.printStackTrace();
        }
        // The keep-alive is built after websocketConn because it wraps that connection, and its
        // status changes go to setConnected.
        websocketKeepAlive = new ConnectionKeepAlive(websocketConn, new ConnectionKeepAliveCallback(){
            @Override
            public void onConnectionStatusChanged(boolean isConnected) {
                setConnected(isConnected);
            }
        });
    }

    @Override
    public boolean isConnected() throws RemoteException {
        // This reports the keep-alive's own state, which can be true while myId is still null
        // before an id arrives.
        return websocketKeepAlive.isConnected();
    }

    public void setConnected(boolean connected) {
        // Clearing the id on disconnect makes getMyId return null while offline; after a reconnect
        // it stays null until onIdReceived fires.
        if (!connected) {
            myId = null;
        }
        notifyRefresh();
    }

    @Override
    public String getMyId() throws RemoteException {
        return myId;
    }

    /**
     * Unlike the callback path, this setter sends no refresh message to the client.
     */
    public void setMyId(String myId) {
        this.myId = myId;
    }

    /**
     * Sent as MESSAGE_ACTIVITY_REFRESH whenever the id or connection state changes; vibrations are
     * sent as MESSAGE_ACTIVITY_VIBRATION_RECEIVED.
     */
    private void notifyRefresh() {
        try {
            Message mes = new Message();
            mes.what = ServiceControlActivityPart.MESSAGE_ACTIVITY_REFRESH;
            messenger.send(mes);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    public void init() {
        // GentleTabService calls init before startForeground, so the notification must be built
        // here or getNotification would return null.
        websocketKeepAlive.init();
        notification = createNotification();
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect() is asynchronous; sendMessageToWearDevice checks isConnected on each send
        // instead of waiting for onConnected.
        googleApiClient.connect();
    }

    public void close() {
        websocketKeepAlive.close();
        googleApiClient.disconnect();
    }

    private Notification createNotification() {
        // Build the notification for being in the foreground.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.notification_title))
                        .setContentText(context.getString(R.string.notification_text))
                        .setOngoing(true);

        // Creates an explicit intent for an Activity and assigns it to the notification.
        Intent resultIntent = new Intent(context, Main.class);
        // Adding Main's parent stack means that opening Main from the notification gives the usual
        // back navigation through its declared parents.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(Main.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 together with FLAG_UPDATE_CURRENT reuses any existing matching
        // PendingIntent and updates it.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        return mBuilder.build();
    }

    /**
     * This field is assigned only in init, so close and sendMessageToWearDevice depend on init
     * having run.
     */
    private GoogleApiClient googleApiClient;
    /**
     * The sequence is wrapped in a DataMap at the shared vibrator path and is written only while
     * the Google API client is connected.
     */
    private void sendMessageToWearDevice(long[] vibrationSequence) {
        // 1. Make a message
        // 2. Put the message into a Wearable Data Item
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(Constants.DATA_VIBRATOR_PATH);
        // The path and the key must match what the receiving side reads.
        putDataMapRequest.getDataMap().putLongArray(Constants.DATA_VIBRATOR_KEY, vibrationSequence);
        // The time makes each item new, so a repeated sequence still fires a change on the watch.
        putDataMapRequest.getDataMap().putLong("time", System.currentTimeMillis());
        PutDataRequest request = putDataMapRequest.asPutDataRequest();
        Log.d(TAG, "Generating DataItem: " + request);
        // 3. Send the Wearable generated Data Item
        if (googleApiClient.isConnected()) {
            Log.d(TAG, "Sending DataItem");
            // The result callback only logs failures, and a failed put is not retried.
            Wearable.DataApi.putDataItem(googleApiClient, request)
                    .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(DataApi.DataItemResult dataItemResult) {
                            if (!dataItemResult.getStatus().isSuccess()) {
                                Log.e(TAG, "ERROR: failed to putDataItem, status code: "
                                        + dataItemResult.getStatus().getStatusCode());
                            }
                        }
                    });
        } else {
            // Sequences that arrive while the wearable link is down are dropped and not queued.
            Log.d(TAG, "No connection to wearable. Send no data.");
        }
    }
    /**
     * This is null until init has run.
     */
    public Notification getNotification() {
        return notification;
    }



    /**
     * The Google API callbacks below only log, because the send path checks the connection state
     * directly.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Connected to Google API client");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Connection to Google API client was suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Connection to Google API client has failed");
    }
}
