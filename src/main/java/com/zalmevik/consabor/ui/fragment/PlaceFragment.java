/*
 * Lets the user pick a delivery address, either by searching places through the Google Play
 * services Places autocomplete or by tapping an address saved earlier, and then opens
 * SubMainActivity in DOMICILIO mode with its coordinates. Choosing a prediction in onItemClick
 * starts a place lookup, and its result in onResult fills the latLng, id, name and address fields.
 * onClick reads those fields, so the action button only proceeds after a lookup has succeeded.
 * Saved addresses come from DataDireccion and are rebuilt as rows in onResume, and a checked
 * favorite box stores the chosen place there before the confirmation dialog.
 */
package com.zalmevik.consabor.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.data.DataDireccion;
import com.zalmevik.consabor.ui.activity.SubMainActivity;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.utils.enumeracion.Modo;
import com.zalmevik.consabor.utils.tools.Constant;
import com.zalmevik.consabor.utils.tools.PlaceAutocompleteAdapter;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own widgets and to the Places lookup, so the fragment itself is the callback for
 * item taps, the action button, connection failures and PlaceBuffer results.
 */
public class PlaceFragment extends FragmentController implements GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<PlaceBuffer>, AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = PlaceFragment.class.getName();
    /**
     * One client serves both the autocomplete adapter and the getPlaceById lookup in onItemClick.
     */
    private GoogleApiClient mGoogleApiClient;
    private PlaceAutocompleteAdapter mAdapter;
    private AutoCompleteTextView mAutocompleteView;
    private TextView mPlaceDetailsText;
    @NonNull
    private static LatLng northeast = new LatLng(11.039603, -74.770889);
    @NonNull
    private static LatLng southwest = new LatLng(10.920292, -74.882126);
    public static final LatLngBounds LAT_LNG_BARRANQUILLA = new LatLngBounds(southwest, northeast);
    /**
     * Set only by a successful onResult and null until then, which is how onClick tells whether a
     * place has been chosen.
     */
    private LatLng latLng;
    /**
     * id, name and address are written together with latLng in onResult and read together in
     * onClick.
     */
    private String id;
    private String name;
    private String address;
    private EditText referencia;
    private CheckBox favorite;
    /**
     * Kept so onResume can find the saved-address container after onCreateView has returned.
     */
    private View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_place, container, false);
        onCreateView(view);
        // The fragment is passed as the failure listener, so a failed connection is only logged in
        // onConnectionFailed and autocomplete then yields nothing.
        mGoogleApiClient = Constant.getGoogleApiClient((ActivityController) getActivity(), this);
        mAutocompleteView = view.findViewById(R.id.autocomplete_places);
        mAutocompleteView.setOnItemClickListener(this);
        mPlaceDetailsText = view.findViewById(R.id.place_details);
        // TYPE_FILTER_NONE lets predictions of every place type through, such as streets,
        // businesses and regions.
        AutocompleteFilter typeFilter = new AutocompleteFilter
                .Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE)
                .build();
        mAdapter = new PlaceAutocompleteAdapter(getContext(), mGoogleApiClient, typeFilter);

        mAutocompleteView.setAdapter(mAdapter);
        referencia = view.findViewById(R.id.referencia);
        favorite = view.findViewById(R.id.favorite);
        // The action button goes to onClick, which checks that a place was resolved before going
        // on.
        view.findViewById(R.id.action).setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so additions and removals show up, for example a favorite saved
        // in startActivity appears after returning from SubMainActivity.
        loadDirecion((LinearLayout) view.findViewById(R.id.direcciones));
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        // latLng stays null while the user has only typed text, so typed text without a chosen
        // prediction never counts as an address.
        if (latLng != null) {
            double latitude = latLng.latitude;
            double longitude = latLng.longitude;
            String referencia = this.referencia.getText().toString();
            boolean favorite = this.favorite.isChecked();
            startActivity(id, name, address, referencia, latitude, longitude, favorite);
        } else {
            // Both fields are flagged because neither a prediction nor its resolved address is
            // present yet.
            mAutocompleteView.setError(getString(R.string.error_field_required));
            mPlaceDetailsText.setError(getString(R.string.error_field_required));
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed: Could not connect to Google API Client: " +
                "ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A prediction carries only a place id and text, so the coordinates need a second request
        // by id.
        final AutocompletePrediction item = mAdapter.getItem(position);
        final String placeId = item.getPlaceId();
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
        // The lookup is asynchronous and its PlaceBuffer arrives in onResult.
        placeResult.setResultCallback(this);

    }

    @Override
    public void onResult(@NonNull PlaceBuffer places) {
        // On a failed lookup the buffer is still released, and the fields keep whatever place was
        // chosen before.
        if (!places.getStatus().isSuccess()) {
            places.release();
            return;
        }
// Selecting the first object buffer.
        final Place place = places.get(0);
        mPlaceDetailsText.setText(place.getAddress());
        mAutocompleteView.setText(place.getName());
        mAutocompleteView.dismissDropDown();
        latLng = place.getLatLng();
        id = place.getId();
        name = String.valueOf(place.getName());
        // Trailing country and department parts are cut, for example "Calle 72 #45, Atlántico,
        // Colombia" becomes "Calle 72 #45".
        address = String.valueOf(place.getAddress()).replace(", Colombia", "").replace(", Atlántico", "");

        // Every value needed later is copied into fields before this point, because Place objects
        // from a PlaceBuffer are not to be used once the buffer is released.
        places.release();

    }

    /**
     * Fills the container with one row per saved address, and tapping a row offers to delete it or
     * to order with it.
     */
    private void loadDirecion(@NonNull LinearLayout layout) {
        // Clears the rows from the last resume so repeated calls do not duplicate them.
        layout.removeAllViewsInLayout();
        final Cursor cursor = DataDireccion.findAll(getContext());

        try {
            while (cursor.moveToNext()) {
                // The reads below rely on the column order of DataDireccion.findAll: id, name,
                // address, barrio, reference, latitude, longitude.
                final String _id = cursor.getString(0);
                final String _nombre = cursor.getString(1);
                final String _direccion = cursor.getString(2);
                final String _barrio = cursor.getString(3);
                final String _referencia = cursor.getString(4);
                final double _latitude = cursor.getDouble(5);
                final double _longitude = cursor.getDouble(6);
                Log.d(TAG, "loadDirecion() called with: _nombre = [" + _nombre + "], _direccion = [" + _direccion + "], _referencia = [" + _referencia + "], _latitude = [" + _latitude + "], _longitude = [" + _longitude + "], position = [" + cursor.getPosition() + "]");
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.list_direcciones, layout, false);
                final TextView nombre = view.findViewById(R.id.card_direcciones_titulo);
                nombre.setText(_nombre);
                final TextView direccion = view.findViewById(R.id.card_direcciones_descripcion);
                direccion.setText(_direccion);
                // Built once per row and captured by the dialog, so choosing that row sends its
                // own address, barrio, reference and coordinates.
                final Bundle bundle = new Bundle();
                bundle.putString("modo", Modo.DOMICILIO.getName());
                bundle.putString("address", _direccion);
                bundle.putString("barrio", _barrio);
                bundle.putString("reference", _referencia);
                bundle.putDouble("latitude", _latitude);
                bundle.putDouble("longitude", _longitude);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vs) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(_nombre)
                                .setItems(R.array.direccion, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the index of the tapped entry in
                                        // R.array.direccion: index 0 deletes and index 1 orders;
                                        // any other index does nothing.
                                        switch (which) {
                                            case 0: {
                                                // The row is removed from storage and from the
                                                // layout directly, so the list changes without
                                                // reloading the cursor.
                                                DataDireccion.remove(getContext(), _id);
                                                layout.removeView(view);
                                                break;
                                            }
                                            case 1: {
                                                final Intent intent = new Intent(getActivity(), SubMainActivity.class);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                    }
                                })
                                .create()
                                .show();

                    }
                });
                layout.addView(view);
            }
        } finally {
            // The cursor is closed even if inflating or reading a row throws.
            cursor.close();
        }
    }

    /**
     * Optionally saves the place as a favorite address, then asks for confirmation before opening
     * SubMainActivity in DOMICILIO mode.
     */
    private void startActivity(final String id, final String name, final String address, final String reference, final double latitude, final double longitude, final boolean isFavorite) {
        Log.d(TAG, "startActivity() called with: name = [" + name + "], address = [" + address + "], REFERENCE = [" + reference + "], latitude = [" + latitude + "], longitude = [" + longitude + "], isFavorite = [" + isFavorite + "]");

        // Saving happens before the dialog, so the address stays saved even if the user then taps
        // Cancelar.
        if (isFavorite) {
            final JSONObject object = new JSONObject();
            try {
                // Coordinates are stored as seven-decimal text, for example 10.98 becomes
                // "10.9800000", and the decimal separator follows the device locale.
                object.put("latitude", String.format(Locale.getDefault(), "%.7f", latitude));
                object.put("longitude", String.format(Locale.getDefault(), "%.7f", longitude));
                object.put("direccion", address);
                object.put("referencia", reference);
                object.put("nombre", name);
                object.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataDireccion.insert(getContext(), object);

        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Pedir en domicilio?");
        builder.setMessage(address);
        builder.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
                // Unlike a saved-row order, this bundle carries no barrio, because the Places
                // lookup does not provide one.
                final Bundle bundle = new Bundle();
                bundle.putString("modo", Modo.DOMICILIO.getName());
                bundle.putDouble("latitude", latitude);
                bundle.putDouble("longitude", longitude);
                bundle.putString("address", address);
                bundle.putString("reference", reference);
                final Intent intent = new Intent(getActivity(), SubMainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Only the reference box is cleared; the chosen place and the favorite box keep
                // their values for the next order.
                referencia.setText("");
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}
