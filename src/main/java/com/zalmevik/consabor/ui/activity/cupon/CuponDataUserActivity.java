/*
 * Collects the buyer's name, ID number and phone for a coupon purchase, posts them and, on
 * success, opens the purchased-coupon screen with the returned tickets. onCreate reads the coupon
 * JSON and quantity string from the extras, prefills name and phone from the session, shows the
 * total price and puts quantity and coupon id into mParams; onAction validates the form, adds the
 * three fields to the same map and queues the POST. The buy button's enabled state follows the
 * terms check box, and a code 20 error triggers one retry that reuses mParams.
 */
package com.zalmevik.consabor.ui.activity.cupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.model.CuponCompradoModel;
import com.zalmevik.consabor.utils.model.CuponModel;
import com.zalmevik.consabor.utils.tools.Logger;

import java.util.HashMap;
import java.util.Map;

public class CuponDataUserActivity extends ActivityController {

    private static final String TAG = CuponDataUserActivity.class.getName();
    private EditText mName; // Nombres del cliente
    private EditText mUid; // Cedula del cliente
    private EditText mPhone; // Teléfono del cliente
    private TextView mPrecio; // Precio a pagar
    private CheckBox mCheckBox; // Condiciones de compra
    @NonNull
    private Map<String, String> mParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int layout = R.layout.activity_cupon_data_user;
        setContentView(layout);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.no_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle data = getIntent().getExtras();
        final Button button = (Button) findViewById(R.id.action);
        String json = data.getString("CuponModel", "{}");
        CuponModel cupon = new Gson().fromJson(json, CuponModel.class);
        int ahora = cupon.getAhora();
        // The quantity comes as text; a missing extra gives 0 and so a total of 0, while non-digit
        // text makes parseInt throw NumberFormatException.
        int qty = Integer.parseInt(data.getString("cantidad", "0"));
        mName = (EditText) findViewById(R.id.data_user_name);
        mUid = (EditText) findViewById(R.id.data_user_uid);
        mPhone = ((EditText) findViewById(R.id.data_user_phone));
        mPrecio = (TextView) findViewById(R.id.precio);
        mCheckBox = (CheckBox) findViewById(R.id.politica);
        mName.setText(mSession.getString("name"));
        mPhone.setText(mSession.getString("phone"));
        // Total is unit price times quantity in int arithmetic, e.g. 15000 × 3 = 45000, then
        // formatted.
        mPrecio.setText(onNumberFormat.format(ahora * qty));
        mParams.put("cantidad", String.valueOf(qty));
        mParams.put("cupon_id", String.valueOf(cupon.getId()));

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Purchase is possible only while the terms box is checked; the starting state
                // comes from the layout.
                button.setEnabled(isChecked);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
    }

    /**
     * Método para ejecutar la acción de compra del cupón
     */
    private void onAction() {
        // The progress dialog is dismissed here when validation fails; otherwise it stays up while
        // the request runs, until a refusal's message shows.
        onProgress.show();
        View focus = null;
        String name = mName.getText().toString();
        String uid = mUid.getText().toString();
        String phone = mPhone.getText().toString();

        // All three validators run so each field shows its own error; later checks overwrite
        // focus, so name wins over ID and ID over phone, e.g. a bad name and a bad phone put focus
        // on the name.
        if (!isPhoneValid(phone)) focus = mPhone;
        if (!isUIDValid(uid)) focus = mUid;
        if (!isNameValid(name)) focus = mName;

        if (focus != null) {
            focus.requestFocus();
            onProgress.dismiss();
        } else {
            mParams.put("nombre", name);
            mParams.put("cedula", uid);
            mParams.put("telefono", phone);

            Responser<CuponCompradoModel[]> responser = new Responser<CuponCompradoModel[]>() {
                // One flag per handler, and a new handler is built on each valid tap, so each tap
                // allows at most one retry.
                private boolean retried;

                @Override
                public void onSuccess(CuponCompradoModel[] response) {
                    Intent intent = new Intent(CuponDataUserActivity.this, CuponCompradoActivity.class);
                    // The array is serialized back to JSON under the key CuponCompradoActivity
                    // reads, and finish removes this form from the back stack.
                    intent.putExtra("CuponCompradoModel", (new Gson()).toJson(response));
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(int code, String message, String error) {
                    Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
                    // On code 20, the same request, with the same params and this same handler, is
                    // queued again once and the error text is toasted. A further code 20, like
                    // other codes, shows the message in a dialog.
                    if (code == 20 && !retried) {
                        retried = true;
                        GsonRequest<CuponCompradoModel[]> request;
                        request = new GsonRequest<>(Request.Method.POST, API.postCuponesComprar(), CuponCompradoModel[].class, this, CuponDataUserActivity.this, mParams);
                        mRequestQueue.addToRequestQueue(request);
                        Toast.makeText(CuponDataUserActivity.this, error, Toast.LENGTH_SHORT).show();
                    } else {
                        // The progress dialog is dismissed before the message dialog is created,
                        // ending the wait begun in onAction.
                        onProgress.dismiss();
                        onCreateDialog(message);
                    }
                }
            };
            GsonRequest<CuponCompradoModel[]> request;
            request = new GsonRequest<>(Request.Method.POST, API.postCuponesComprar(), CuponCompradoModel[].class, responser, this, mParams);
            mRequestQueue.addToRequestQueue(request);
        }
    }

    /**
     * Método para validar el nombre.
     */
    private boolean isNameValid(@NonNull String name) {
        // Reset errors.
        mName.setError(null);
        // The name must be non-empty and contain only letters (accented ones too, as registration
        // accepts) and whitespace, so digits fail.
        if (TextUtils.isEmpty(name)) {
            mName.setError(getString(R.string.error_field_required));
        } else if (!name.matches("[a-zA-Z\\s\u00C0-\u00FA]+")) {
            mName.setError(getString(R.string.error_invalid_name));
        } else {
            return true;
        }
        // Reached only after one of the two errors was set, which stays on the field.
        return false;
    }

    /**
     * Método para validar el teléfono.
     */
    private boolean isPhoneValid(@NonNull String phone) {
        // Reset errors.
        mPhone.setError(null);
        // matches needs the whole string to fit: an optional leading plus then 7 to 15 digits, so
        // "1234567" and "+12345678" pass while "123456" or "123-4567" fail.
        if (TextUtils.isEmpty(phone)) {
            mPhone.setError(getString(R.string.error_field_required));
        } else if (!phone.matches("\\+?[0-9]{7,15}")) {
            mPhone.setError(getString(R.string.error_invalid_phone));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Método para validar el UID.
     */
    private boolean isUIDValid(@NonNull String uid) {
        // Reset errors.
        mUid.setError(null);
        // Uses the same pattern as the phone, so the ID must also be 7 to 15 digits with an
        // optional leading plus.
        if (TextUtils.isEmpty(uid)) {
            mUid.setError(getString(R.string.error_field_required));
        } else if (!uid.matches("\\+?[0-9]{7,15}")) {
            mUid.setError(getString(R.string.error_invalid_uid));
        } else {
            return true;
        }
        return false;
    }
}
