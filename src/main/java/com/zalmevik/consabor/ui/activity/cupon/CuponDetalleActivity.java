/*
 * Shows one coupon's details, lets the user pick a quantity from 1 to 9 and starts a purchase.
 * onCreate builds mCupon from the JSON extra, binds views and wires listeners, then requests the
 * coupon by id; onSuccess replaces mCupon with the response and init fills the views, so shown
 * data comes from the server and click handlers read mCupon when clicked. The buy button opens a
 * terms dialog whose next button goes to login when the session token is empty, otherwise to
 * CuponDataUserActivity with the coupon and quantity. Sharing saves the shown image to a file and
 * sends it with the title and link.
 */
package com.zalmevik.consabor.ui.activity.cupon;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.activity.login.LogInActivity;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.model.CuponModel;
import com.zalmevik.consabor.utils.tools.CustomTagHandler;
import com.zalmevik.consabor.utils.tools.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as the handler for its own coupon-detail request, so onSuccess and onError below receive
 * that response.
 */
public class CuponDetalleActivity extends ActivityController implements Responser<CuponModel> {

    private static final String TAG = CuponDetalleActivity.class.getName();
    private CuponModel mCupon; // Cupón
    private TextView mTitulo; // Nombre del cupón
    private TextView mPrecio; // Precio ahora
    private TextView mAnterior; // Precio anterior
    private TextView mStock; // Cupones disponibles
    private TextView mRestaurante; // Nombre del restaurante
    private TextView mDias; // Días hasta la fecha de expiración
    private ImageButton mPlus; // Aumentar una unidad al item
    private ImageButton mMinus; // Disminuir una unidad al item
    private TextView mCantidad; // Cantidad de items
    private TextView mDescripcion; // Descripción del cupón
    private ImageView mImage; // Foto del cupón
    private Button mAction; // Botón simular compra

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int layout = R.layout.activity_cupon_detalle;
        setContentView(layout);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.no_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle data = getIntent().getExtras();
        String json = data.getString("CuponModel", "{}");
        // The extra's id drives the detail request below; until onSuccess replaces mCupon, clicks
        // read this parsed copy.
        mCupon = new Gson().fromJson(json, CuponModel.class);
        mPlus = (ImageButton) findViewById(R.id.cupon_plus);
        mMinus = (ImageButton) findViewById(R.id.cupon_minus);
        mCantidad = (TextView) findViewById(R.id.cupon_quantity);
        mAction = (Button) findViewById(R.id.cupon_action);
        mImage = (ImageView) findViewById(R.id.cupon_image);
        mPrecio = (TextView) findViewById(R.id.cupon_precio);
        mAnterior = (TextView) findViewById(R.id.cupon_precio_anterior);
        mTitulo = (TextView) findViewById(R.id.cupon_nombre);
        mRestaurante = (TextView) findViewById(R.id.cupon_restaurante);
        mStock = (TextView) findViewById(R.id.cupon_disponible);
        mDescripcion = (TextView) findViewById(R.id.cupon_descripcion);
        mDias = (TextView) findViewById(R.id.cupon_expira);
        // Same 2.4:1 full-width banner as the ticket screen; a 1080 px wide screen gives a 450 px
        // height.
        mImage.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels;
        mImage.getLayoutParams().height = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 2.4f);
        // OR keeps the existing paint flags and adds strike-through so the old price shows crossed
        // out.
        mAnterior.setPaintFlags(mAnterior.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        mPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count(true);
            }
        });

        mMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count(false);
            }
        });

        // Buying needs stock above zero and expira not negative, so a coupon with expira 0 can
        // still be bought; init applies the same rule to the refreshed data.
        mAction.setEnabled((mCupon.getDisponibles() > 0 && mCupon.getExpira() >= 0));
        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View view = onCreateDialogRes(R.layout.dialog_detalle_cupon);
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.politica);
                TextView condiciones = (TextView) view.findViewById(R.id.condiciones);
                Button buttonNext = (Button) view.findViewById(R.id.next);
                // Without a movement method, links in the HTML conditions would be shown but would
                // not respond to taps.
                condiciones.setMovementMethod(LinkMovementMethod.getInstance());
                condiciones.setText(Html.fromHtml(mCupon.getCondiciones(), null, new CustomTagHandler()));
                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAlert.dismiss();
                    }
                });

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        view.findViewById(R.id.next).setEnabled(isChecked);
                    }
                });

                buttonNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty token means no session, so the user is sent to log in instead
                        // of to the data form.
                        if (mSession.getToken().equals("")) {
                            startActivity(new Intent(CuponDetalleActivity.this, LogInActivity.class));
                        } else {
                            Intent intent = new Intent(CuponDetalleActivity.this, CuponDataUserActivity.class);
                            intent.putExtra("CuponModel", (new Gson()).toJson(mCupon));
                            // Quantity is passed as the displayed text, which the next screen
                            // parses with Integer.parseInt.
                            intent.putExtra("cantidad", mCantidad.getText().toString());
                            startActivity(intent);
                        }

                    }
                });
            }
        });

        // The activity is both the response handler and the second argument; the answer arrives in
        // onSuccess or onError.
        GsonRequest<CuponModel> request = new GsonRequest<>(API.getCupon(mCupon.getId()), CuponModel.class, this, this);
        mRequestQueue.addToRequestQueue(request);

        findViewById(R.id.share_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, mCupon.getTitulo());
                shareIntent.putExtra(Intent.EXTRA_TEXT, mCupon.urlToShare());
                // May be null when the image is not a bitmap or could not be written; the share
                // still proceeds with subject and text.
                shareIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(mImage, mCupon.getId()));
                startActivity(Intent.createChooser(shareIntent, "Share cupon!"));
            }
        });
    }

    /**
     * Método para obtener el archivo con el contenido de la imagen.
     *
     * @param imageView de android.widget.ImageView con la imagen a compartir
     * @return archivo con el contenido de la imagen.
     */
    @Nullable
    private Uri getLocalBitmapUri(@NonNull ImageView imageView, int cuponId) {
        // Stays null unless the drawable is a BitmapDrawable and the file write succeeds; in every
        // other case the caller gets null.
        Uri bmpUri = null;
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            try {
                // The file name includes the coupon id, so sharing the same coupon again
                // overwrites the same file in the app's external Pictures directory.
                File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture_cupon_" + cuponId + ".png");
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 is ignored.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                bmpUri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmpUri;
    }

    @Override
    public void onSuccess(CuponModel response) {
        mCupon = response;
        init();
    }

    @Override
    public void onError(int code, String message, String error) {
        Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
        // Code 20 is ignored here and the views keep the data parsed from the extra; any other
        // code shows the message in a dialog.
        if (code != 20) {
            onCreateDialog(message);
        }
    }

    /**
     * Método para procesar los botones +/- del item a comprar.
     *
     * @param inc True si fue el botón + y false -.
     */
    private void count(boolean inc) {
        // Reads the current count back from the text view, which holds the only copy of the
        // quantity; the layout supplies the starting value.
        int qty = Integer.parseInt(mCantidad.getText().toString());
        if (inc) {
            // Clamped to 1..9: + at 9 stays 9 and - at 1 stays 1, e.g. 8 becomes 9 and then
            // remains 9.
            if (qty < 9) {
                qty += 1;
            }
        } else if (qty > 1) {
            qty -= 1;
        }
        mCantidad.setText(String.valueOf(qty));
    }

    /**
     * Método para llenar los Views con los datos del cupón.
     */
    private void init() {
        setImageUrl(mImage, mCupon.getFoto(), false);
        mPrecio.setText(onNumberFormat.format(mCupon.getAhora()));
        mAnterior.setText(onNumberFormat.format(mCupon.getAntes()));
        mTitulo.setText(mCupon.getTitulo());
        // Uses the flat restaurant name when the response has one, else the name inside the nested
        // restaurant object.
        mRestaurante.setText((mCupon.getRestauranteNombre() != null) ? mCupon.getRestauranteNombre() : mCupon.getRestaurante().getRestaurante());
        mDescripcion.setText(Html.fromHtml(mCupon.getDescripcion(), null, new CustomTagHandler()));
        // Zero stock gets its own string; otherwise the count selects the plural form and fills
        // it, e.g. 3 gives the plural for 3.
        if (mCupon.getDisponibles() == 0) {
            mStock.setText(getResources().getString(R.string.cupon_zero));
        } else {
            mStock.setText(getResources().getQuantityString(R.plurals.cupones_disponibles, mCupon.getDisponibles(), mCupon.getDisponibles()));
        }

        // Negative expira means expired; 0 is shown with the singular form for 1 day; e.g. 5 shows
        // the plural filled with 5.
        if (mCupon.getExpira() < 0) {
            mDias.setText(getResources().getString(R.string.dia_zero));
        } else if (mCupon.getExpira() == 0) {
            mDias.setText(getResources().getQuantityString(R.plurals.dias_expiracion, 1, 1));
        } else {
            mDias.setText(getResources().getQuantityString(R.plurals.dias_expiracion, mCupon.getExpira(), mCupon.getExpira()));
        }
        // Re-applied after the refresh so the button matches the server's stock and expiry.
        mAction.setEnabled((mCupon.getDisponibles() > 0 && mCupon.getExpira() >= 0));
    }

}
