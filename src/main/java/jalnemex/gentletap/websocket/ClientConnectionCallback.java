/*
 * Results of ClientConnection requests, each carrying the destination id from the reply.
 */
package jalnemex.gentletap.websocket;

public interface ClientConnectionCallback {
    void testConnectionSuccess(String destId);

    void clientNotFound(String destId);

    void vibrationTransferred(String destId);

    void connectionTimeout();
}
