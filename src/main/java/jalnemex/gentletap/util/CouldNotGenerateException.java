/*
 * Checked exception thrown when Util cannot produce a hashed phone id.
 */
package jalnemex.gentletap.util;

public class CouldNotGenerateException extends Exception {
    public CouldNotGenerateException(){}
}
