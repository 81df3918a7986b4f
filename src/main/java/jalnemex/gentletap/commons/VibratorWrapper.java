package jalnemex.gentletap.commons;

import android.content.Context;
import android.os.Vibrator;

/**
 * A wrapper class that simplifies the checking for
 * vibrating hardware.  Currently we set this up to always
 * check for hardware and expose the methods you're likely
 * to use with the Vibrator class.
 */
public class VibratorWrapper {
    private Vibrator vibrator;
    private boolean isActive = false;

    /**
     * This class will throw when there is no vibrating hardware.
     *
     * @param context a Context that you're in, like an Activity or Service. We fetch the
     *                Vibrator through it
     */
    public VibratorWrapper(Context context) throws VibrationNotSupportedException {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Throwing here means every wrapper that gets constructed has vibration hardware behind
        // it.
        if (!vibrator.hasVibrator()) {
            throw new VibrationNotSupportedException();
        }
    }

    public void cancel() {
        vibrator.cancel();
    }

    public void vibrate(long[] pattern) {
        // A repeat index of -1 plays the pattern once. Entries alternate off and on times in
        // milliseconds, starting with a wait.
        vibrator.vibrate(pattern, -1);
    }
}
