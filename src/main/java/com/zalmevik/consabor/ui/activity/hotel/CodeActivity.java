/*
 * Hotel-code login screen: the user types a code across five EditText boxes, and each box's text
 * watcher moves focus forward on input and back on deletion. Filling the last box triggers
 * onCreateLogin, which joins the boxes, clears them and POSTs the code; the response arrives in
 * onSuccess or onError. onLoged stores the response in the session and checks its expiry. If the
 * login is still valid, it builds a dialog with the guest's details and the restaurant cover,
 * downloading the restaurant first through loadRestaurante when no cover is stored. The
 * restauranteDescargado flag, reset per login, limits that download to one attempt per login.
 */
package com.zalmevik.consabor.ui.activity.hotel;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.enumeracion.ErrorState;
import com.zalmevik.consabor.utils.enumeracion.Modo;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.tools.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The activity listens for focus changes on all five key boxes and is itself the Responser for the
 * login POST, so onSuccess and onError here only handle that request.
 */
public class CodeActivity extends ActivityController implements View.OnFocusChangeListener, Responser<Object> {

    private static final String TAG = CodeActivity.class.getName();

    /**
     * The boxes are read left to right, so their texts are joined in the order key1 to key5 to
     * form the code.
     */
    private EditText key1, key2, key3, key4, key5;

    /**
     * Set by onCreateLogin just before the POST, and copied into the session data under
     * "hotel_codigo" when the response arrives.
     */
    @Nullable
    private String codigo = null;

    /**
     * Set to true only after a restaurant download succeeds, so a stored row whose cover url is
     * still empty does not start another download and loop through onLoged.
     */
    private boolean restauranteDescargado = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_code);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Servicio de hotel");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        key1 = (EditText) findViewById(R.id.key_1);
        key1.setOnFocusChangeListener(this);
        key1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In onTextChanged, count is the number of new characters, so zero means text was
                // removed and the border switches to the off style.
                key1.setBackgroundResource(count == 0 ? R.drawable.edit_text_border_off : R.drawable.edit_text_border_on);
                if (count > 0) {
                    key2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        key2 = (EditText) findViewById(R.id.key_2);
        key2.setOnFocusChangeListener(this);
        key2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                key2.setBackgroundResource(count == 0 ? R.drawable.edit_text_border_off : R.drawable.edit_text_border_on);
                if (count > 0) {
                    key3.requestFocus();
                } else {
                    // Deleting from this box sends focus back one box, so backspacing walks from
                    // right to left.
                    key1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        key3 = (EditText) findViewById(R.id.key_3);
        key3.setOnFocusChangeListener(this);
        key3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                key3.setBackgroundResource(count == 0 ? R.drawable.edit_text_border_off : R.drawable.edit_text_border_on);
                if (count > 0) {
                    key4.requestFocus();
                } else {
                    key2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        key4 = (EditText) findViewById(R.id.key_4);
        key4.setOnFocusChangeListener(this);
        key4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    key5.requestFocus();
                } else {
                    key3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        key5 = (EditText) findViewById(R.id.key_5);
        key5.setOnFocusChangeListener(this);
        key5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    // Any non-empty entry in the last box submits the code; deleting from it moves
                    // back to key4 instead.
                    onCreateLogin();
                } else {
                    key4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof EditText) {
            EditText key = (EditText) v;
            String text = key.getText().toString();
            // Sets the border from the box's content, not from whether it has focus: an empty box
            // shows the off border either way.
            key.setBackgroundResource(text.isEmpty() ? R.drawable.edit_text_border_off : R.drawable.edit_text_border_on);
        }
    }

    @Override
    public void onSuccess(Object result) {
        onProgress.dismiss();
        // The login response is received as Object.class and cast to a map of field names to
        // values.
        Map<String, Object> data = (Map<String, Object>) result;
        // Clears the flag from any earlier login so this login may download the restaurant once if
        // needed.
        restauranteDescargado = false;
        onLoged(data);
    }

    @Override
    public void onError(int code, String message, String subMessage) {
        onProgress.dismiss();
        onCreateDialog(message);
        Log.e(TAG, "onError() called with: code = [" + code + "], message = [" + message + "], error = [" + subMessage + "]");
    }

    private void onLoged(@NonNull Map<String, Object> data) {
        /**
         * Almacenar los datos en la sesion
         */
        data.put("hotel_codigo", codigo);
        // The session is stored before the expiry check, and it is cleared again below if the code
        // has expired.
        mSession.onLogInHotel(data);

        /**
         * Validar fecha
         */
        Double getExpiracion = (Double) data.get("fecha_expiracion");
        // The expiry value arrives as a Double and is truncated to a long, which Date.setTime
        // reads as milliseconds since the epoch.
        final long longExpiracion = getExpiracion.longValue();

        Date expiracion = new Date();
        Date actual = new Date();
        expiracion.setTime(longExpiracion);

        // Strictly earlier than now means expired; an expiry equal to the current millisecond
        // still counts as valid.
        if (expiracion.getTime() < actual.getTime()) {
            Log.d(TAG, "onSuccess() called with: date = [" + expiracion.getTime() + "], actual = [" + actual.getTime() + "], long = [" + longExpiracion + "]");
            onCreateDialog(ErrorState.CODIGO_EXPIRADO.getMessage());
            mSession.onLogOutHotel();
        } else {
            // With no user token in the session, the login dialog is shown instead of the hotel
            // dialog.
            if (mSession.getToken().isEmpty()) {
                onCreateDialogLogin("Servicio de hotel");
            } else {
                // This local codigo hides the field and is read back from the session, so the next
                // button forwards the stored values.
                final String codigo = mSession.getString("hotel_codigo");
                final String hotel_id = mSession.getString("hotel_restaurante_id");

                /**
                 * Mostrar Dialogo
                 */
                View res = onCreateDialogRes(R.layout.dialog_hotel);
                ImageView portada = (ImageView) res.findViewById(R.id.portada);
                TextView nombre = (TextView) res.findViewById(R.id.nombre);
                TextView cedula = (TextView) res.findViewById(R.id.cedula);
                TextView habitacion = (TextView) res.findViewById(R.id.habitacion);
                TextView fecha = (TextView) res.findViewById(R.id.fecha);
                Button close = (Button) res.findViewById(R.id.close);
                Button cancel = (Button) res.findViewById(R.id.btn_ok);
                Button next = (Button) res.findViewById(R.id.next);

                // The 16 dp padding is converted to pixels with the screen density; for example,
                // density 2 gives 32 px, so a 1080 px wide screen yields a width of 1048.
                int padding = (int) (16 * getResources().getDisplayMetrics().density);
                int width = (getResources().getDisplayMetrics().widthPixels) - padding;

                ViewGroup.LayoutParams layoutParams = portada.getLayoutParams();
                // Only the height is changed: it is half of what Constant.getHeight returns for
                // that width and the 36 and 19 arguments.
                layoutParams.height = Constant.getHeight(width, 36, 19) / 2;
                portada.setLayoutParams(layoutParams);

                // A cached cover is used directly. With no row, or an empty url not yet downloaded
                // for this login, the restaurant is downloaded, and loadRestaurante calls onLoged
                // again to rebuild this dialog.
                Cursor cursor = DataRestaurante.findById(this, hotel_id, new String[]{"url_portada"});
                if (cursor.moveToFirst()) {
                    String url = cursor.getString(0);
                    if (url != null && !url.isEmpty()) {
                        setImageUrl(portada, url, false);
                    } else if (!restauranteDescargado) {
                        loadRestaurante(data);
                    }
                } else {
                    loadRestaurante(data);
                }
                // The cursor is closed in every branch, after the url has been read;
                // loadRestaurante only queues a request, so the cover fills in when onLoged runs
                // again.
                cursor.close();

                // Produces a day/abbreviated month/year date with a 12-hour time and an AM/PM
                // marker, in the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy - hh:mm a", Locale.getDefault());
                nombre.setText(mSession.getString("hotel_nombre"));
                habitacion.setText(String.valueOf(mSession.getInt()));
                cedula.setText(String.valueOf(mSession.getString("hotel_cedula")));
                fecha.setText(sdf.format(expiracion));

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing discards the hotel session but stays on this screen, so a new
                        // code can be entered.
                        mSession.onLogOutHotel();
                        onAlert.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAlert.dismiss();
                        // Cancel keeps the hotel session and leaves the screen.
                        finish();
                    }
                });

                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The hotel main screen gets the mode, code and restaurant id as extras,
                        // and this screen finishes so Back does not return to it.
                        Intent intent = new Intent(CodeActivity.this, HotelMainActivity.class);
                        intent.putExtra("modo", Modo.HOTEL.getName());
                        intent.putExtra("hotel_codigo", codigo);
                        intent.putExtra("hotel_restaurante_id", hotel_id);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Descarga el restaurante del hotel, lo guarda y vuelve a mostrar el dialogo
     */
    private void loadRestaurante(@NonNull final Map<String, Object> data) {

        Responser<ModelRestaurante> responser = new Responser<ModelRestaurante>() {

            @Override
            public void onSuccess(ModelRestaurante result) {
                DataRestaurante.insert(CodeActivity.this, result);
                // The row is inserted before the flag is set and onLoged is re-entered, so the
                // second pass finds the stored row and the new dialog can read its cover url.
                restauranteDescargado = true;
                onLoged(data);
            }

            @Override
            public void onError(int code, String message, String subMessage) {
                onCreateDialog(message);
            }
        };

        String hotel_id = mSession.getString("hotel_restaurante_id");
        GsonRequest<ModelRestaurante> request = new GsonRequest<>(API.getRestaurante(hotel_id), ModelRestaurante.class, responser, this);
        // Volley caching is turned off, so each download goes to the network.
        request.setShouldCache(false);
        mRequestQueue.addToRequestQueue(request);
    }

    /**
     * Envia el codigo de hotel ingresado para iniciar sesion
     */
    private void onCreateLogin() {
        Editable editable1 = key1.getText();
        Editable editable2 = key2.getText();
        Editable editable3 = key3.getText();
        Editable editable4 = key4.getText();
        Editable editable5 = key5.getText();

        String key1String = editable1.toString();
        String key2String = editable2.toString();
        String key3String = editable3.toString();
        String key4String = editable4.toString();
        String key5String = editable5.toString();

        // Nuevamente a ponerlos en blanco y a donde los hicimos focus
        editable1.clear();
        // Each clear fires that box's watcher with count zero, which pulls focus back toward
        // earlier boxes, so focus is set on key1 explicitly at the end.
        editable2.clear();
        editable3.clear();
        editable4.clear();
        editable5.clear();
        // Borders are reset for all five boxes here, since the key4 and key5 watchers do not
        // change the background.
        key1.setBackgroundResource(R.drawable.edit_text_border_off);
        key2.setBackgroundResource(R.drawable.edit_text_border_off);
        key3.setBackgroundResource(R.drawable.edit_text_border_off);
        key4.setBackgroundResource(R.drawable.edit_text_border_off);
        key5.setBackgroundResource(R.drawable.edit_text_border_off);
        key1.requestFocus();

        // Enviamos la peticion de verificacion de accesos
        this.codigo = key1String + key2String + key3String + key4String + key5String;
        onProgress.show();
        Map<String, String> params = new HashMap<>();
        // The joined code is sent as the "codigo" form field; for example, boxes holding 1, 2, 3,
        // 4 and 5 send "12345".
        params.put("codigo", codigo);
        // Both listener arguments are this activity, so the response is handled by onSuccess or
        // onError above.
        GsonRequest request = new GsonRequest<>(Request.Method.POST, API.postUsuariosLoginHotel(), Object.class, this, this, params);
        request.setShouldCache(false);
        mRequestQueue.addToRequestQueue(request);
    }
}
