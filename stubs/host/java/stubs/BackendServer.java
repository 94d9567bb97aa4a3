/*
 * Stand-in for the app's backend (http/API.java), which can't be had here. A small working HTTP
 * server on this machine: it serves every endpoint the app calls, with the app's envelopes
 * ({"data": ...}, paged {"data": {"items", "total_pages"}}, {"error_code"} on HTTP 400), and
 * computes each answer from the request and the data file backend-data.json: users and tokens,
 * favourites per user, orders with totals from the menu prices, coupons with stock, reservations,
 * search, and a plain placeholder image for every picture (GET /stub/imagenes/{name}.png). The
 * restaurant's side, which is not part of the app, is the plain request
 * POST /stub/pedidos/{id}/estado (estado = confirmado|actualizado|cerrado|despachado|rechazado)
 * and POST /stub/pedidos/{id}/llamado; each sends the order's event to the Pusher stand-in.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** Receives the events an order's changes raise: channel, event name, JSON data. */
    public interface EventSink {
        void send(String channel, String event, JsonObject data);
    }

    private static final long TOKEN_MS = 60L * 60 * 1000;

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>();      // token -> {email, expiry, refresh, provider}
    private final Map<String, String> refreshTokens = new HashMap<>(); // refresh -> token
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> reservas = new LinkedHashMap<>();
    private final Map<Integer, Integer> stock = new HashMap<>();
    public final List<String> resetRequests = new ArrayList<>();
    public final List<JsonObject> waiterCalls = new ArrayList<>();
    public final List<Map<String, String>> payments = new ArrayList<>();
    private EventSink events;
    private int nextOrderId = 1000;

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement u : data.getAsJsonArray("usuarios")) users.put(str(u, "email"), u.getAsJsonObject().deepCopy());
        for (JsonElement r : data.getAsJsonArray("reservas")) reservas.put(r.getAsJsonObject().get("id").getAsInt(), r.getAsJsonObject().deepCopy());
        for (JsonElement c : data.getAsJsonArray("cupones")) stock.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject().get("cantidad_disponible").getAsInt());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setEventSink(EventSink sink) {
        events = sink;
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes a token expire now, as time would; the app must refresh it. */
    public synchronized void expireToken(String token) {
        String[] session = tokens.get(token);
        if (session != null) session[1] = "0";
    }

    /** The published app's version codes, as a new release would change them. */
    public synchronized void setVersionCodes(String minimum, String current) {
        data.getAsJsonObject("version").addProperty("version_code_min", minimum);
        data.getAsJsonObject("version").addProperty("version_code_current", current);
    }

    public synchronized boolean isFavorite(String email, String key) {
        return favs(email).contains(key);
    }

    public synchronized int lastOrderId() {
        return nextOrderId - 1;
    }

    public synchronized JsonObject order(int id) {
        return orders.get(id);
    }

    // ------------------------------------------------------------------ dispatch

    private static final class Req {
        String method, path, token;
        Map<String, String> params = new HashMap<>();
        JsonObject json;
        Matcher m;
    }

    private static final class Answer extends RuntimeException {
        final int status;
        final String body;

        Answer(int status, String body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/stub/imagenes/")) {
            imagen(exchange);
            return;
        }
        Answer answer;
        try {
            Req req = new Req();
            req.method = exchange.getRequestMethod();
            req.path = exchange.getRequestURI().getPath();
            req.token = exchange.getRequestHeaders().getFirst("AUTHENTICATION");
            parseForm(exchange.getRequestURI().getRawQuery(), req.params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8);
                if (type != null && type.contains("json")) req.json = JsonParser.parseString(text).getAsJsonObject();
                else parseForm(text, req.params);
            }
            synchronized (this) {
                answer = new Answer(200, route(req));
            }
        } catch (Answer a) {
            answer = a;
        } catch (RuntimeException e) {
            answer = new Answer(500, "{\"error\":\"" + e + "\"}");
        }
        byte[] out = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** A plain placeholder picture: one solid square, its colour taken from the name. */
    private static void imagen(HttpExchange exchange) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (exchange.getRequestURI().getPath().hashCode() & 0xBFBFBF);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream os = exchange.getResponseBody()) {
            png.writeTo(os);
        }
    }

    /** The address of the placeholder picture of an item, e.g. imagen("plato", 101). */
    private String imagen(String kind, Object id) {
        return url() + "/stub/imagenes/" + kind + "-" + id + ".png";
    }

    private boolean is(Req req, String method, String regex) {
        if (!req.method.equals(method)) return false;
        req.m = Pattern.compile(regex).matcher(req.path);
        return req.m.matches();
    }

    private String route(Req r) {
        if (is(r, "GET", "/version_code")) return data.get("version").toString();
        if (is(r, "GET", "/categorias")) return ok(data.get("categorias"));
        if (is(r, "GET", "/categorias/(\\d+)/platos")) return ok(platosDeMenu(r, Integer.parseInt(r.m.group(1))));
        if (is(r, "GET", "/centros_comerciales")) return ok(plazas(r));
        if (is(r, "GET", "/centros_comerciales/favoritos")) return paged(r, favoritos(r, "plaza", data.getAsJsonArray("centros_comerciales"), this::plaza));
        if (is(r, "GET", "/centros_comerciales/(\\d+)")) return ok(plaza(r, findPlaza(Integer.parseInt(r.m.group(1)))));
        if (is(r, "GET", "/centros_comerciales/(\\d+)/restaurantes")) return ok(restaurantesDe(r, Integer.parseInt(r.m.group(1))));
        if (is(r, "POST", "/centros_comerciales/toggle_favorito")) return toggle(r, "plaza");
        if (is(r, "GET", "/restaurantes")) return paged(r, restaurantes(r));
        if (is(r, "GET", "/restaurantes/eventos")) return paged(r, eventos(r.params.get("id")));
        if (is(r, "GET", "/restaurantes/favoritos")) return paged(r, favoritos(r, "restaurante", data.getAsJsonArray("restaurantes"), this::restaurante));
        if (is(r, "POST", "/restaurantes/toggle_favorito")) return toggle(r, "restaurante");
        if (is(r, "GET", "/restaurantes/([^/]+)")) return ok(restaurante(r, findRestaurante(r.m.group(1))));
        if (is(r, "GET", "/restaurantes/([^/]+)/sedes")) return ok(sedes(r.m.group(1), r.params.get("tipo")));
        if (is(r, "GET", "/restaurantes/([^/]+)/cupones")) return ok(cuponesDe(r.m.group(1)));
        if (is(r, "GET", "/restaurantes/([^/]+)/categorias")) return ok(menuDe(r.m.group(1)));
        if (is(r, "GET", "/platos/favoritos")) return paged(r, favoritos(r, "plato", data.getAsJsonArray("platos"), this::plato));
        if (is(r, "POST", "/platos/toggle_favorito")) return toggle(r, "plato");
        if (is(r, "GET", "/platos/(\\d+)")) return ok(plato(r, findPlato(Integer.parseInt(r.m.group(1)))));
        if (is(r, "GET", "/platos/(\\d+)/categoria")) return ok(obj("categoria_id", menuIdOf(Integer.parseInt(r.m.group(1)))));
        if (is(r, "GET", "/promociones")) return paged(r, promociones(r));
        if (is(r, "POST", "/pedidos/create")) return ok(crearPedido(r));
        if (is(r, "POST", "/pedidos/cancelar")) return ok(cancelarPedido(r));
        if (is(r, "GET", "/pedidos/historial")) return paged(r, historial(r));
        if (is(r, "GET", "/pedidos/(\\d+)/detalle")) return ok(pedidoPropio(r, Integer.parseInt(r.m.group(1))));
        if (is(r, "GET", "/pedidos/(\\d+)")) return ok(historialItem(pedidoPropio(r, Integer.parseInt(r.m.group(1))), true));
        if (is(r, "POST", "/pedidos/llamar_mesero")) return ok(llamarMesero(r));
        if (is(r, "POST", "/pedidos/confirmar_pago")) return ok(confirmarPago(r));
        if (is(r, "GET", "/cupones")) return paged(r, cupones(null));
        if (is(r, "GET", "/cupones/(\\d+)")) return ok(cupon(findCupon(Integer.parseInt(r.m.group(1)))));
        if (is(r, "POST", "/cupones/comprar")) return ok(comprarCupon(r));
        if (is(r, "POST", "/usuarios/login")) return ok(login(r));
        if (is(r, "POST", "/usuarios/create")) return ok(crearUsuario(r));
        if (is(r, "POST", "/usuarios/login_hotel")) return ok(loginHotel(r));
        if (is(r, "POST", "/usuarios/refresh_token")) return ok(refresh(r));
        if (is(r, "POST", "/usuarios/send_reset_password_instructions")) return ok(reset(r));
        if (is(r, "GET", "/reservas/historial")) return paged(r, reservasDe(r));
        if (is(r, "POST", "/reservas/cancelar")) return ok(cancelarReserva(r));
        if (is(r, "GET", "/contenido/buscar")) return ok(buscar(r.params.get("texto")));
        if (is(r, "GET", "/beacons/contenido")) return ok(data.get("beacons"));
        if (is(r, "POST", "/stub/pedidos/(\\d+)/estado")) return ok(cambiarEstado(Integer.parseInt(r.m.group(1)), r.params.get("estado"), r.params.get("mensaje")));
        if (is(r, "POST", "/stub/pedidos/(\\d+)/llamado")) return ok(atenderLlamado(Integer.parseInt(r.m.group(1)), r.params.get("respuesta")));
        throw new Answer(404, "{\"error\":\"not found\"}");
    }

    // ------------------------------------------------------------------ envelopes and helpers

    private static String ok(JsonElement value) {
        JsonObject out = new JsonObject();
        out.add("data", value);
        return out.toString();
    }

    private static String paged(Req r, JsonArray all) {
        int size = Math.max(1, intParam(r, "size", 10));
        int page = Math.max(1, intParam(r, "page", 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) items.add(all.get(i));
        JsonObject body = new JsonObject();
        body.add("items", items);
        body.addProperty("total_pages", (all.size() + size - 1) / size);
        return ok(body);
    }

    private static Answer error(int code) {
        return new Answer(400, "{\"error_code\":" + code + "}");
    }

    private static int intParam(Req r, String name, int fallback) {
        String v = r.params.get(name);
        try {
            return v == null || v.isEmpty() ? fallback : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw error(1);
        }
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, new Gson().toJsonTree(value));
        return o;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The signed-in user's email; with required set, a missing or expired token is an error. */
    private String user(Req r, boolean required) {
        String[] session = r.token == null ? null : tokens.get(r.token);
        if (session == null) {
            if (required) throw error(22);
            return null;
        }
        if (Long.parseLong(session[1]) < System.currentTimeMillis()) throw error(20);
        return session[0];
    }

    private Set<String> favs(String email) {
        return email == null ? new HashSet<String>() : favorites.computeIfAbsent(email, e -> new HashSet<>());
    }

    // ------------------------------------------------------------------ catalogue

    private JsonObject findPlaza(int id) {
        for (JsonElement p : data.getAsJsonArray("centros_comerciales")) if (p.getAsJsonObject().get("id").getAsInt() == id) return p.getAsJsonObject();
        throw error(14);
    }

    private JsonObject findRestaurante(String id) {
        for (JsonElement p : data.getAsJsonArray("restaurantes")) if (str(p, "id").equals(id)) return p.getAsJsonObject();
        throw error(17);
    }

    private JsonObject findPlato(int id) {
        for (JsonElement p : data.getAsJsonArray("platos")) if (p.getAsJsonObject().get("id").getAsInt() == id) return p.getAsJsonObject();
        throw error(12);
    }

    private JsonObject findCupon(int id) {
        for (JsonElement p : data.getAsJsonArray("cupones")) if (p.getAsJsonObject().get("id").getAsInt() == id) return p.getAsJsonObject();
        throw error(13);
    }

    private JsonObject plaza(Req r, JsonObject p) {
        JsonObject out = p.deepCopy();
        out.remove("latitude");
        out.remove("longitude");
        for (String k : new String[]{"url_logo", "url_portada", "url_card_portada"}) out.addProperty(k, imagen("plaza", p.get("id")));
        out.addProperty("favorito", favs(user(r, false)).contains("plaza:" + p.get("id").getAsInt()));
        return out;
    }

    private JsonObject restaurante(Req r, JsonObject p) {
        JsonObject out = p.deepCopy();
        for (String k : new String[]{"menu", "sedes", "latitude", "longitude", "mesas"}) out.remove(k);
        for (String k : new String[]{"url_logo", "url_portada", "url_card_portada"}) out.addProperty(k, imagen("restaurante", str(p, "id")));
        out.addProperty("favorito", favs(user(r, false)).contains("restaurante:" + str(p, "id")));
        out.add("centro_comercial", plaza(r, findPlaza(p.get("centro_comercial_id").getAsInt())));
        return out;
    }

    private JsonObject restauranteDePlato(int platoId) {
        for (JsonElement rest : data.getAsJsonArray("restaurantes"))
            for (JsonElement menu : rest.getAsJsonObject().getAsJsonArray("menu"))
                for (JsonElement id : menu.getAsJsonObject().getAsJsonArray("platos"))
                    if (id.getAsInt() == platoId) return rest.getAsJsonObject();
        throw error(12);
    }

    private int menuIdOf(int platoId) {
        for (JsonElement rest : data.getAsJsonArray("restaurantes"))
            for (JsonElement menu : rest.getAsJsonObject().getAsJsonArray("menu"))
                for (JsonElement id : menu.getAsJsonObject().getAsJsonArray("platos"))
                    if (id.getAsInt() == platoId) return menu.getAsJsonObject().get("id").getAsInt();
        throw error(12);
    }

    private JsonObject plato(Req r, JsonObject p) {
        JsonObject out = p.deepCopy();
        int id = p.get("id").getAsInt();
        int precio = p.get("precio").getAsInt();
        // Like the app, prices go out before the discount; porcentaje_descuento is taken off totals.
        out.addProperty("precio_default", precio);
        out.addProperty("imagen_url", imagen("plato", id));
        out.addProperty("tiene_adicionales", p.getAsJsonArray("adicionales").size() > 0);
        out.addProperty("categoria_id", menuIdOf(id));
        out.addProperty("is_favorito", favs(user(r, false)).contains("plato:" + id));
        JsonObject rest = restauranteDePlato(id);
        out.addProperty("restaurante_id", str(rest, "id"));
        out.addProperty("restaurante_nombre", str(rest, "nombre"));
        out.addProperty("centro_comercial_id", rest.get("centro_comercial_id").getAsInt());
        return out;
    }

    private JsonArray platosDeMenu(Req r, int menuId) {
        for (JsonElement rest : data.getAsJsonArray("restaurantes"))
            for (JsonElement menu : rest.getAsJsonObject().getAsJsonArray("menu"))
                if (menu.getAsJsonObject().get("id").getAsInt() == menuId) {
                    JsonArray out = new JsonArray();
                    for (JsonElement id : menu.getAsJsonObject().getAsJsonArray("platos")) out.add(plato(r, findPlato(id.getAsInt())));
                    return out;
                }
        throw error(15);
    }

    private JsonArray menuDe(String restauranteId) {
        JsonArray out = new JsonArray();
        for (JsonElement menu : findRestaurante(restauranteId).getAsJsonArray("menu")) {
            JsonObject m = new JsonObject();
            m.add("id", menu.getAsJsonObject().get("id"));
            m.add("nombre", menu.getAsJsonObject().get("nombre"));
            m.addProperty("restaurante_id", restauranteId);
            out.add(m);
        }
        return out;
    }

    /** Whether the restaurant offers the mode the app asks for (tipo). */
    private static boolean ofrece(JsonObject rest, String tipo) {
        if (tipo == null || tipo.isEmpty() || tipo.equals("default")) return true;
        switch (tipo) {
            case "interno":
            case "hotel":
            case "takeout":
                return rest.get("acepta_pedidos").getAsBoolean();
            case "domicilio":
                return rest.get("acepta_domicilios").getAsBoolean();
            case "reserva":
                return rest.get("acepta_reservas").getAsBoolean();
            case "cupon":
                return rest.get("tiene_cupones").getAsBoolean();
            default:
                return true;
        }
    }

    /** With a location, only what lies within 10 km, nearest first. */
    private static List<JsonObject> near(Req r, List<JsonObject> all) {
        if (r.params.get("latitude") == null || r.params.get("longitude") == null) return all;
        final double lat = Double.parseDouble(r.params.get("latitude")), lng = Double.parseDouble(r.params.get("longitude"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) if (km(o, lat, lng) <= 10) out.add(o);
        out.sort((a, b) -> Double.compare(km(a, lat, lng), km(b, lat, lng)));
        return out;
    }

    private static double km(JsonObject o, double lat, double lng) {
        double dLat = Math.toRadians(o.get("latitude").getAsDouble() - lat), dLng = Math.toRadians(o.get("longitude").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(o.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonArray plazas(Req r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement p : data.getAsJsonArray("centros_comerciales")) all.add(p.getAsJsonObject());
        JsonArray out = new JsonArray();
        for (JsonObject p : near(r, all)) out.add(plaza(r, p));
        return out;
    }

    private JsonArray restaurantes(Req r) {
        String tipo = r.params.get("tipo");
        int categoria = intParam(r, "categoria_id", 0);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("restaurantes")) {
            JsonObject rest = e.getAsJsonObject();
            if (ofrece(rest, tipo) && (categoria == 0 || rest.get("categoria_id").getAsInt() == categoria)) all.add(rest);
        }
        JsonArray out = new JsonArray();
        for (JsonObject rest : near(r, all)) out.add(restaurante(r, rest));
        return out;
    }

    private JsonArray restaurantesDe(Req r, int plazaId) {
        findPlaza(plazaId);
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("restaurantes")) {
            JsonObject rest = e.getAsJsonObject();
            if (rest.get("centro_comercial_id").getAsInt() == plazaId && ofrece(rest, r.params.get("tipo"))) out.add(restaurante(r, rest));
        }
        return out;
    }

    private JsonArray promociones(Req r) {
        List<JsonObject> restaurantes = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("restaurantes")) if (ofrece(e.getAsJsonObject(), r.params.get("tipo"))) restaurantes.add(e.getAsJsonObject());
        JsonArray out = new JsonArray();
        for (JsonObject rest : near(r, restaurantes))
            for (JsonElement menu : rest.getAsJsonArray("menu"))
                for (JsonElement id : menu.getAsJsonObject().getAsJsonArray("platos")) {
                    JsonObject p = findPlato(id.getAsInt());
                    if (p.get("is_promocion").getAsBoolean()) out.add(plato(r, p));
                }
        return out;
    }

    private JsonArray eventos(String restauranteId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("eventos")) {
            if (restauranteId != null && !restauranteId.equals(str(e, "restaurante_id"))) continue;
            JsonObject evento = e.getAsJsonObject().deepCopy();
            evento.addProperty("imagen_url", imagen("evento", evento.get("id")));
            out.add(evento);
        }
        return out;
    }

    /** The branches, each a restaurant of its own, that offer the mode asked for (tipo). */
    private JsonArray sedes(String restauranteId, String tipo) {
        JsonArray out = new JsonArray();
        for (JsonElement s : findRestaurante(restauranteId).getAsJsonArray("sedes")) {
            if (!ofrece(findRestaurante(str(s, "id")), tipo)) continue;
            JsonObject sede = s.getAsJsonObject().deepCopy();
            sede.addProperty("actual", restauranteId.equals(str(s, "id")));
            out.add(sede);
        }
        return out;
    }

    private interface View {
        JsonObject of(Req r, JsonObject item);
    }

    private JsonArray favoritos(Req r, String kind, JsonArray all, View view) {
        Set<String> mine = favs(user(r, true));
        JsonArray out = new JsonArray();
        for (JsonElement e : all) if (mine.contains(kind + ":" + str(e, "id"))) out.add(view.of(r, e.getAsJsonObject()));
        return out;
    }

    private String toggle(Req r, String kind) {
        String id = r.params.get("id");
        if (kind.equals("plaza")) findPlaza(Integer.parseInt(id));
        else if (kind.equals("plato")) findPlato(Integer.parseInt(id));
        else findRestaurante(id);
        Set<String> mine = favs(user(r, true));
        String key = kind + ":" + id;
        if (!mine.remove(key)) mine.add(key);
        return ok(obj("favorito", mine.contains(key)));
    }

    // ------------------------------------------------------------------ orders

    private JsonObject crearPedido(Req r) {
        String email = user(r, true);
        JsonObject in = r.json;
        if (in == null) throw error(1);
        String tipo = str(in, "tipo");
        JsonObject rest = findRestaurante(str(in, "restaurante_id"));
        JsonArray platos = new JsonArray();
        int total = 0;
        JsonArray productos = in.getAsJsonArray("productos");
        if (productos == null || productos.size() == 0) throw error(12);
        // A table the restaurant doesn't have (tables 1 to "mesas"), as 0 from an empty field.
        if (in.has("mesa") && (in.get("mesa").getAsInt() < 1 || in.get("mesa").getAsInt() > (rest.has("mesas") ? rest.get("mesas").getAsInt() : 0))) throw error(24);
        for (JsonElement e : productos) {
            JsonObject item = e.getAsJsonObject();
            JsonObject plato = findPlato(item.get("id").getAsInt());
            if (!str(restauranteDePlato(plato.get("id").getAsInt()), "id").equals(str(rest, "id"))) throw error(25);
            int cantidad = item.get("cantidad").getAsInt();
            int unit = plato.get("precio").getAsInt();
            JsonArray adicionales = adicionalesElegidos(plato, item.has("adicionales") ? item.getAsJsonArray("adicionales") : new JsonArray());
            for (JsonElement a : adicionales)
                for (JsonElement o : a.getAsJsonObject().getAsJsonArray("opciones")) unit += o.getAsJsonObject().get("precio").getAsInt();
            // As the app computes a line (ModelPedidoPlato): before the discount, which comes off the order's total.
            int descuento = unit * cantidad * plato.get("porcentaje_descuento").getAsInt() / 100;
            JsonObject line = new JsonObject();
            line.addProperty("id", platos.size() + 1);
            line.addProperty("plato_id", plato.get("id").getAsInt());
            line.addProperty("cantidad", cantidad);
            line.addProperty("precio", plato.get("precio").getAsInt());
            line.addProperty("porcentaje_descuento", plato.get("porcentaje_descuento").getAsInt());
            line.addProperty("total", unit * cantidad);
            line.addProperty("observacion", item.has("observacion") && !item.get("observacion").isJsonNull() ? item.get("observacion").getAsString() : "");
            line.add("adicionales", adicionales);
            line.addProperty("nombre", str(plato, "nombre"));
            platos.add(line);
            total += unit * cantidad - descuento;
        }
        JsonObject order = new JsonObject();
        int id = nextOrderId++;
        order.addProperty("id", id);
        order.addProperty("fecha_pedido", System.currentTimeMillis());
        order.addProperty("restaurante_id", str(rest, "id"));
        order.addProperty("centro_comercial_id", rest.get("centro_comercial_id").getAsInt());
        order.addProperty("estado", "enviado");
        order.addProperty("tipo", tipo);
        if (in.has("mesa")) order.add("mesa", in.get("mesa"));
        order.addProperty("observacion_descuento", "");
        order.addProperty("nombre_contacto", in.has("nombre_contacto") ? str(in, "nombre_contacto") : users.get(email) != null ? str(users.get(email), "nombre") : "");
        if (in.has("direccion")) order.add("direccion", in.get("direccion"));
        if (in.has("ubicacion")) order.add("ubicacion", in.get("ubicacion"));
        if (in.has("codigo_hotel")) order.add("codigo_hotel", in.get("codigo_hotel"));
        order.addProperty("metodo_pago", in.has("metodo_pago") ? in.get("metodo_pago").getAsInt() : 0);
        order.addProperty("total", total);
        order.add("platos", platos);
        order.addProperty("owner", email);
        orders.put(id, order);
        return publico(order);
    }

    /**
     * The add-ons chosen for a line, as the app reads them back: each with its name, type and the
     * chosen options {id, nombre, precio} (the "opcion" of a SIMPLE one, the "opciones" ids of a
     * MULTIPLE one).
     */
    private static JsonArray adicionalesElegidos(JsonObject plato, JsonArray pedidos) {
        JsonArray out = new JsonArray();
        for (JsonElement e : pedidos) {
            JsonObject elegido = e.getAsJsonObject();
            JsonObject adicional = null;
            for (JsonElement a : plato.getAsJsonArray("adicionales"))
                if (a.getAsJsonObject().get("id").getAsInt() == elegido.get("id").getAsInt()) adicional = a.getAsJsonObject();
            if (adicional == null) throw error(12);
            Set<Integer> ids = new HashSet<>();
            if (elegido.has("opcion") && !elegido.get("opcion").isJsonNull()) ids.add(elegido.get("opcion").getAsInt());
            if (elegido.has("opciones")) for (JsonElement o : elegido.getAsJsonArray("opciones")) ids.add(o.getAsInt());
            JsonArray opciones = new JsonArray();
            for (JsonElement o : adicional.getAsJsonArray("opciones"))
                if (ids.contains(o.getAsJsonObject().get("id").getAsInt())) opciones.add(o.getAsJsonObject().deepCopy());
            JsonObject linea = new JsonObject();
            for (String k : new String[]{"id", "nombre", "tipo"}) linea.add(k, adicional.get(k));
            linea.add("opciones", opciones);
            out.add(linea);
        }
        return out;
    }

    private static JsonObject publico(JsonObject order) {
        JsonObject out = order.deepCopy();
        out.remove("owner");
        return out;
    }

    private JsonObject pedidoPropio(Req r, int id) {
        String email = user(r, true);
        JsonObject order = orders.get(id);
        if (order == null) throw error(11);
        if (!email.equals(str(order, "owner"))) throw error(27);
        return publico(order);
    }

    private JsonObject cancelarPedido(Req r) {
        JsonObject order = orders.get(intParam(r, "id", -1));
        if (order == null) throw error(11);
        if (!user(r, true).equals(str(order, "owner"))) throw error(27);
        if ("cancelado".equals(str(order, "estado"))) throw error(26);
        order.addProperty("estado", "cancelado");
        return new JsonObject();
    }

    private static final String[] ESTADOS = {"enviado", "pendiente", "confirmado", "rechazado", "cancelado"};

    private JsonObject historialItem(JsonObject order, boolean conPlatos) {
        JsonObject rest = findRestaurante(str(order, "restaurante_id"));
        JsonObject out = new JsonObject();
        out.add("id", order.get("id"));
        int productos = 0, subTotal = 0;
        JsonArray platos = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("platos")) {
            JsonObject line = e.getAsJsonObject();
            productos += line.get("cantidad").getAsInt();
            subTotal += line.get("total").getAsInt();
            JsonObject p = new JsonObject();
            p.addProperty("imagen_url", imagen("plato", line.get("plato_id")));
            p.addProperty("categoria", str(rest, "nombre"));
            p.add("nombre", line.get("nombre"));
            p.add("cantidad", line.get("cantidad"));
            p.add("total", line.get("total"));
            // Each add-on with its chosen options' names, ";" between them.
            JsonArray adicionales = new JsonArray();
            for (JsonElement a : line.getAsJsonArray("adicionales")) {
                List<String> nombres = new ArrayList<>();
                for (JsonElement o : a.getAsJsonObject().getAsJsonArray("opciones")) nombres.add(str(o, "nombre"));
                JsonObject adicional = new JsonObject();
                adicional.add("nombre", a.getAsJsonObject().get("nombre"));
                adicional.addProperty("opciones", String.join(";", nombres));
                adicionales.add(adicional);
            }
            p.add("adicionales", adicionales);
            platos.add(p);
        }
        if (conPlatos) out.add("platos", platos);
        out.addProperty("productos", productos);
        out.addProperty("sub_total", subTotal);
        // Negative, as the app shows a discount.
        out.addProperty("descuento", order.get("total").getAsInt() - subTotal);
        out.add("total", order.get("total"));
        String estado = str(order, "estado");
        int index = 1;
        if (estado.equals("enviado")) index = 0;
        else if (estado.equals("confirmado") || estado.equals("actualizado") || estado.equals("cerrado") || estado.equals("despachado")) index = 2;
        else if (estado.equals("rechazado")) index = 3;
        else if (estado.equals("cancelado")) index = 4;
        out.addProperty("estado", index);
        out.add("RESTAURANTE", restaurante(new Req(), rest));
        out.addProperty("tipo", str(order, "tipo").equals("domicilio") ? "Domicilio" : str(order, "tipo"));
        if (order.has("direccion")) out.add("direccion", order.get("direccion"));
        out.add("fecha", order.get("fecha_pedido"));
        out.add("nombre_contacto", order.get("nombre_contacto"));
        return out;
    }

    private JsonArray historial(Req r) {
        String email = user(r, true);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : orders.values()) if (email.equals(str(o, "owner"))) mine.add(0, o);
        JsonArray out = new JsonArray();
        for (JsonObject o : mine) out.add(historialItem(o, false));
        return out;
    }

    private JsonObject llamarMesero(Req r) {
        JsonObject order = pedidoPropio(r, intParam(r, "id", -1));
        JsonObject call = new JsonObject();
        call.add("id", order.get("id"));
        call.addProperty("opcion", r.params.get("opcion"));
        waiterCalls.add(call);
        return new JsonObject();
    }

    private JsonObject confirmarPago(Req r) {
        user(r, true);
        Map<String, String> pay = new HashMap<>(r.params);
        payments.add(pay);
        JsonObject order = orders.get(intParam(r, "id", -1));
        if (order != null) order.addProperty("estado_pago", r.params.get("state"));
        return new JsonObject();
    }

    private static String prefijo(String tipo) {
        return tipo.equals("domicilio") ? "domicilio" : tipo.equals("hotel") ? "hotel" : "pedido";
    }

    private JsonObject cambiarEstado(int id, String estado, String mensaje) {
        JsonObject order = orders.get(id);
        if (order == null) throw error(11);
        order.addProperty("estado", estado);
        JsonObject event = new JsonObject();
        event.addProperty("uuid", UUID.randomUUID().toString());
        event.addProperty("id", id);
        if (mensaje != null) event.addProperty("mensaje", mensaje);
        event.addProperty("url_logo", "");
        String prefix = prefijo(str(order, "tipo"));
        if (events != null) events.send(prefix + "_" + id, prefix + "-" + estado, event);
        return event;
    }

    private JsonObject atenderLlamado(int id, String respuesta) {
        JsonObject order = orders.get(id);
        if (order == null) throw error(31);
        JsonObject event = new JsonObject();
        event.addProperty("uuid", UUID.randomUUID().toString());
        event.addProperty("id", id);
        event.addProperty("respuesta", respuesta == null ? "" : respuesta);
        if (events != null) events.send(prefijo(str(order, "tipo")) + "_" + id, "llamado-atendido", event);
        return event;
    }

    // ------------------------------------------------------------------ coupons

    private JsonObject cupon(JsonObject c) {
        JsonObject out = c.deepCopy();
        JsonObject rest = findRestaurante(str(c, "restaurante_id"));
        out.addProperty("cantidad_disponible", stock.get(c.get("id").getAsInt()));
        out.addProperty("imagen_url", imagen("cupon", c.get("id")));
        out.add("nombre_restaurante", rest.get("nombre"));
        out.add("RESTAURANTE", restaurante(new Req(), rest));
        return out;
    }

    private JsonArray cupones(String restauranteId) {
        JsonArray out = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("cupones")) if (restauranteId == null || restauranteId.equals(str(c, "restaurante_id"))) out.add(cupon(c.getAsJsonObject()));
        return out;
    }

    private JsonArray cuponesDe(String restauranteId) {
        findRestaurante(restauranteId);
        return cupones(restauranteId);
    }

    private JsonArray comprarCupon(Req r) {
        String email = user(r, true);
        JsonObject c = findCupon(intParam(r, "cupon_id", -1));
        int cantidad = intParam(r, "cantidad", 1);
        int left = stock.get(c.get("id").getAsInt());
        if (cantidad < 1 || cantidad > left) throw error(13);
        stock.put(c.get("id").getAsInt(), left - cantidad);
        JsonObject rest = findRestaurante(str(c, "restaurante_id"));
        JsonArray out = new JsonArray();
        for (int i = 0; i < cantidad; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("id", out.size() + 1);
            t.addProperty("nombre_comprador", r.params.get("nombre"));
            t.addProperty("email_comprador", email);
            t.addProperty("fecha_expiracion", System.currentTimeMillis() + c.get("dias_expiracion").getAsLong() * 86_400_000L);
            t.add("precio", c.get("precio"));
            t.add("precio_anterior", c.get("precio_anterior"));
            t.add("titulo_cupon", c.get("titulo"));
            t.addProperty("codigo", "CS-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT));
            t.addProperty("imagen_url", imagen("cupon", c.get("id")));
            t.add("nombre_restaurante", rest.get("nombre"));
            t.addProperty("direccion_restaurante", rest.getAsJsonArray("sedes").size() > 0 ? str(rest.getAsJsonArray("sedes").get(0), "direccion") : "");
            out.add(t);
        }
        return out;
    }

    // ------------------------------------------------------------------ users

    private JsonObject session(String email, String provider) {
        JsonObject user = users.get(email);
        String token = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        long expiry = System.currentTimeMillis() + TOKEN_MS;
        tokens.put(token, new String[]{email, String.valueOf(expiry), refresh, provider});
        refreshTokens.put(refresh, token);
        JsonObject device = new JsonObject();
        device.addProperty("token", token);
        device.addProperty("expiration_date", expiry);
        device.addProperty("refresh_token", refresh);
        device.add("nombre", user.get("nombre"));
        device.addProperty("provider", provider);
        JsonObject usuario = new JsonObject();
        for (String k : new String[]{"nombre", "telefono", "sexo", "url_imagen"}) usuario.add(k, user.get(k));
        usuario.addProperty("correo", email);
        JsonObject out = new JsonObject();
        out.add("device", device);
        out.add("usuario", usuario);
        return out;
    }

    private JsonObject login(Req r) {
        JsonObject user = users.get(r.params.get("email"));
        if (user == null || !str(user, "password").equals(r.params.get("password"))) throw error(19);
        return session(r.params.get("email"), "NORMAL");
    }

    private JsonObject crearUsuario(Req r) {
        String provider = r.params.getOrDefault("provider", "NORMAL");
        String email = r.params.get("email");
        if (email == null || email.isEmpty()) throw error(23);
        JsonObject existing = users.get(email);
        if (provider.equals("FACEBOOK")) {
            if (existing != null && !"FACEBOOK".equals(str(existing, "provider"))) throw error(30);
            if (existing == null) {
                existing = new JsonObject();
                existing.addProperty("provider", "FACEBOOK");
                existing.addProperty("uid", r.params.get("uid"));
                existing.addProperty("nombre", r.params.get("name"));
                existing.addProperty("telefono", "");
                existing.addProperty("sexo", r.params.getOrDefault("gender", ""));
                existing.addProperty("url_imagen", r.params.getOrDefault("picture", ""));
                users.put(email, existing);
            }
            return session(email, "FACEBOOK");
        }
        if (existing != null) throw error(28);
        JsonObject user = new JsonObject();
        user.addProperty("provider", "NORMAL");
        user.addProperty("password", r.params.get("password"));
        user.addProperty("nombre", r.params.get("name"));
        user.addProperty("telefono", r.params.getOrDefault("phone", ""));
        user.addProperty("sexo", "");
        user.addProperty("url_imagen", "");
        users.put(email, user);
        return session(email, "NORMAL");
    }

    private JsonObject refresh(Req r) {
        String old = refreshTokens.remove(r.params.get("refresh_token"));
        if (old == null) throw error(21);
        String[] session = tokens.remove(old);
        if (session == null) throw error(22);
        return session(session[0], session[3]);
    }

    private JsonObject reset(Req r) {
        String email = r.params.get("email");
        if (!users.containsKey(email)) throw error(23);
        resetRequests.add(email);
        return new JsonObject();
    }

    private JsonObject loginHotel(Req r) {
        user(r, true);
        String codigo = r.params.get("codigo");
        for (JsonElement h : data.getAsJsonArray("hoteles")) {
            if (str(h, "codigo").equalsIgnoreCase(codigo == null ? "" : codigo)) {
                JsonObject out = new JsonObject();
                out.addProperty("fecha_expiracion", System.currentTimeMillis() + h.getAsJsonObject().get("horas").getAsLong() * 3_600_000L);
                for (String k : new String[]{"cedula", "nombre", "numero_habitacion", "restaurante_id"}) out.add(k, h.getAsJsonObject().get(k));
                return out;
            }
        }
        throw error(33);
    }

    // ------------------------------------------------------------------ reservations and search

    private JsonArray reservasDe(Req r) {
        String email = user(r, true);
        JsonArray out = new JsonArray();
        for (JsonObject res : reservas.values()) {
            if (!email.equals(str(res, "email"))) continue;
            JsonObject item = res.deepCopy();
            item.remove("email");
            item.add("RESTAURANTE", restaurante(r, findRestaurante(str(res, "restaurante_id"))));
            out.add(item);
        }
        return out;
    }

    private JsonObject cancelarReserva(Req r) {
        JsonObject res = reservas.get(intParam(r, "id", -1));
        if (res == null) throw error(5);
        if (!user(r, true).equals(str(res, "email"))) throw error(3);
        if (res.get("estado").getAsInt() == 4) throw error(4);
        res.addProperty("estado", 4);
        return new JsonObject();
    }

    private JsonArray buscar(String texto) {
        String q = texto == null ? "" : texto.toLowerCase(Locale.ROOT).trim();
        JsonArray out = new JsonArray();
        if (q.isEmpty()) return out;
        for (JsonElement p : data.getAsJsonArray("centros_comerciales"))
            if (str(p, "nombre").toLowerCase(Locale.ROOT).contains(q)) out.add(result(p.getAsJsonObject().get("id").getAsInt(), str(p, "nombre"), "PLAZA", null, null, imagen("plaza", p.getAsJsonObject().get("id"))));
        int n = 0;
        for (JsonElement rest : data.getAsJsonArray("restaurantes")) {
            n++;
            if (str(rest, "nombre").toLowerCase(Locale.ROOT).contains(q)) out.add(result(n, str(rest, "nombre"), "RESTAURANTE", str(rest, "id"), null, imagen("restaurante", str(rest, "id"))));
        }
        for (JsonElement p : data.getAsJsonArray("platos")) {
            int id = p.getAsJsonObject().get("id").getAsInt();
            if (str(p, "nombre").toLowerCase(Locale.ROOT).contains(q))
                out.add(result(id, str(p, "nombre"), "PRODUCTO", str(restauranteDePlato(id), "id"), String.valueOf(menuIdOf(id)), imagen("plato", id)));
        }
        return out;
    }

    private static JsonObject result(int id, String nombre, String tipo, String restaurante, String categoria, String imagen) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("nombre", nombre);
        o.addProperty("tipo", tipo);
        o.addProperty("imagen_url", imagen);
        if (restaurante != null) o.addProperty("restaurante_id", restaurante);
        if (categoria != null) o.addProperty("categoria_id", categoria);
        return o;
    }
}
