/*
 * Names the plato table, whose dish rows refer to a category through categoria_id. Each row keeps
 * a price, a default price and a discount percentage, alongside enabled, add-on, promotion and
 * favourite flags.
 */
package com.zalmevik.consabor.database.table;

public interface Plato {
    String TABLE = "plato";
    String _ID = "id";
    String _ID_CATEGORIA = "categoria_id";
    String _NOMBRE = "nombre";
    String _DESCRIPCION = "descripcion";
    String _PRECIO = "precio";
    String _PRECIO_DEFAULT = "precio_default";
    String _IMAGEN_URL = "imagen_url";
    String _IS_HABILITADO = "habilitado";
    String _IS_ADICIONALES = "tiene_adicionales";
    String _IS_PROMOCION = "is_promocion";
    String _IS_FAVORITO = "is_favorito";
    String _PORCENTAJE_DESCUENTO = "porcentaje_descuento";
}
