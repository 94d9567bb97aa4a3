/*
 * Shows one reservation's details from a JSON string in the launching intent's "data" extra.
 * onCreate first parses that JSON into the m-prefixed fields through getBundleData, because the
 * binding that follows reads them. It then fills logo, name, quota and date, starts a chronometer
 * counting from the reservation's time, and labels and colours the state.
 */
package com.zalmevik.consabor.ui.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.controller.ActivityController;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class ReservaDetalleActivity extends ActivityController {

    private String mID = "";
    private String mResponse = "";
    private long mTime = 0;
    private String mState = "";
    private String mName = "";
    private long mDate = 0;
    private String mQuota = "";
    private String mLogo = "";
    private String mMessage = "";

    private ImageView mLogoc;
    private TextView mEstado;
    private Chronometer mTiempo;
    private TextView mNombre;
    private TextView mCupo;
    private TextView mFecha;
    private Button mChat;
    private Button mDetalle;
    private TextView mMesaje;

    private TextView mLabelEstado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the inherited onCreate runs with the content
        // view already in place.
        setContentView(R.layout.activity_reserva_detalle);
        super.onCreate(savedInstanceState);

        // A parse failure is only logged. Fields assigned before the failing key keep their
        // values, later ones keep their empty or zero defaults, and the screen still renders.
        try {
            getBundleData(getIntent().getExtras());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setTitle(getString(R.string.back));
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLabelEstado = (TextView) findViewById(R.id.estado_label);
        mTiempo = (Chronometer) findViewById(R.id.tiempo);
        mEstado = (TextView) findViewById(R.id.estado);
        mLogoc = (ImageView) findViewById(R.id.logo);
        mNombre = (TextView) findViewById(R.id.nombre);
        mCupo = (TextView) findViewById(R.id.cupo);
        mFecha = (TextView) findViewById(R.id.fecha);
        mChat = (Button) findViewById(R.id.chat);
        mDetalle = (Button) findViewById(R.id.details);
        mMesaje = (TextView) findViewById(R.id.mensaje);

        setImageUrl(mLogoc, mLogo, true);
        mNombre.setText(mName);
        mCupo.setText(mQuota);
        mFecha.setText(onFormatDateSimple.format(mDate));

        // A Chronometer shows elapsedRealtime minus its base, so moving the base back by (now -
        // mTime) makes it show the time already passed since mTime. Example: an mTime 90,000 ms
        // before now gives a base 90,000 ms in the past, and the clock starts at 01:30.
        long time = (SystemClock.elapsedRealtime() - (new Date().getTime() - mTime));
        mTiempo.setBase(time);

        mTiempo.start();

        mChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ReservaDetalleActivity.this, "Messenger", Toast.LENGTH_SHORT).show();
            }
        });

        mDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ReservaDetalleActivity.this, "Details", Toast.LENGTH_SHORT).show();
            }
        });

        // State codes "1" to "4" each pick a label and a background. Any other value, including
        // the empty default left by a failed parse, leaves the label as the layout defines it.
        switch (mState) {
            case "1":
                mEstado.setText(getString(R.string.pedido_label_pendiente));
                mEstado.setBackgroundColor(getResources().getColor(R.color.colorSecondary));
                break;
            case "2":
                mEstado.setText(getString(R.string.domicilio_label_aceptado));
                mEstado.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                break;
            case "3":
                mEstado.setText(getString(R.string.pedido_label_rechazado));
                mEstado.setBackgroundColor(getResources().getColor(R.color.colorRed));
                break;
            case "4":
                mEstado.setText(getString(R.string.pedido_label_cancelado));
                mEstado.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                break;
        }
    }

    /**
     * Each key is read with a strict getter, so a missing key or a wrong type throws JSONException
     * at that point and later fields stay unassigned. "time" and "fecha" must be longs, because
     * the chronometer and the date formatter take them as milliseconds.
     */
    private void getBundleData(@NonNull Bundle bundle) throws JSONException {
        String stringJson = bundle.getString("data");
        JSONObject data = new JSONObject(stringJson);

        mID = data.getString("reserva_id");
        mResponse = data.getString("respuesta");
        mTime = data.getLong("time");
        mState = data.getString("estado");
        mName = data.getString("nombre");
        mDate = data.getLong("fecha");
        mQuota = data.getString("cupo");
        mLogo = data.getString("logo");
        mMessage = data.getString("mensaje");
    }

}
