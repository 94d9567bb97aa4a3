/*
 * Builds absolute endpoint URLs for the backend by adding fixed or id-templated paths to one base
 * address. Each public method only returns a String and sends no request; callers pass the result
 * to a request class. The get or post prefix in a method's name is not enforced here, because the
 * HTTP method is chosen where the request is built. Templated paths are filled with String.format
 * and then go through the same prefixing helper, so every URL shares one base.
 */
package com.zalmevik.consabor.http;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * Clase estática con los endpoints (urls) de la API.
 */

public class API {

    /**
     * Every path constant starts with a slash because getUrl joins base and path with no separator
     * between them.
     */
    @NonNull private static final String Version = "/version_code";

    @NonNull private static final String Categorias = "/categorias";
    /**
     * Templates with %1$d take an int id and those with %1$s take a String id; each getter below
     * passes the matching type.
     */
    @NonNull private static final String CategoriasPlatos = "/categorias/%1$d/platos";

    @NonNull private static final String Plazas = "/centros_comerciales";
    /**
     * For example, getPlaza(7) formats this to /centros_comerciales/7 before the base is put in
     * front.
     */
    @NonNull private static final String Plaza = "/centros_comerciales/%1$d";
    @NonNull private static final String PlazasFavoritos = "/centros_comerciales/favoritos";
    @NonNull private static final String PlazasRestaurantes = "/centros_comerciales/%1$d/restaurantes";
    /**
     * Toggle endpoints carry no id in the path, so whatever identifies the item has to travel in
     * the request parameters.
     */
    @NonNull private static final String PlazasToggleFavoritos = "/centros_comerciales/toggle_favorito";

    @NonNull private static final String Restaurantes = "/restaurantes";
    /**
     * Restaurant ids are strings, and the id is inserted verbatim with whatever characters it
     * holds; nothing here URL-encodes it.
     */
    @NonNull private static final String Restaurante = "/restaurantes/%1$s";
    @NonNull private static final String RestaurantesEventos = "/restaurantes/eventos";
    @NonNull private static final String RestaurantesSedes = "/restaurantes/%1$s/sedes";
    @NonNull private static final String RestaurantesFavoritos = "/restaurantes/favoritos";
    @NonNull private static final String RestaurantesCupones = "/restaurantes/%1$s/cupones";
    @NonNull private static final String RestaurantesCategorias = "/restaurantes/%1$s/categorias";
    @NonNull private static final String RestaurantesToggleFavoritos = "/restaurantes/toggle_favorito";

    @NonNull private static final String Plato = "/platos/%1$d";
    /**
     * The id goes before the /categoria suffix, unlike CategoriasPlatos, where the id follows
     * /categorias.
     */
    @NonNull private static final String PlatosCategoria = "/platos/%1$s/categoria";
    @NonNull private static final String PlatosFavoritos = "/platos/favoritos";
    @NonNull private static final String PlatosToggleFavoritos = "/platos/toggle_favorito";

    /**
     * Order ids are ints, and this template and PedidosDetalle use the same id.
     */
    @NonNull private static final String Pedido = "/pedidos/%1$d";
    @NonNull private static final String PedidosCreate = "/pedidos/create";
    @NonNull private static final String PedidosCancelar = "/pedidos/cancelar";
    @NonNull private static final String PedidosHistorial = "/pedidos/historial";
    @NonNull private static final String PedidosDetalle = "/pedidos/%1$d/detalle";
    @NonNull private static final String PedidosLlamarMesero = "/pedidos/llamar_mesero";
    @NonNull private static final String PedidosConfirmarPago = "/pedidos/confirmar_pago";

    @NonNull private static final String Cupones = "/cupones";
    @NonNull private static final String Cupon = "/cupones/%1$d";
    @NonNull private static final String CuponesComprar = "/cupones/comprar";

    /**
     * UsuariosRefreshToken is the endpoint GsonRequestExtra posts to when a failed request's error
     * resolves to code 20.
     */
    @NonNull private static final String UsuariosLogin = "/usuarios/login";
    @NonNull private static final String UsuariosCreate = "/usuarios/create";
    @NonNull private static final String UsuariosLoginHotel = "/usuarios/login_hotel";
    @NonNull private static final String UsuariosRefreshToken = "/usuarios/refresh_token";
    @NonNull private static final String UsuariosReset = "/usuarios/send_reset_password_instructions";

    @NonNull private static final String ReservasCancelar = "/reservas/cancelar";
    @NonNull private static final String ReservasHistorial = "/reservas/historial";

    @NonNull private static final String Buscar = "/contenido/buscar";
    @NonNull private static final String Promociones = "/promociones";
    @NonNull private static final String Beacons = "/beacons/contenido";

    /**
     * Reads the base from the consabor.api.url system property on every call, so a change to it
     * affects URLs built afterwards. The result is base followed directly by path, with nothing
     * inserted or removed, so a base ending in a slash gives a double slash.
     */
    private static String getUrl(String path) {
        // The setting consabor.api.url points the app at another backend, such as the stand-in.
        return  String.format("%s%s", System.getProperty("consabor.api.url", "https://backend.example"), path);
    }

    public static String getVersion() {
        return getUrl(Version);
    }

    public static String getCategorias() {
        return getUrl(Categorias);
    }
    /**
     * Formats the template with the default locale and then adds the base; for example, id 3
     * becomes /categorias/3/platos after the base.
     */
    public static String getCategoriasPlatos(int _id) {
        String params = String.format(Locale.getDefault(), CategoriasPlatos, _id);
        return getUrl(params);
    }

    public static String getPlazas() {
        return getUrl(Plazas);
    }
    public static String getPlaza(int _id) {
        String params = String.format(Locale.getDefault(), Plaza, _id);
        return getUrl(params);
    }
    public static String getPlazasFavoritos() {
        return getUrl(PlazasFavoritos);
    }
    public static String getPlazasRestaurantes(int _id) {
        String params = String.format(Locale.getDefault(), PlazasRestaurantes, _id);
        return getUrl(params);
    }
    /**
     * Returns only the URL; the POST named in the method has to be set by whoever builds the
     * request.
     */
    public static String postPlazasToggleFavoritos() {
        return getUrl(PlazasToggleFavoritos);
    }

    public static String getRestaurantes() {
        return getUrl(Restaurantes);
    }
    /**
     * With %1$s the id string is copied unchanged, and a null id becomes the text null in the
     * path.
     */
    public static String getRestaurante(String _id){
        String params = String.format(Locale.getDefault(), Restaurante, _id);
        return getUrl(params);
    }
    public static String getRestaurantesEventos() {
        return getUrl(RestaurantesEventos);
    }
    public static String getRestaurantesSedes(String _id) {
        String params = String.format(Locale.getDefault(), RestaurantesSedes, _id);
        return getUrl(params);
    }
    public static String getRestaurantesFavoritos() {
        return getUrl(RestaurantesFavoritos);
    }
    public static String getRestaurantesCupones(String _id) {
        String params = String.format(Locale.getDefault(), RestaurantesCupones, _id);
        return getUrl(params);
    }
    public static String getRestaurantesCategorias(String _id) {
        String params = String.format(Locale.getDefault(), RestaurantesCategorias, _id);
        return  getUrl(params);
    }
    public static String postRestaurantesToggleFavoritos() {
        return getUrl(RestaurantesToggleFavoritos);
    }

    public static String getPlato(int _id) {
        String params = String.format(Locale.getDefault(), Plato, _id);
        return getUrl(params);
    }
    /**
     * Unlike the other templated getters, this one formats without an explicit locale; for a %s
     * string argument the output does not depend on the locale.
     */
    public static String getPlatosCategoria(String _idCategoria) {
        String params = String.format(PlatosCategoria, _idCategoria);
        return getUrl(params);
    }
    public static String getPlatosFavoritos() {
        return getUrl(PlatosFavoritos);
    }
    public static String postPlatosToggleFavoritos() {
        return getUrl(PlatosToggleFavoritos);
    }

    public static String getPedido(int _idpedido) {
        String params = String.format(Locale.getDefault(), Pedido, _idpedido);
        return getUrl(params);
    }
    public static String postPedidosCreate() {
        return getUrl(PedidosCreate);
    }
    public static String postPedidosCancelar() {
        return getUrl(PedidosCancelar);
    }
    public static String getPedidosHistorial() {
        return getUrl(PedidosHistorial);
    }
    /**
     * Takes the same id as getPedido and adds /detalle, so 12 gives /pedidos/12/detalle.
     */
    public static String getPedidosDetalle(int _idpedido) {
        String params = String.format(Locale.getDefault(), PedidosDetalle, _idpedido);
        return getUrl(params);
    }
    public static String postPedidosLlamarMesero() {
        return getUrl(PedidosLlamarMesero);
    }
    public static String postPedidosConfirmarPago() {
        return getUrl(PedidosConfirmarPago);
    }

    public static String getCupones() {
        return getUrl(Cupones);
    }
    public static String getCupon(int _id) {
        String params = String.format(Locale.getDefault(), Cupon, _id);
        return getUrl(params);
    }
    public static String postCuponesComprar() {
        return getUrl(CuponesComprar);
    }

    public static String postUsuariosLogin() {
        return getUrl(UsuariosLogin);
    }
    public static String postUsuariosCreate() {
        return getUrl(UsuariosCreate);
    }
    public static String postUsuariosLoginHotel() {
        return getUrl(UsuariosLoginHotel);
    }
    /**
     * GsonRequestExtra.refreshToken posts here with a refresh_token parameter and, when one is
     * available, an apid parameter.
     */
    public static String postUsuariosRefreshToken() {
        return getUrl(UsuariosRefreshToken);
    }
    public static String postUsuariosReset() {
        return getUrl(UsuariosReset);
    }

    public static String postReservasCancelar() {
        return getUrl(ReservasCancelar);
    }
    public static String getReservasHistorial() {
        return getUrl(ReservasHistorial);
    }

    /**
     * Returns the bare path with no query string; any search terms have to be added by the caller.
     */
    public static String getBuscar() {
        return getUrl(Buscar);
    }
    public static String getPromociones() {
        return getUrl(Promociones);
    }
    public static String getBeacons() {
        return getUrl(Beacons);
    }

}
