/*
 * Models an order: a restaurant, a table number, delivery details and a list of dishes with a
 * running total. addPlato prices each dish, appends it and adds that price to the order total, and
 * removePlato subtracts it again. The total therefore matches the dishes only while they go
 * through these two methods rather than setPlatos or setTotal. getPedido builds the request JSON
 * by hand, while toString dumps every field with Gson.
 */
package com.zalmevik.consabor.utils.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PedidoModel implements Serializable {

    @SerializedName("is_domicilio")
    private boolean domicilio;

    @SerializedName("id")
    private int id;

    @SerializedName("mesa")
    private int mesa;

    @SerializedName("fecha_pedido")
    private Date date;

    /**
     * The key is upper case, and Gson matches keys exactly, so input with a lower-case key leaves
     * this field null.
     */
    @SerializedName("RESTAURANTE")
    private RestauranteModel restaurante;

    @SerializedName("is_confirmado")
    private boolean confirmado;

    @SerializedName("nombre")
    private String nombre;

    @SerializedName("direccion")
    private String direccion;

    @SerializedName("total")
    private int total;

    @SerializedName("platos")
    private List<PlatoModel> platos;

    /**
     * Starts with an empty dish list so addPlato can append at once; mesa, total and the flags
     * keep their zero or false defaults.
     */
    public PedidoModel(int id, Date date, RestauranteModel restaurante) {
        this.id = id;
        this.date = date;
        this.restaurante = restaurante;
        this.platos = new ArrayList<>();
    }

    private int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public RestauranteModel getRestaurante() {
        return restaurante;
    }

    public void setRestaurante(RestauranteModel restaurante) {
        this.restaurante = restaurante;
    }

    /**
     * setPlatos(null) or deserialization can leave the field null, so this replaces it with an
     * empty list before getPedido or addPlato iterate or append.
     */
    private List<PlatoModel> getPlatos() {
        if (this.platos == null) {
            this.platos = new ArrayList<>();
        }
        return platos;
    }

    public void setPlatos(List<PlatoModel> platos) {
        this.platos = platos;
    }

    public boolean isConfirmado() {
        return confirmado;
    }

    public void setConfirmado(boolean confirmado) {
        this.confirmado = confirmado;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    private int getMesa() {
        return mesa;
    }

    public void setMesa(int mesa) {
        this.mesa = mesa;
    }

    /**
     * Stores the empty string in place of null, so after one call the Gson dump also shows "" for
     * this key instead of leaving it out.
     */
    public String getNombre() {
        if (this.nombre == null) {
            this.nombre = "";
        }
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDireccion() {
        if (this.direccion == null) {
            this.direccion = "";
        }
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    /**
     * Only the keys written here are sent, unlike toString. An order with a positive id is
     * identified by id, otherwise by its restaurant's id, which needs restaurante to be set.
     */
    public String getPedido() throws JSONException {
        final JSONObject _pedido = new JSONObject();

        if (getId() > 0) {
            _pedido.put("id", getId());
        }else{
            _pedido.put("restaurante_id", restaurante.getId());
        }
        // Always sent, so an order whose table was never set goes out with mesa 0.
        _pedido.put("mesa", getMesa());

        final JSONArray _platos = new JSONArray();

        for (final PlatoModel plato : getPlatos()) {
            final JSONObject _plato = new JSONObject();
            _plato.put("id", plato.getId());
            _plato.put("cantidad", plato.getCantidad());
            _plato.put("observacion", plato.getObservacion());
            // A zero idRegistro is left out of the dish object entirely.
            if(plato.getIdRegistro() != 0)
                _plato.put("id_registro",plato.getIdRegistro());

            // isConAdicional also holds when the extras list is non-empty; when false an empty
            // array is still written so the key is always present.
            if (plato.isConAdicional()) {
                final JSONArray _adicionales = new JSONArray();
                for (final AdicionalesModel adicional : plato.getAdicionales()) {
                    final JSONObject _adicional = new JSONObject();
                    _adicional.put("id", adicional.getId());
                    _adicional.put("tipo", adicional.isSimple() ? "SIMPLE" : "MULTIPLE");
                    if (adicional.isSimple()) {
                        // A simple extra sends one option id: the chosen opcion if set, otherwise
                        // the first entry of its options list, and its opciones array is sent
                        // empty.
                        if (adicional.getOpcion() == null) {
                            _adicional.put("opcion", adicional.getOpciones().get(0).getId());
                        }else{
                            _adicional.put("opcion", adicional.getOpcion().getId());
                        }
                        _adicional.put("opciones", new JSONArray());
                    }else{
                        // A multiple extra sends opcion 0 and every option id it holds, so options
                        // 4 and 9 give "opciones":[4,9].
                        _adicional.put("opcion", 0);
                        final JSONArray _opciones = new JSONArray();
                        for (final AdicionalesOpcionesModel opcion : adicional.getOpciones()) {
                            _opciones.put(opcion.getId());
                        }
                        _adicional.put("opciones", _opciones);
                    }
                    _adicionales.put(_adicional);
                }
                _plato.put("adicionales", _adicionales);
            }else{
                _plato.put("adicionales", new JSONArray());
            }

            _platos.put(_plato);
        }

        _pedido.put("productos", _platos);

        // The instanceof test always holds for the object built above, so
        // JSONObjectInstrumentation produces the string.
        return _pedido instanceof JSONObject ? JSONObjectInstrumentation.toString(_pedido) : _pedido.toString();
    }

    /**
     * Sets the dish total before storing it. With extras, every option price of every extra is
     * added to the base price and the sum is multiplied by the quantity: base 10000, options 2000
     * and 1500, quantity 2 give 2 × 13500 = 27000. Without extras the total is base × quantity.
     * The result is what the list's add returns, which is true for the ArrayList the order starts
     * with.
     */
    public boolean addPlato(@NonNull PlatoModel plato) {
        if (plato.isConAdicional()) {
            int _subTotal = 0;

            if (plato.getAdicionales() != null) {
                for (final AdicionalesModel _adicional : plato.getAdicionales()) {
                    for (final AdicionalesOpcionesModel _opcion : _adicional.getOpciones()) {
                        _subTotal += _opcion.getPrecio();
                    }
                }
            }

            _subTotal += plato.getPrecioBase();
            plato.setTotal(plato.getCantidad() * _subTotal);
        }else{
            plato.setTotal(plato.getPrecioBase()*plato.getCantidad());
        }

        this.total += plato.getTotal();

        return getPlatos().add(plato);
    }

    /**
     * Removes only the first dish with a matching id, and its total from the order's, and returns
     * false if none matches.
     */
    public boolean removePlato(int id) {
        Log.d("Error", "removePlato 2: "+id);
        Log.d("Error", "removePlato 3: "+getId());
        for (PlatoModel plato : this.platos) {
            Log.i("Error", "removePlato() called with: id = [" + id + "], getCurrentId = [" + plato.getId() + "]");
            if (plato.getId() == id) {
                // Returning right after the removal stops the loop before the iterator advances
                // again, which would otherwise throw ConcurrentModificationException.
                this.platos.remove(plato);
                // Subtracts the total set by addPlato; a dish placed through setPlatos keeps
                // whatever total it already had.
                this.total -= plato.getTotal();
                return true;
            }
        }
        return false;
    }

    public boolean isDomicilio() {
        return domicilio;
    }

    public void setDomicilio(boolean domicilio) {
        this.domicilio = domicilio;
    }

    @Override
    public String toString() {
        Gson _gson =  new Gson();
        return _gson instanceof Gson ? GsonInstrumentation.toJson(_gson, this) : _gson.toJson(this);
    }
}
