/*
 * Holds two shared string constants: a data path and a key.
 */
package jalnemex.gentletap.commons;

public final class Constants {

    public static final String DATA_VIBRATOR_PATH = "/data-vibrations";
    public static final String DATA_VIBRATOR_KEY = "vibrator";

}
