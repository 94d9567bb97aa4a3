/*
 * Displays the tickets of purchased coupons: it reads a JSON array of purchased-coupon models from
 * the intent extra, inflates one ticket layout per model into a container, fills each ticket's
 * texts and banner image, and draws a QR code of the coupon code with a colored square outline.
 * The QR size and outline width live in static fields that onCreate sets from a dimension resource
 * before any ticket is built, so encodeAsBitmap depends on onCreate having run first.
 */
package com.zalmevik.consabor.ui.activity.cupon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.model.CuponCompradoModel;

public class CuponCompradoActivity extends ActivityController {

    // CodeQR Configuración del tamaño de la imagen.
    private static int WIDTH;
    /**
     * Static and overwritten by each onCreate; width and height get the same value, which keeps
     * the QR square.
     */
    private static int HEIGHT;
    // Configuración del contorno
    private static int borderWidth;

    //colores para la imagen
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int SABOR = 0xFFD22A4B;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int layout = R.layout.activity_cupon_comprado;
        setContentView(layout);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.no_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Adapatando el tamaño de la imagen a lo cuadrado.
        WIDTH = (int) getResources().getDimension(R.dimen.size_code_qr);
        HEIGHT = (int) getResources().getDimension(R.dimen.size_code_qr);
        // Ancho del contorno
        borderWidth = (int) (getResources().getDimension(R.dimen.size_code_qr) * 0.1f);

        LinearLayout contenedor = ((LinearLayout) findViewById(R.id.contenedor));
        Bundle data = getIntent().getExtras();
        // Without this extra the default "[{}]" parses to an array holding a single model with
        // unset fields.
        String json = data.getString("CuponCompradoModel", "[{}]");
        CuponCompradoModel[] models = (new Gson()).fromJson(json, CuponCompradoModel[].class);
        int resource = R.layout.ticket_cupon;
        for (CuponCompradoModel model : models) {
            View view = LayoutInflater.from(this)
                    .inflate(resource, contenedor, false);
            contenedor.addView(viewInflate(view, model));
        }
    }

    /**
     * Método para cargar la interfaz de usuario del tiquete.
     */
    @NonNull
    private View viewInflate(@NonNull View v, @NonNull CuponCompradoModel cupon) {
        ImageView code_qr = ((ImageView) v.findViewById(R.id.code_qr));
        ImageView logo = (ImageView) v.findViewById(R.id.cupon_image);
        TextView nombre = (TextView) v.findViewById(R.id.cupon_nombre);
        TextView restaurante = (TextView) v.findViewById(R.id.cupon_restaurante);
        TextView precio = (TextView) v.findViewById(R.id.cupon_precio);
        TextView anterior = (TextView) v.findViewById(R.id.cupon_precio_anterior);
        TextView cliente = (TextView) v.findViewById(R.id.cupon_nombre_cliente);
        TextView email = (TextView) v.findViewById(R.id.cupon_email_cliente);
        TextView codigo = (TextView) v.findViewById(R.id.cupon_codigo);
        TextView direccion = (TextView) v.findViewById(R.id.cupon_direccion);
        TextView expira = (TextView) v.findViewById(R.id.cupon_expira);

        // The banner spans the full screen width at a 2.4:1 ratio; on a 1080 px wide screen it is
        // 450 px high.
        logo.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels;
        logo.getLayoutParams().height = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 2.4f);
        setImageUrl(logo, cupon.getImage(), false);
        nombre.setText(cupon.getPlato());
        restaurante.setText(cupon.getRestaurante());
        precio.setText(onNumberFormat.format(cupon.getAhora()));
        anterior.setText(onNumberFormat.format(cupon.getAntes()));
        cliente.setText(cupon.getNombre());
        email.setText(cupon.getEmail());
        codigo.setText(cupon.getCodigo());
        direccion.setText(cupon.getDireccion());
        // The date arrives as a string holding a number that is parsed to a Long before
        // formatting; a non-numeric value makes Long.valueOf throw NumberFormatException.
        expira.setText(onFormatDateTime.format(Long.valueOf(cupon.getFecha())));

        // If encoding fails the trace is printed and the ticket is still returned, only without a
        // QR image.
        try {
            Bitmap bitmap = encodeAsBitmap(cupon.getCodigo());
            code_qr.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return v;
    }

    //para la imagen
    private Bitmap encodeAsBitmap(String text) throws WriterException {
        BitMatrix result;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        result = multiFormatWriter.encode(text, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Four one-pixel lines at borderWidth from each edge form a square drawn over the
                // QR modules; with w = h = 200 and borderWidth 20, rows 20 and 180 are colored for
                // x from 20 to 180, and the same holds for columns 20 and 180.
                if ((y == borderWidth && x >= borderWidth && x <= w - borderWidth) ||
                        (x == borderWidth && y >= borderWidth && y <= h - borderWidth) ||
                        (y == h - borderWidth && x >= borderWidth && x <= w - borderWidth) ||
                        (x == w - borderWidth && y >= borderWidth && y <= h - borderWidth))
                    pixels[y * w + x] = SABOR;
                else
                    pixels[y * w + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
