/*
 * Collects a street address for home delivery, optionally saves it as a named favourite, and lists
 * saved addresses for one-tap reuse. The action button validates the text fields, assembles one
 * address string and passes it to a ReverseGeocodeTask. startActivity, which takes coordinates and
 * address parts, then optionally stores the favourite and asks for confirmation before opening
 * SubMainActivity in DOMICILIO mode. The isFavorite flag is shared state: the star toggles it,
 * validation and saving read it, and confirmation resets it along with the form. onResume rebuilds
 * the saved-address list from DataDireccion each time the fragment comes back to the foreground.
 */
package com.zalmevik.consabor.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.data.DataDireccion;
import com.zalmevik.consabor.ui.activity.SubMainActivity;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.utils.enumeracion.Modo;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InicioDomicilioFragment extends FragmentController {

    final String TAG = InicioDomicilioFragment.class.getName();
    private View view;
    private EditText nombre, numero, principal, secundaria;
    private Spinner tipo;
    /**
     * True while the star is on; it decides whether nombre and barrio are shown, validated and
     * saved.
     */
    private boolean isFavorite = false;
    Spinner ciudad;
    EditText referencia;
    EditText barrio;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_inicio_domicilio, container, false);
        // Passes the inflated root to the controller's own onCreateView(View) overload before any
        // field is looked up.
        onCreateView(view);

        ciudad = (Spinner) view.findViewById(R.id.ciudad);
        tipo = (Spinner) view.findViewById(R.id.calle_tipo);

        principal = (EditText) view.findViewById(R.id.calle_principal);
        secundaria = (EditText) view.findViewById(R.id.calle_secundaria);
        numero = (EditText) view.findViewById(R.id.numero);
        referencia = (EditText) view.findViewById(R.id.referencia);
        nombre = (EditText) view.findViewById(R.id.nombre);
        barrio = (EditText) view.findViewById(R.id.barrio);

        final ImageView favorite = (ImageView) view.findViewById(R.id.favorite);
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only visibility changes here; text already typed into nombre or barrio is kept
                // when the star is switched off.
                isFavorite = !isFavorite;
                nombre.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
                barrio.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
                favorite.setImageResource(isFavorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
            }
        });

        Button action = (Button) view.findViewById(R.id.action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && chain stops at the first invalid field, so only that field gets an error
                // marker per tap. barrio and nombre are checked only when the star is on, and
                // referencia is never checked.
                if (isValid(principal) && isValid(secundaria) && isValid(numero) && (!isFavorite || (isValid(barrio) && isValid(nombre)))) {
                    // With type T selected and the fields holding 10, 20 and 30, the result is "T
                    // 10 # 20 - 30 C", where C is the selected city item; barrio and referencia
                    // are not part of it.
                    String direccion = "";
                    direccion += tipo.getSelectedItem();
                    direccion += " ";
                    direccion += principal.getText().toString();
                    direccion += " # ";
                    direccion += secundaria.getText().toString();
                    direccion += " - ";
                    direccion += numero.getText().toString();
                    direccion += " ";
                    direccion += ciudad.getSelectedItem();

                    reverseGeocode(direccion);

                }
            }
        });

        return view;
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Clears any earlier error first. It then sets the required-field message when the text is
     * empty, or the invalid-field message when the text holds anything but ASCII letters, digits
     * and whitespace, so accented letters, '#' and '-' fail. Returns true only when no error was
     * set.
     */
    private boolean isValid(@NonNull EditText view) {
        String txt = view.getText().toString();
        boolean cancel = false;
        view.setError(null);
        if (TextUtils.isEmpty(txt)) {
            view.setError(getString(R.string.error_field_required));
            cancel = true;
        } else if (!txt.matches("[a-zA-Z\\s0-9]+")) {
            view.setError(getString(R.string.error_invalid_campo));
            cancel = true;
        }
        return !cancel;
    }

    private void reverseGeocode(String direccion) {
        Log.d(TAG, "reverseGeocode() called with: direccion = [" + direccion + "]");
        // The lookup runs on a ReverseGeocodeTask that holds this fragment; nothing in this method
        // waits for it.
        new ReverseGeocodeTask(this).execute(direccion);
    }

    /**
     * Package-visible and not called inside this class; it receives the resolved coordinates
     * together with the city, address, barrio and reference strings to show and forward.
     */
    final void startActivity(final double latitude, final double longitude, final String city, final String address, final String _barrio, final String reference) {
        // The favourite is inserted before the dialog appears, so it stays saved even if the user
        // then picks Cancelar. The name comes straight from the nombre field rather than from a
        // parameter.
        if (isFavorite) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("latitude", latitude);
                jsonObject.put("longitude", longitude);
                jsonObject.put("direccion", address);
                jsonObject.put("barrio", _barrio);
                jsonObject.put("referencia", reference);
                jsonObject.put("ciudad", city);
                jsonObject.put("nombre", nombre.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataDireccion.insert(getContext(), jsonObject);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Pedir en domicilio?");
        // The city is shown in the message but is not put into the bundle below.
        builder.setMessage(city + "\n" + address + "\n" + reference);
        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("modo", Modo.DOMICILIO.getName());
                bundle.putDouble("latitude", latitude);
                bundle.putDouble("longitude", longitude);
                bundle.putString("address", address);
                bundle.putString("barrio", _barrio);
                bundle.putString("reference", reference);
                Intent intent = new Intent(getActivity(), SubMainActivity.class);
                intent.putExtras(bundle);
                // This one-argument call resolves to Fragment.startActivity(Intent), not to the
                // six-argument method it sits in.
                startActivity(intent);
                // Limpiar todo
                isFavorite = false;
                // Resets only the text fields, the star and isFavorite; the type and city spinners
                // keep their selections.
                nombre.setVisibility(View.GONE);
                barrio.setVisibility(View.GONE);
                principal.setText("");
                secundaria.setText("");
                numero.setText("");
                referencia.setText("");
                barrio.setText("");
                nombre.setText("");
                ((ImageView) view.findViewById(R.id.favorite))
                        .setImageResource(android.R.drawable.btn_star_big_off);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // view is the field set in onCreateView, so this relies on onCreateView having run before
        // onResume.
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.direcciones);
        loadDirecion(layout);
    }

    private void loadDirecion(@NonNull LinearLayout layout) {
        // Clearing first keeps the list from gaining duplicate rows each time onResume runs.
        layout.removeAllViewsInLayout();
        Cursor cursor = DataDireccion.findAll(getContext());
        try {
            // Columns 1 to 6 hold name, address, barrio, reference, latitude and longitude; column
            // 0 is not read.
            while (cursor.moveToNext()) {
                String _nombre = cursor.getString(1);
                final String _direccion = cursor.getString(2);
                final String _barrio = cursor.getString(3);
                final String _referencia = cursor.getString(4);
                // Rounded to 7 decimals; Locale.US keeps '.' as the separator so parseDouble can read it back
                Double _latitude = Double.parseDouble(String.format(Locale.US, "%.7f", cursor.getDouble(5)));
                // For example, 4.123456789 becomes "4.1234568" and then 4.1234568.
                Double _longitude = Double.parseDouble(String.format(Locale.US, "%.7f", cursor.getDouble(6)));

                Log.d(TAG, "loadDirecion() called with: _nombre = [" + _nombre + "], _direccion = [" + _direccion + "], _referencia = [" + _referencia + "], _latitude = [" + _latitude + "], _longitude = [" + _longitude + "], position = [" + cursor.getPosition() + "]");
                // The local view, nombre and direccion shadow the fields of the same name; the
                // field views are not touched in this loop.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.list_direcciones, layout, false);

                TextView nombre = (TextView) view.findViewById(R.id.card_direcciones_titulo);
                nombre.setText(_nombre);
                TextView direccion = (TextView) view.findViewById(R.id.card_direcciones_descripcion);
                direccion.setText(_direccion);

                // One bundle per row, captured by that row's listener. It uses the same keys the
                // confirmation dialog sends, so SubMainActivity receives saved and newly entered
                // addresses in the same shape.
                final Bundle bundle = new Bundle();
                bundle.putString("modo", Modo.DOMICILIO.getName());
                bundle.putString("address", _direccion);
                bundle.putString("barrio", _barrio);
                bundle.putString("reference", _referencia);
                bundle.putDouble("latitude", _latitude);
                bundle.putDouble("longitude", _longitude);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SubMainActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                });
                layout.addView(view);
            }
        } finally {
            // Closed in finally so that a failing parse or inflate does not leave the cursor open.
            cursor.close();
        }
    }

}
