/*
 * Shows the result of a payment from a Gson-serialised ModelPay held in the "ModelPay" intent
 * extra. onCreate tints the status bar, binds the views, deserialises the payment, fills in state,
 * amount, response text and transaction id, and picks an icon by state code. A missing extra ends
 * in an exception rather than an empty screen.
 */
package com.zalmevik.consabor.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.payu.ModelPay;

import java.text.NumberFormat;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class RespuestaPagoActivity extends AppCompatActivity {

    private TextView estado;
    private TextView valor;
    private TextView descripcion;
    private TextView transacion;
    private ImageView icono;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_respuesta_pago);

        // On Lollipop and later a status bar colour applies only if the window draws system bar
        // backgrounds and the status bar is not translucent, so both flags change before the
        // colour is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color_secondary_50));
        }

        estado = (TextView) findViewById(R.id.estado);
        valor = (TextView) findViewById(R.id.valor);
        descripcion = (TextView) findViewById(R.id.descripcion);
        transacion = (TextView) findViewById(R.id.transacion_id);
        icono = (ImageView) findViewById(R.id.icono);

        String json = null;
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null && bundle.containsKey("ModelPay")){
                json = bundle.getString("ModelPay");
            }
        }

        if(json != null) {
            Gson gson = new Gson();
            ModelPay modelPay = gson.fromJson(json, ModelPay.class);

            estado.setText(modelPay.getState());

            // The currency format follows the device locale, while " COP" is appended as plain
            // text. With the minimum fraction digits at 0, whole amounts lose their decimals:
            // 12500.0 in a US locale becomes "$12,500", shown as "$12,500 COP".
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
            numberFormat.setMinimumFractionDigits(0);

            Double valorDouble = Double.valueOf(modelPay.getValue());
            String valorString = numberFormat.format(valorDouble);

            valor.setText(String.format("%s COP",valorString));
            descripcion.setText(modelPay.getResponse());
            transacion.setText(modelPay.getTransactionId());

            // APPROVED, PENDING and the three failure codes each map to an icon. Any other code
            // keeps the icon from the layout.
            switch (modelPay.getStateCode()) {
                case "APPROVED":
                    icono.setImageResource(R.drawable.pedido_finalizado_on);
                    break;
                case "PENDING":
                    icono.setImageResource(R.drawable.pedido_finalizado_off);
                    break;
                case "DECLINED":
                case "EXPIRED":
                case "ERROR":
                    icono.setImageResource(R.drawable.pedido_rechazado_on);
                    break;
            }

        }else{
            // Reached when there is no intent, no extras or no "ModelPay" key.
            throw new NullPointerException();
        }
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute requires. It
     * only finishes the activity.
     */
    public void action(View view){
        finish();
    }
}
