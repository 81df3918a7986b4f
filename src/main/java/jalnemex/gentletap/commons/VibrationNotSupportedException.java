package jalnemex.gentletap.commons;

/**
 * An exception to throw when the device has no
 * built-in vibration hardware.
 */
public class VibrationNotSupportedException extends Throwable {
}
