/*
 * Stand-in for the Pusher service, which can't be had here: a WebSocket server on this machine
 * that speaks the Pusher client protocol for public channels (connection_established,
 * subscribe/unsubscribe, subscription_succeeded, ping/pong, channel events). The backend
 * stand-in hands it an order's events through send().
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a set of subscribed channel names for each open connection and drops that set when the
 * connection closes; send reaches only connections whose set holds the channel, with the payload
 * as a JSON string in data.
 */
public class PusherServer extends WebSocketServer implements BackendServer.EventSink {

    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();

    /** Starts on the given port (0: a free one) and returns once it accepts connections. */
    public static PusherServer start(int port) throws IOException, InterruptedException {
        if (port == 0) {
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
        }
        PusherServer server = new PusherServer(port);
        server.start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return server;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IOException("Pusher stand-in did not start on port " + port);
    }

    private PusherServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    /** Whether some client is subscribed to the channel. */
    public boolean isSubscribed(String channel) {
        return subscribers(channel) > 0;
    }

    /** How many connected clients are subscribed to the channel. */
    public int subscribers(String channel) {
        int count = 0;
        for (Set<String> channels : subscriptions.values()) if (channels.contains(channel)) count++;
        return count;
    }

    @Override
    public void send(String channel, String event, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        message.addProperty("channel", channel);
        message.addProperty("data", data.toString());
        for (Map.Entry<WebSocket, Set<String>> entry : subscriptions.entrySet()) {
            if (entry.getValue().contains(channel)) entry.getKey().send(message.toString());
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        subscriptions.put(conn, ConcurrentHashMap.newKeySet());
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", conn.getRemoteSocketAddress().getPort() + "." + System.nanoTime() % 100000);
        data.addProperty("activity_timeout", 120);
        conn.send(message("pusher:connection_established", null, data.toString()));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject in = JsonParser.parseString(text).getAsJsonObject();
        String event = in.get("event").getAsString();
        Set<String> channels = subscriptions.computeIfAbsent(conn, c -> new HashSet<>());
        switch (event) {
            // Any channel name is accepted and confirmed at once, with no auth field checked,
            // whereas Pusher refuses private- and presence- channels without a valid signature.
            case "pusher:subscribe": {
                String channel = channelOf(in);
                channels.add(channel);
                conn.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
                break;
            }
            case "pusher:unsubscribe":
                channels.remove(channelOf(in));
                break;
            case "pusher:ping":
                conn.send(message("pusher:pong", null, "{}"));
                break;
            // Client events are dropped here, whereas Pusher relays client- events on private and
            // presence channels to the other subscribers.
            default:
                break;
        }
    }

    private static String channelOf(JsonObject in) {
        JsonObject data = in.get("data").isJsonObject() ? in.getAsJsonObject("data") : JsonParser.parseString(in.get("data").getAsString()).getAsJsonObject();
        return data.get("channel").getAsString();
    }

    private static String message(String event, String channel, String data) {
        JsonObject out = new JsonObject();
        out.addProperty("event", event);
        if (channel != null) out.addProperty("channel", channel);
        out.addProperty("data", data);
        return out.toString();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        subscriptions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
