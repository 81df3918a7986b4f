package jalnemex.gentletap.vibrator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jalnemex.gentletap.util.Util;

/**
 * Collects the gaps between toggle calls, in milliseconds, and hands them over once no toggle with
 * pressed false is followed by another call within waitTime. Example: calls at 1000, 1150 and 1400
 * give [0, 150, 250].
 */
public class LongArrayGenerator {
    private long waitTime;
    private final List<Long> valueList = new ArrayList<>();
    private long lastTime;
    private UserInputFinishedCallback callback;
    private Timer timer = new Timer();

    public LongArrayGenerator(long waitTime, UserInputFinishedCallback callback) {
        this.waitTime = waitTime;
        this.callback = callback;
    }

    public void toggleClick(boolean pressed) {
        synchronized (valueList) {
            long timeNow = System.currentTimeMillis();

            if (lastTime != 0) {
                valueList.add(timeNow - lastTime);
            } else {
                // The first entry of each sequence is 0, because lastTime is 0 at start and after
                // each finish.
                valueList.add(0l);
            }


            if (!pressed) {
                // finish the sequence if no further input arrives within waitTime
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (valueList) {
                            callback.userInputGenerationFinished(Util.toPrimitive(valueList.toArray(new Long[valueList.size()])));
                            // The reset makes the next sequence start with 0 again.
                            lastTime = 0;
                            valueList.clear();
                        }
                    }
                }, waitTime);
            } else {
                // Any call with pressed true stops the pending finish, so the sequence keeps growing.
                timer.cancel();
                timer.purge();
            }
            lastTime = timeNow;
        }
    }

}
