/*
 * Stand-in for the card payment gateway the SDK talks to (com.evlanix.mobile.android.sdk,
 * /rest/... under the endpoint), which can't be had here. A small HTTP server on this machine:
 * device registration and authorization (an installation id and key per device; authorizing a
 * known installation hands its key back), terms versions
 * and their documents, the saved cards of an installation (listed, deleted, saved after a payment
 * that asked for it) and payments. As a billing stand-in it answers unpaid: every payment comes
 * back DECLINED. setApproving is for tests alone.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request goes through handle, which answers 401 with an empty object unless an
 * Authorization header starts with Basic. Otherwise it parses the body as a JSON object, with an
 * empty body counting as an empty object, and while holding the server's lock lets route pick a
 * handler by method and by path below the base prefix. A Refused thrown by any handler, or by
 * route for an unmatched path, becomes a 400 whose BAD_REQUEST body carries its message.
 * Registration stores a fresh id and key with an empty card list; authorize needs only a known id,
 * while card listing, card deletion and payments need the id together with its key. A payment
 * needs either a token saved for that installation or a Luhn-valid number of 12 to 19 digits; it
 * is then appended to payments and numbered from the order counter. Only in approving mode, and
 * only when createCreditCardToken is true, is a masked card saved from the payment.
 */
public class PaymentGatewayServer {

    private static final String BASE = "/payments-api";

    private final HttpServer server;
    private final Map<String, String> keys = new HashMap<>();            // installation id -> key
    private final Map<String, List<JsonObject>> cards = new HashMap<>(); // installation id -> cards
    public final List<JsonObject> payments = new ArrayList<>();
    private final AtomicInteger orders = new AtomicInteger(500000);
    private volatile boolean approving;
    private volatile String lastInstallation;

    public static PaymentGatewayServer start(int port) throws IOException {
        return new PaymentGatewayServer(port);
    }

    private PaymentGatewayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The endpoint URL to give the SDK's setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    /** The installation registered last. */
    public String lastInstallation() {
        return lastInstallation;
    }

    /** For tests only: answer payments as approved. */
    public void setApproving(boolean approving) {
        this.approving = approving;
    }

    public synchronized List<JsonObject> cardsOf(String installationId) {
        return cards.getOrDefault(installationId, new ArrayList<JsonObject>());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Basic ")) {
                status = 401;
                body = "{}";
            } else {
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                exchange.getRequestBody().transferTo(in);
                String text = in.toString(StandardCharsets.UTF_8.name());
                JsonObject json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                synchronized (this) {
                    body = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), json).toString();
                }
            }
        } catch (Refused e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("type", "BAD_REQUEST");
            error.addProperty("description", e.getMessage());
            body = error.toString();
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private JsonObject route(String method, String path, JsonObject in) {
        if (!path.startsWith(BASE)) throw new Refused("unknown path");
        path = path.substring(BASE.length());
        Matcher m;
        if (method.equals("POST") && path.equals("/rest/v4.3/mobileApps/register")) return register(in);
        if (method.equals("POST") && path.equals("/rest/v4.3/mobileApps/authorize")) return device(known(in));
        if (method.equals("GET") && path.equals("/rest/v4.3/mobileApps/senderId")) return obj("senderId", "stand-in-sender");
        if (method.equals("GET") && (m = Pattern.compile("/rest/termsConditions/(\\w+)/(\\w+)").matcher(path)).matches()) {
            JsonObject out = new JsonObject();
            out.add("termsConditionsVersions", terms(m.group(1), m.group(2)));
            return out;
        }
        if (method.equals("GET") && (m = Pattern.compile("/rest/termsConditions/document/(\\w+)/(\\w+)/(\\w+)").matcher(path)).matches()) {
            JsonObject out = new JsonObject();
            out.addProperty("termsAndCoditionsType", m.group(1));
            out.addProperty("version", "1");
            out.addProperty("htmlContent", "<html><body><h1>Términos y condiciones</h1><p>" + m.group(1) + " (" + m.group(2) + ", " + m.group(3) + ")</p></body></html>");
            return out;
        }
        if (method.equals("POST") && path.equals("/rest/v4.3/mobileApps/creditCards")) {
            JsonObject out = new JsonObject();
            out.add("creditCardList", cardList(installation(in)));
            return out;
        }
        if (method.equals("DELETE") && (m = Pattern.compile("/rest/v4.3/mobileApps/creditCards/(.+)").matcher(path)).matches()) {
            String id = installation(in);
            final String token = m.group(1);
            if (!cardsOf(id).removeIf(c -> c.get("token").getAsString().equals(token))) throw new Refused("unknown token");
            return new JsonObject();
        }
        if (method.equals("POST") && path.equals("/rest/v4.3/mobileApps/payments")) return pay(in);
        throw new Refused("unknown path");
    }

    private JsonObject register(JsonObject in) {
        if (!in.has("payer") || !in.getAsJsonObject("payer").has("emailAddress")) throw new Refused("payer email required");
        String id = UUID.randomUUID().toString();
        keys.put(id, UUID.randomUUID().toString());
        lastInstallation = id;
        cards.put(id, new ArrayList<JsonObject>());
        return device(id);
    }

    /** An installation that asks for its key again: only the id must be known. */
    private String known(JsonObject in) {
        String id = in.has("installationId") ? in.get("installationId").getAsString() : null;
        if (id == null || !keys.containsKey(id)) throw new Refused("unknown installation");
        return id;
    }

    /** The installation a request names, checked against its key. */
    private String installation(JsonObject in) {
        String id = in.has("installationId") ? in.get("installationId").getAsString() : null;
        if (id == null || !keys.containsKey(id)) throw new Refused("unknown installation");
        String key = in.has("privateKey") ? in.get("privateKey").getAsString() : null;
        if (!keys.get(id).equals(key)) throw new Refused("invalid installation key");
        return id;
    }

    private JsonObject device(String id) {
        JsonObject out = new JsonObject();
        out.addProperty("installationId", id);
        out.addProperty("privateKey", keys.get(id));
        out.add("creditCardList", cardList(id));
        out.add("termsConditionsVersions", terms("CO", "es"));
        JsonArray installments = new JsonArray();
        for (int i = 1; i <= 36; i++) installments.add(i);
        out.add("installments", installments);
        JsonArray methods = new JsonArray();
        for (String brand : new String[]{"VISA", "MASTERCARD", "AMEX", "DINERS", "DISCOVER"}) methods.add(brand);
        out.add("paymentMethods", methods);
        return out;
    }

    private JsonArray cardList(String id) {
        JsonArray out = new JsonArray();
        for (JsonObject card : cardsOf(id)) out.add(card);
        return out;
    }

    private JsonArray terms(String country, String language) {
        JsonArray out = new JsonArray();
        for (String type : new String[]{"TERMS_CONDITIONS_PAYER", "TERMS_CONDITIONS_TOKENS"}) {
            JsonObject version = new JsonObject();
            version.addProperty("termsAndCoditionsType", type);
            version.addProperty("version", "1");
            JsonObject link = new JsonObject();
            link.addProperty("href", url() + "/rest/termsConditions/document/" + type + "/" + country + "/" + language);
            link.addProperty("rel", "self");
            JsonArray links = new JsonArray();
            links.add(link);
            version.add("links", links);
            out.add(version);
        }
        return out;
    }

    private JsonObject pay(JsonObject in) {
        JsonObject device = in.getAsJsonObject("deviceAuthorization");
        if (device == null) throw new Refused("device authorization required");
        String id = installation(device);
        JsonObject tx = in.getAsJsonObject("transaction");
        JsonObject card = tx.getAsJsonObject("creditCard");
        if (card == null) throw new Refused("card required");
        JsonObject saved = null;
        if (card.has("token")) {
            for (JsonObject c : cardsOf(id)) if (c.get("token").getAsString().equals(card.get("token").getAsString())) saved = c;
            if (saved == null) throw new Refused("unknown token");
        } else if (!card.has("number") || !luhn(card.get("number").getAsString())) {
            throw new Refused("invalid card number");
        }
        payments.add(in);
        JsonObject response = new JsonObject();
        response.addProperty("orderId", orders.incrementAndGet());
        response.addProperty("transactionId", UUID.randomUUID().toString());
        response.addProperty("state", approving ? "APPROVED" : "DECLINED");
        response.addProperty("responseCode", approving ? "APPROVED" : "ENTITY_DECLINED");
        response.addProperty("responseMessage", approving ? "Approved" : "Declined by the issuing bank");
        response.addProperty("trazabilityCode", String.valueOf(orders.get()));
        if (approving) response.addProperty("authorizationCode", String.valueOf(100000 + orders.get() % 900000));
        if (approving && saved == null && tx.has("createCreditCardToken") && tx.get("createCreditCardToken").getAsBoolean()) {
            String number = card.get("number").getAsString();
            JsonObject newCard = new JsonObject();
            newCard.addProperty("token", UUID.randomUUID().toString());
            newCard.addProperty("number", "************" + number.substring(number.length() - 4));
            newCard.addProperty("name", card.has("name") ? card.get("name").getAsString() : "");
            newCard.addProperty("type", tx.has("paymentMethod") ? tx.get("paymentMethod").getAsString() : "UNKNOWN");
            newCard.addProperty("processWithoutCvv2", false);
            cardsOf(id).add(newCard);
            cards.put(id, cardsOf(id));
        }
        JsonObject out = new JsonObject();
        out.add("transactionResponse", response);
        return out;
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (twice) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }
}
