/*
 * Receives the finished sequence of gaps, in milliseconds, once input ends.
 */
package jalnemex.gentletap.vibrator;

public interface UserInputFinishedCallback {
    void userInputGenerationFinished(long[] vibratorSequence);
}
