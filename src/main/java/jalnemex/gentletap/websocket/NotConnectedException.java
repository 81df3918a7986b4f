/*
 * Checked exception with no fields or message of its own.
 */
package jalnemex.gentletap.websocket;

public class NotConnectedException extends Exception {
}
