/*
 * Collects delivery details for an order, checks them and hands them to PedidoHelper to send.
 * onCreate binds the form, wires the submit button to validarDatos, chains Enter-key focus through
 * the fields with onNextFocus, and prefills the form from PedidoHelper's stored delivery data with
 * setData. validarDatos runs every field validator, several of which rewrite their field to digits
 * only, and focuses the earliest invalid field. Otherwise it requires the policy checkbox before
 * filling _data, storing it with updateDataDomicilio and calling sendOrder. A stored address locks
 * its field, and the address validator then accepts it unchecked.
 */
package com.zalmevik.consabor.ui.activity.domicilio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.payu.MetodoPago;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.tools.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DatosEnvioActivity extends ActivityController {

    /**
     * Tag for the Logger entries written when building or sending the order fails.
     */
    private String TAG = DatosEnvioActivity.class.getName();

    private PedidoHelper mPedidoHelper;
    private SharedPreferences mUser;

    // UI references.
    private AutoCompleteTextView mName;
    private AutoCompleteTextView mCedula;
    private AutoCompleteTextView mPhone;
    private AutoCompleteTextView mDireccion;
    private AutoCompleteTextView mReferencia;
    private AutoCompleteTextView mBarrio;
    private AutoCompleteTextView mObservacion;
    private TextView mPaga;
    private CheckBox mPolitica;
    private Spinner mPay;

    /**
     * Built once and reused across submit presses; each press overwrites its keys, so a key not
     * written on a press keeps the value from an earlier press.
     */
    @NonNull
    private JSONObject _data = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_datos_envio);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.datos_envio_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mUser = getSharedPreferences("USER", Context.MODE_PRIVATE);

        // Set up the form.
        mName = (AutoCompleteTextView) findViewById(R.id.nombre);
        mCedula = (AutoCompleteTextView) findViewById(R.id.cedula);
        mPhone = (AutoCompleteTextView) findViewById(R.id.telefono);
        mDireccion = (AutoCompleteTextView) findViewById(R.id.direccion);
        mReferencia = (AutoCompleteTextView) findViewById(R.id.referencia);
        mBarrio = (AutoCompleteTextView) findViewById(R.id.barrio);
        mObservacion = (AutoCompleteTextView) findViewById(R.id.observacion);
        mPaga = (TextView) findViewById(R.id.paga);
        mPay = (Spinner) findViewById(R.id.pay);
        mPedidoHelper = PedidoHelper.getInstance();
        mPolitica = (CheckBox) findViewById(R.id.politica);

        // The prompt string is parsed as HTML so its markup renders as styled text in the checkbox
        // label.
        mPolitica.setText(Html.fromHtml(getString(R.string.prompt_politica_link)));

        Button enviar = (Button) findViewById(R.id.enviar_pedido);
        enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarDatos();
            }
        });

        // Key listeners are installed before the fields are filled; a JSONException while filling
        // is only printed and stops setData at the failing key, leaving later fields blank and the
        // pay field without the total.
        onNextFocus();
        try {
            setData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);

        // Hides the shop, interno and domicilio menu entries on this screen after the superclass
        // has built the menu.
        mMenuShop.setVisible(false);
        mMenuInterno.setVisible(false);
        mMenuDomicilio.setVisible(false);

        return result;
    }

    @Override
    public void updateBadge() {}

    /**
     * isNull is true for a missing key or a JSON null, so each field is filled only when the
     * stored delivery data holds a value for it.
     */
    private void setData() throws JSONException {
        JSONObject datosDomicilio = mPedidoHelper.getDatosEnvioDomicilio();

        if (!datosDomicilio.isNull("nombre_contacto")) {
            mName.setText(datosDomicilio.getString("nombre_contacto"));
        }

        if (!datosDomicilio.isNull("cedula_contacto")) {
            mCedula.setText(datosDomicilio.getString("cedula_contacto"));
        }

        if (!datosDomicilio.isNull("telefono")) {
            mPhone.setText(datosDomicilio.getString("telefono"));
        }

        if (!datosDomicilio.isNull("direccion")) {
            mDireccion.setText(datosDomicilio.getString("direccion"));
            // A stored address locks the field, and isDireccionValid accepts a disabled field
            // without checking it.
            mDireccion.setEnabled(false);
        }

        if (!datosDomicilio.isNull("referencia")) {
            mReferencia.setText(datosDomicilio.getString("referencia"));
        }

        if (!datosDomicilio.isNull("cuanto_paga")) {
            mPaga.setText(datosDomicilio.getString("cuanto_paga"));
        }

        if (!datosDomicilio.isNull("observacion")) {
            mObservacion.setText(datosDomicilio.getString("observacion"));
        }

        // The pay field ends holding the order total, so an untouched field passes isPagaValid,
        // which rejects amounts below the total.
        mPaga.setText(String.valueOf(mPedidoHelper.getTotal()));
    }

    /**
     * Enter or D-pad center moves focus name, cedula, phone, address, reference, barrio, then the
     * pay field.
     */
    private void onNextFocus() {
        mName.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
                // Only the key-down action moves focus and consumes the event; key-up and all
                // other keys return false so the view handles them normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            mCedula.requestFocus();
                            return true;
                    }
                }
                return false;
            }
        });

        mCedula.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            mPhone.requestFocus();
                            return true;
                    }
                }
                return false;
            }
        });

        mPhone.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            mDireccion.requestFocus();
                            return true;
                    }
                }
                return false;
            }
        });

        mDireccion.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            mReferencia.requestFocus();
                            return true;
                    }
                }
                return false;
            }
        });

        mDireccion.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            mReferencia.requestFocus();
                            return true;
                    }
                }
                return false;
            }
        });

        mReferencia.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            mBarrio.requestFocus();
                            return true;
                    }
                }
                return false;
            }
        });

        mBarrio.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // Barrio hands focus to the pay field, ending the chain; Enter in the
                            // pay or observation fields is not intercepted.
                            mPaga.requestFocus();
                            return true;
                    }
                }
                return false;
            }
        });
    }

    private void validarDatos() {
        boolean cancel;
        View focusView = null;

        // Store values at the time of the submit.
        String name = mName.getText().toString();
        String cedula = mCedula.getText().toString();
        String phone = mPhone.getText().toString();
        String direccion = mDireccion.getText().toString();
        String referencia = mReferencia.getText().toString();
        String barrio = mBarrio.getText().toString();
        String paga = mPaga.getText().toString();

        cancel = false;
        // Checks run from the last field to the first, and each failure overwrites focusView, so
        // the earliest invalid field in form order gets focus. Every check runs, so each invalid
        // field shows its own error at once; the cedula, phone and pay checks also rewrite their
        // fields.
        if (!isPagaValid(paga)) {
            focusView = mPaga;
            cancel = true;
        }

        if (!isBarrioValid(barrio)) {
            focusView = mBarrio;
            cancel = true;
        }

        if (!isReferenciaValid(referencia)) {
            focusView = mReferencia;
            cancel = true;
        }

        if (!isDireccionValid(direccion)) {
            focusView = mDireccion;
            cancel = true;
        }

        if (!isPhoneValid(phone)) {
            focusView = mPhone;
            cancel = true;
        }

        if (!isCedulaValid(cedula)) {
            focusView = mCedula;
            cancel = true;
        }

        if (!isNameValid(name)) {
            focusView = mName;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't send the order and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Clears a policy error left from an earlier press before the checkbox is tested
            // again.
            mPolitica.setError(null);
            if (mPolitica.isChecked()) {
                try {
                    // These are the texts as read before validation; the validators rewrite the
                    // fields but not these locals, so separators typed in cedula or telefono are
                    // stored as typed. The amount is read back from its field, cleaned to digits;
                    // empty (as when paying by card) is the column's default, 0.
                    _data.put("nombre_contacto", name);
                    _data.put("cedula_contacto", cedula);
                    _data.put("telefono", phone);
                    _data.put("direccion", direccion);
                    _data.put("referencia", referencia);
                    _data.put("barrio", barrio);
                    _data.put("cuanto_paga", mPaga.getText().length() == 0 ? 0 : Integer.valueOf(mPaga.getText().toString()));
                    _data.put("observacion", mObservacion.getText().toString());

                    // Positions 0 to 2 map to card, datafono and cash; any other position writes
                    // no metodo_pago, so _data keeps one stored by an earlier press, if any.
                    int which = mPay.getSelectedItemPosition();
                    MetodoPago metodoPago;
                    switch (which){
                        case 0://Tarjeta
                            metodoPago = MetodoPago.CARD;
                            _data.put("metodo_pago",metodoPago.getCode());
                            break;
                        case 1://Datafono
                            metodoPago = MetodoPago.DATAFONO;
                            _data.put("metodo_pago",metodoPago.getCode());
                            break;
                        case 2://Efectivo
                            metodoPago = MetodoPago.CASH;
                            _data.put("metodo_pago",metodoPago.getCode());
                            break;
                    }

                    // The filled data is stored in PedidoHelper before sendOrder runs, and
                    // sendOrder receives this activity.
                    mPedidoHelper.updateDataDomicilio(_data);
                    mPedidoHelper.sendOrder(DatosEnvioActivity.this);

                } catch (JSONException e) {
                    Logger.e(TAG, "validarDatos: ", e);
                    onCreateDialog(getString(R.string.datos_envio_error_al_crear));
                } catch (IllegalAccessException e) {
                    Logger.e(TAG, "validarDatos: ", e);
                    onCreateDialog(getString(R.string.datos_envio_error_al_crear));
                }
            } else {
                mPolitica.setError(getString(R.string.error_field_required));
                mPolitica.requestFocus();
            }
        }
    }

    private boolean isNameValid(@NonNull String nombre) {
        mName.setError(null);
        boolean notError = false;
        if (TextUtils.isEmpty(nombre)) {
            mName.setError(getString(R.string.error_field_required));
        } else if (!nombre.matches("[a-zA-Z\\s\u00C0-\u00FA]+")) {
            mName.setError(getString(R.string.error_invalid_name));
        } else {
            notError = true;
        }
        return notError;
    }

    /**
     * Strips every non-digit and writes the result back into the field before checking, so
     * "1.234.567" is shown and tested as "1234567"; input with no digits ends up empty and gets
     * the required error.
     */
    private boolean isCedulaValid(String cedula) {
        boolean notError = false;
        cedula = cedula.replaceAll("[^0-9]", "");
        mCedula.setError(null);
        mCedula.setText(cedula);

        if (TextUtils.isEmpty(cedula)) {
            mCedula.setError(getString(R.string.error_field_required));
        } else if (!cedula.matches("\\+?[0-9]{1,10}")) {
            mCedula.setError(getString(R.string.error_invalid_cedula));
        } else {
            notError = true;
        }

        return notError;
    }

    /**
     * Cleans the field the same way as the cedula: "(300) 123-4567" becomes "3001234567", 10
     * digits, valid; 6 digits such as "123456" get the invalid-phone error.
     */
    private boolean isPhoneValid(String phone) {
        boolean notError = false;
        phone = phone.replaceAll("[^0-9]", "");
        mPhone.setError(null);
        mPhone.setText(phone);

        if (TextUtils.isEmpty(phone)) {
            mPhone.setError(getString(R.string.error_field_required));
        } else if (!phone.matches("\\+?[0-9]{7,10}")) {
            mPhone.setError(getString(R.string.error_invalid_phone));
        } else {
            notError = true;
        }

        return notError;
    }

    /**
     * The address is checked only while the field is enabled; setData disables it when a stored
     * address exists.
     */
    private boolean isDireccionValid(@NonNull String direccion) {
        mDireccion.setError(null);

        if (!mDireccion.isEnabled())
            return true;

        if (TextUtils.isEmpty(direccion)) {
            mDireccion.setError(getString(R.string.error_field_required));
            return false;
        }

        // Allows ASCII letters, digits, whitespace, '#', ',' and '.'; accented letters are outside
        // this class, unlike the name and barrio patterns, so "Calle 5 #12" passes and "Cra 5
        // Bogotá" fails.
        if (!direccion.matches("[a-zA-Z0-9-\\s#,.]+")) {
            mDireccion.setError(getString(R.string.error_invalid_address));
            return false;
        }

        return true;
    }

    /**
     * The reference is optional: an empty string passes, and anything else must fit the same
     * character set as the address.
     */
    private boolean isReferenciaValid(@NonNull String referencia) {
        boolean notError = true;
        mReferencia.setError(null);
        if (!referencia.equals("") && !referencia.matches("[a-zA-Z0-9-\\s#,.]+")) {
            mReferencia.setError(getString(R.string.error_invalid_reference));
            notError = false;
        }
        return notError;
    }

    /**
     * Barrio is required and allows letters, digits, whitespace and the same accented range as the
     * name, but no '#', ',' or '.'.
     */
    private boolean isBarrioValid(@NonNull String barrio) {
        boolean notError = false;
        mBarrio.setError(null);
        if (TextUtils.isEmpty(barrio)) {
            mBarrio.setError(getString(R.string.error_field_required));
        } else if (!barrio.matches("[a-zA-Z0-9-\\s\u00C0-\u00FA]+")) {
            mBarrio.setError(getString(R.string.error_invalid_barrio));
        } else {
            notError = true;
        }

        return notError;
    }

    /**
     * Strips non-digits and writes the result back, then compares it with the order total: with a
     * total of 25000, "20.000" becomes 20000 and gets the pay-value error, while "$30,000" becomes
     * 30000 and passes. An empty result is accepted and later stored as 0.
     */
    private boolean isPagaValid(String paga) {
        boolean notError = true;
        paga = paga.replaceAll("[^0-9]", "");
        mPaga.setError(null);
        mPaga.setText(paga);

        if (!TextUtils.isEmpty(paga)) {
            if (paga.matches("[0-9]+")) {
                int cuanto = Integer.parseInt(paga);
                // Paying exactly the total passes; only a smaller amount is rejected.
                if (mPedidoHelper.getTotal() > cuanto) {
                    mPaga.setError(getString(R.string.error_invalid_pay_value));
                    notError = false;
                }
            } else {
                mPaga.setError(getString(R.string.error_invalid_pay_no_found));
                notError = false;
            }
        }

        return notError;
    }
}
