/*
 * Shows one dish, lets the user set its quantity, a note and its extras, and adds it to the
 * current order. onCreate reads plato_id and restaurante_id from the intent and asks the server
 * for the dish. onSuccess stores the dish through DataPlato, fills the title, description, cover
 * image and one group of controls per extra, and only then enables the add button. The extra
 * controls write each choice straight into the dish's ModelOpcion objects, so the dish handed to
 * PedidoHelper already carries them. platoAction makes sure an order of the matching type exists,
 * possibly after the user agrees to drop another one, and platoAccion adds the dish only if the
 * restaurant is open.
 */
package com.zalmevik.consabor.ui.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.TipoPedido;
import com.zalmevik.consabor.database.data.DataPlato;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.database.model.ModelAdicional;
import com.zalmevik.consabor.database.model.ModelOpcion;
import com.zalmevik.consabor.database.model.ModelPlato;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.http.VolleyUtils;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.interfaces.PedidoListener;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.tools.Logger;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;

@SuppressWarnings("ALL")
public class PlatoActivity extends ActivityController implements Responser<ModelPlato> {

    private final String TAG = PlatoActivity.class.getSimpleName();

    /**
     * Dish as returned by the server; it stays null until onSuccess runs, which is why the add
     * button starts disabled.
     */
    private ModelPlato mPlato;

    private TextView mTitulo;
    private TextView mDescripcion;
    private MultiAutoCompleteTextView mObservacion;
    private LinearLayout layout;
    private PedidoHelper helper;
    private TextView mQuantity;
    private Bundle mBundle;
    private Button button;
    /**
     * Dish id from the plato_id extra; Bundle.getInt yields 0 when the key is absent.
     */
    private int ID;
    /**
     * Copy read from local storage in onCreate; it stays null if that lookup throws.
     */
    private ModelPlato _Plato;
    @Nullable
    private String mRestauranteId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plato);
        super.onCreate(savedInstanceState);

        // Obtenar los parametros que vienen por el INTENT
        if (getIntent().getExtras() != null) {
            mBundle = getIntent().getExtras();
        } else {
            // An empty bundle keeps mBundle non-null so platoAction can query it; with no modo
            // key, trying to add the dish only shows an error toast.
            mBundle = new Bundle();
        }

        // El Helper para el pedido
        helper = PedidoHelper.getInstance(false);

        if (onProgress != null && !onProgress.isShowing()) {
            onProgress.show();
        }

        Bundle bundle = getIntent().getExtras();
        ID = bundle.getInt("plato_id");
        mRestauranteId = bundle.getString("restaurante_id");
        // Este parametro es obligatorio
        if (mRestauranteId == null) {
            throw new NullPointerException();
        }

        try {
            // On a parse failure onCreate goes on and the dish is loaded from the server.
            _Plato = DataPlato.findById(PlatoActivity.this, ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Vistas
        mTitulo = (TextView) findViewById(R.id.plato_titulo);
        mDescripcion = (TextView) findViewById(R.id.plato_descripcion);
        mObservacion = (MultiAutoCompleteTextView) findViewById(R.id.observacion);
        layout = (LinearLayout) findViewById(R.id.adicionales);
        mQuantity = (TextView) findViewById(R.id.dish_quantity);

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.close);
        toolbar.setTitle(R.string.no_title);
        setSupportActionBar(toolbar);

        //Controles
        findViewById(R.id.dish_minus_quantity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count(false);
            }
        });

        findViewById(R.id.dish_plus_quantity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count(true);
            }
        });

        button = (Button) findViewById(R.id.dish_action);
        // Enabled in onSuccess once mPlato is set; enabling it earlier would let platoAction pass
        // a null dish on to platoAccion.
        button.setEnabled(false);

        // Starts the asynchronous fetch; its result arrives in onSuccess or onError below.
        onLoadData();

    }

    /**
     * Asks PedidoHelper to create or reuse an order from mBundle; the listener then compares the
     * order type reported back with the type named by the modo extra before the dish is added.
     */
    public void platoAction(View view) {
        helper.createOrder(mBundle, new PedidoListener() {
            @Override
            public void onSuccess(int uid, TipoPedido tipo) {
                if (mBundle.containsKey("modo")) {
                    String modo = mBundle.getString("modo");
                    TipoPedido pedido = TipoPedido.fromString(modo);

                    // Same type: the dish can join the order. Different type: the user must
                    // confirm deleting the active order first.
                    if (pedido.equals(tipo)) {
                        platoAccion(mPlato);
                    } else {
                        // Keeps this listener so that the retry after confirming re-enters
                        // onSuccess and runs the same type check again.
                        final PedidoListener listener = this;
                        onCreateDialog("Advertencia!",
                                       "Tienes un pedido activo en \"" + helper.getRestauranteName() + "\". " +
                                       "\nAl continuar se borrará este pedido.",
                                       "Continuar",
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int which) {
                                               // The active order is marked ELIMINADO before
                                               // createOrder is called again with the same bundle
                                               // and listener.
                                               helper.setEstado(EstadoPedido.ELIMINADO);
                                               helper.createOrder(mBundle, listener);
                                           }
                                       },
                                       "Cancelar",
                                       null);
                    }
                } else {
                    // Without a modo extra the order type cannot be checked, so nothing is added.
                    Toast.makeText(PlatoActivity.this, "Error al agrear plato", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                onCreateDialog("No se puede crear el pedido", msg);
            }
        });
    }

    // Agrega este plato
    private void platoAccion(@NonNull ModelPlato plato) {
        // Quantity and note are written onto the dish before it is added; a JSONException from the
        // restaurant lookup skips the add and only prints the trace.
        try {
            // The quantity text is kept between 1 and 9 by count.
            int count = Integer.parseInt(mQuantity.getText().toString());
            plato.setCantidad(count);
            plato.setObservacion(mObservacion.getText().toString());
            ModelRestaurante restaurante = DataRestaurante.findById(this, mRestauranteId);

            // Agregar plato
            if (restaurante.getAbierto()) {
                if (mPlato.getIsAdicionales()) {
                    // El plato posee adicionales
                    helper.addPlato(mPlato);
                } else {
                    // El plato no tiene adicionales
                    helper.addPlato(mPlato);
                }

                Toast.makeText(PlatoActivity.this, "Plato agregado con exito", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Closed restaurant: nothing is added, the screen stays open, and the dialog only
                // offers cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(PlatoActivity.this);
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.restaurante_cerrado);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Controla las cantidades permitidas (add = TRUE, PARA AGREGAR) (add = FALSE, PARA QUITAR)
    private void count(boolean add) {
        // Works on the displayed text, so the view holds the only copy of the quantity. Limits are
        // 1 to 9: plus at 9 leaves 9, minus at 1 leaves 1, plus at 3 shows 4.
        int count = Integer.parseInt(mQuantity.getText().toString());

        if (add) {
            if (count < 9) {
                count++;
            }
        } else {
            if (count > 1) {
                count--;
            }
        }

        mQuantity.setText(String.valueOf(count));
    }


    @Override
    public void onSuccess(ModelPlato response) {
        Log.i(TAG, "onSuccess() called with: " + "response = [" + response + "]");
        // The fetched dish is stored through DataPlato before the screen is filled.
        DataPlato.insert(this, response);

        // From here mPlato is set, so platoAction may run.
        button.setEnabled(true);
        mPlato = response;
        mTitulo.setText(mPlato.getNombre());
        mDescripcion.setText(mPlato.getDescripcion());

        // ErrorListener
        Response.ErrorListener errorListeners = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(@NonNull VolleyError error) {
                onCreateDialog(error.getMessage());
            }
        };

        // ResponseListener
        Response.Listener<Bitmap> listeners = new Response.Listener<Bitmap>() {
            // A decoded cover bitmap becomes the background of the portada layout. The request
            // below passes maxWidth and maxHeight of 0, which Volley treats as no downscaling, and
            // a failure shows the Volley message in a dialog.
            @Override
            public void onResponse(Bitmap response) {
                @SuppressWarnings("deprecation")
                RelativeLayout portada = (RelativeLayout) findViewById(R.id.portada);

                Drawable d = new BitmapDrawable(getResources(), response);
                portada.setBackground(d);
            }
        };

        // ImageRequest
        ImageRequest request = new ImageRequest(
                mPlato.getImagen(),
                listeners, 0, 0, ImageView.ScaleType.CENTER_INSIDE, null,
                errorListeners
        );

        // Request
        VolleyUtils.getInstance()
                   .getRequestQueue()
                   .add(request);


        // Adicionales
        for (ModelAdicional adicional : mPlato.getAdicionales()) {

            // One view per extra, appended to the adicionales layout in list order; extras whose
            // type is neither SIMPLE nor MULTIPLE get no controls.
            if (adicional.getTipo().equals("SIMPLE")) {
                View view = onLoadSimple(adicional);
                layout.addView(view);
                continue;
            }

            if (adicional.getTipo().equals("MULTIPLE")) {
                layout.addView(onLoadMulti(adicional));
            }
        }
    }

    @Override
    public void onError(int code, String message, String error) {
        Logger.e(TAG,
                 "onError():" +
                 " \ncode = [" + code + "]," +
                 " \nmessage = [" + message + "]," +
                 " \nerror = [" + error + "]");

        // Code 20 is silent; -1 and every other code show the message in a dialog. The add button
        // stays disabled after a failed load.
        switch (code) {
            case -1:
                onCreateDialog(message);
                break;

            case 20:
                break;

            default:
                onCreateDialog(message);
                break;
        }
    }

    private void onLoadData() {
        // Requests the dish by ID; this activity is the Responser, so the parsed ModelPlato
        // arrives in onSuccess or the failure in onError.
        GsonRequest<ModelPlato> gsonRequest = new GsonRequest<>(
            API.getPlato(ID),
            ModelPlato.class,
            this, this
        );

        mRequestQueue.addToRequestQueue(gsonRequest);
    }

    /** Adicionales SIMPLES */
    private View onLoadSimple(@NonNull ModelAdicional adicional) {
        // Inflated against the extras layout but not attached, since the caller adds the returned
        // view itself.
        View view = LayoutInflater.from(PlatoActivity.this)
                                  .inflate(R.layout.add_simple, layout, false);
        // Titulo
        TextView titulo = (TextView) view.findViewById(R.id.add_simple_titulo);
        titulo.setText(adicional.getNombre());

        // Opciones
        final RadioGroup group = (RadioGroup) view.findViewById(R.id.add_simple_items);
        int i = 0;

        for (final ModelOpcion opcion : adicional.getOpciones()) {
            // Opcion
            RadioButton radioButton = new RadioButton(this);
            // The option id doubles as the view id, which lets group.check select an option by its
            // id.
            radioButton.setId(opcion.getId());

            // Label
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
            // Only the minimum fraction digits are lowered, so whole prices print without decimals
            // while fractional ones keep the locale's digits; in a US dollar locale 2000 prints as
            // $2,000.
            numberFormat.setMinimumFractionDigits(0);
            // Priced options use plato_opcion_precio_mas with name and formatted price; free ones
            // use plato_opcion_precio_cero with the name only.
            if (opcion.getPrecio() > 0) {
                radioButton.setText(String.format(
                                        getString(R.string.plato_opcion_precio_mas),
                                        opcion.getNombre(), String.valueOf(numberFormat.format(opcion.getPrecio()))
                                    )
                );
            } else {
                radioButton.setText(String.format(getString(R.string.plato_opcion_precio_cero),
                                                  opcion.getNombre()));
            }

            // OnChecked
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The model object holds the selection, so the dish later sent to PedidoHelper
                    // carries the user's choice.
                    opcion.setChecked(isChecked);
                }
            });

            // Add View
            group.addView(radioButton);
        }

        // El primero siempre
        if (group.getChildAt(0).getId() == adicional.getOpciones().get(0).getId()) {
            i = adicional.getOpciones().get(0).getId();
        }
        // Selects the first option by default: i becomes that option's id when the first radio
        // button carries it. Because the listeners are already attached, this also marks the
        // option checked in the model, so a SIMPLE extra starts with one choice made.
        group.check(i);

        return view;
    }

    /** Adicionales MULTIPLES */
    private View onLoadMulti(@NonNull ModelAdicional adicional) {
        // View
        View view = LayoutInflater.from(PlatoActivity.this)
                                  .inflate(R.layout.add_multiple, layout, false);

        // Titulo
        TextView titulo = (TextView) view.findViewById(R.id.add_multiple_titulo);
        titulo.setText(adicional.getNombre());

        // Opciones
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.add_multiple_items);

        // Any number of these options may be checked, including none.
        for (final ModelOpcion opcion : adicional.getOpciones()) {

            // ModelOpcion un CheckBox
            CheckBox checkBox = new CheckBox(this);

            // Texto
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
            numberFormat.setMinimumFractionDigits(0);
            if (opcion.getPrecio() > 0) {
                checkBox.setText(String.format(
                                     getString(R.string.plato_opcion_precio_mas),
                                     opcion.getNombre(), String.valueOf(numberFormat.format(opcion.getPrecio()))
                                 )
                );
            } else {
                checkBox.setText(String.format(getString(R.string.plato_opcion_precio_cero),
                                               opcion.getNombre()));
            }

            // Set before the listener is attached, so the model's checked flags are left untouched
            // while the options start unchecked on screen.
            checkBox.setChecked(false);

            // CheckListener
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    opcion.setChecked(isChecked);
                }
            });

            // Agregar
            linearLayout.addView(checkBox);
        }

        return view;
    }
}
