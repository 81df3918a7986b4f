/*
 * Stand-in for the relay and config servers, which cannot be had here; written from the app's
 * callers (GentleTabData, ClientConnection, ServiceConnection, AppConfig). The relay listens on
 * port 9000 with Java-WebSocket, the config on port 80 with the JDK's HTTP server. Tests start
 * and stop them.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jalnemex.gentletap.websocket.GentleTabData;

public class StandInServer extends WebSocketServer {
    public static final int RELAY_PORT = 9000;
    public static final int CONFIG_PORT = 80;
    public static final String CONFIG_BASE_URL = "ws://localhost:" + RELAY_PORT;
    public static final String CONFIG_MIN_VERSION = "1.2.0";
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final Map<String, String> idsByInstallUuid = new HashMap<>();
    private final Map<String, WebSocket> socketsById = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final CountDownLatch started = new CountDownLatch(1);

    private StandInServer() {
        super(new InetSocketAddress(RELAY_PORT));
        setReuseAddr(true);
    }

    /** Starts the relay and returns once it listens. */
    public static StandInServer startRelay() throws InterruptedException {
        StandInServer relay = new StandInServer();
        relay.start();
        if (!relay.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("The relay could not listen on port " + RELAY_PORT);
        }
        return relay;
    }

    /** Starts the config server: GET /appconfig.json gives the app's entry, pointing at the relay. */
    public static HttpServer startConfig() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(CONFIG_PORT), 0);
        server.createContext("/appconfig.json", exchange -> {
            try {
                JSONObject entry = new JSONObject().put("baseUrl", CONFIG_BASE_URL)
                        .put("minVersion", CONFIG_MIN_VERSION).put("enabled", true);
                byte[] body = new JSONObject().put("jalnemex.gentletap", entry).toString()
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (JSONException e) {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        try {
            JSONObject request = new JSONObject(message);
            String senderId = request.optString("senderId");
            String destinationId = request.optString("destinationId");
            WebSocket destination = socketsById.get(destinationId);
            boolean known = destination != null && destination.isOpen();
            switch (request.getInt("state")) {
                case GentleTabData.STATE_CLIENT_REQUEST_ID:
                    String id = idsByInstallUuid.computeIfAbsent(
                            request.getString("senderInstallUuid"), uuid -> newId());
                    socketsById.put(id, conn);
                    reply(conn, GentleTabData.STATE_SERVER_ID_ASSIGNED, senderId, id);
                    break;
                case GentleTabData.STATE_CLIENT_CHECK_DEST_ID:
                    reply(conn, known ? GentleTabData.STATE_SERVER_CLIENT_EXISTS
                            : GentleTabData.STATE_SERVER_CLIENT_NOT_FOUND, senderId, destinationId);
                    break;
                case GentleTabData.STATE_CLIENT_SEND_VIBRATION:
                    if (known) {
                        destination.send(message);
                    }
                    reply(conn, known ? GentleTabData.STATE_SERVER_VIBRATION_TRANSFERED
                            : GentleTabData.STATE_SERVER_CLIENT_NOT_FOUND, senderId, destinationId);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reply(WebSocket conn, int state, String senderId, String destinationId)
            throws JSONException {
        conn.send(new JSONObject().put("state", state).put("senderId", senderId)
                .put("destinationId", destinationId).toString());
    }

    private String newId() {
        String id;
        do {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                builder.append(ID_CHARACTERS.charAt(random.nextInt(ID_CHARACTERS.length())));
            }
            id = builder.toString();
        } while (idsByInstallUuid.containsValue(id));
        return id;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        e.printStackTrace();
    }
}
