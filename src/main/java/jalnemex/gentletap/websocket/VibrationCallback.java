/*
 * Receives this device's assigned id and incoming vibration sequences from ServiceConnection.
 */
package jalnemex.gentletap.websocket;

public interface VibrationCallback {
    void onIdReceived(String myId);

    void onVibrationNotification(long[] vibratorSequence);
}
