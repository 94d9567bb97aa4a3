/*
 * Base activity that most screens extend, holding setup and helpers they share. onCreate builds
 * date and currency formatters, takes the shared request queue and session, prepares the loading
 * dialog and starts the beacon service if the global flag says it is not running. Between onResume
 * and onPause it listens for connectivity changes, which toggle a global flag and a persistent
 * snackbar, and for app event broadcasts, which go either to a waiter dialog or to the overridable
 * onEvent hook. Every dialog is stored in the single onAlert field, so each new one dismisses the
 * previous one first. updateBadge keeps the cart and order-type menu items in step with
 * PedidoHelper.
 */
package com.zalmevik.consabor.ui.controller;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.TipoPedido;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.http.VolleyUtils;
import com.zalmevik.consabor.notification.Event;
import com.zalmevik.consabor.ui.activity.CarritoActivity;
import com.zalmevik.consabor.ui.activity.domicilio.DomicilioProgressActivity;
import com.zalmevik.consabor.ui.activity.hotel.HotelProgressActivity;
import com.zalmevik.consabor.ui.activity.login.LogInActivity;
import com.zalmevik.consabor.ui.activity.pedido.PedidosActivity;
import com.zalmevik.consabor.ui.widget.ImageCircle;
import com.zalmevik.consabor.utils.interfaces.EventNotification;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.model.SedeModel;
import com.zalmevik.consabor.utils.service.BeaconService;
import com.zalmevik.consabor.utils.tools.Badge;
import com.zalmevik.consabor.utils.tools.Constant;
import com.zalmevik.consabor.utils.tools.Logger;
import com.zalmevik.consabor.utils.tools.ParseUrl;
import com.zalmevik.consabor.utils.tools.SedeAdapter;
import com.zalmevik.consabor.utils.tools.SessionManager;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Clase base para definir la mayoria de las Actividades
 */

public class ActivityController extends AppCompatActivity implements EventNotification {

    /**
     * Built from ActivityController.class rather than getClass(), so every subclass logs under
     * this same tag.
     */
    private String TAG = ActivityController.class.getSimpleName();

    //METODOS DE FORMATO DE FECHA POR DEFECTO PARA CADA SUBCLASE HEREDADA
    private SimpleDateFormat onFormatDateTimeIso;
    /**
     * All formatters are null until onCreate runs, so a subclass must call super.onCreate before
     * using them. Each uses a pattern from string resources and the device's default locale.
     */
    protected SimpleDateFormat onFormatDateTime;
    private SimpleDateFormat onFormatDate;
    private SimpleDateFormat onFormatTime;
    protected SimpleDateFormat onFormatDateSimple;

    //DIALOGO DE CARGANDO MOSTRADO AL INICIO DE PROCESOS EN BACKGROUND
    public ProgressDialog onProgress;
    //DIALOGO MOSTRADO CUANDO SE PRODUCEN ERRORES
    public AlertDialog onAlert;

    //FORMATO DE NUMERO POR DEFECTO
    protected NumberFormat onNumberFormat;
    //GESTION DE COLAS DE PETICIONES A SERVIDORES
    public VolleyUtils mRequestQueue;
    //FORMATO VISUAL INICIAL
    public LayoutInflater mLayoutInflater;
    //INDICADOR DE ACTIVACION DE LA INTERNET
    private Snackbar mSnackbar;
    //LISTA DE ITEMS DEL MENU
    protected MenuItem mMenuShop;           //Menu shop
    /**
     * Menu items stay null until onCreateOptionsMenu runs; updateBadge checks each for null
     * because it is also called from onResume and onPause, which can run before the menu exists.
     */
    protected MenuItem mMenuInterno;        //Menu de Internos
    protected MenuItem mMenuDomicilio;      //Menu de Domicilios
    private MenuItem mMenuHotel;           //Menu de Hotel
    //GESTION DE DISEÑO PARA EL ESTADO DE LOS MENUS
    protected LayerDrawable mLayerDrawableShop;
    /**
     * The drawables are filled by casting the menu item icons in onCreateOptionsMenu, so those
     * icons in R.menu.main must be layer lists or the cast throws ClassCastException. They are
     * then passed to Badge.setBadgeCount.
     */
    protected LayerDrawable mLayerDrawableInternal;
    private LayerDrawable mLayerDrawableHotel;
    private LayerDrawable mLayerDrawableDomicilio;
    //SESION DEL USUARIO USUARIO ACTUAL
    public SessionManager mSession;

    /**
     * RECEPTOR DE CAMBIOS EN EL ESTADO DE LA CONECTIVIDAD A INTERNET DEL DISPOSITIVO
     * {@link #mReceiverNetwork} RECEPTOR DE ESTADO DE FUNCIONALIDAD DE LA RED
     * {@link #mReceiverEvent} RECEPTOR DE ESTADO DE EVENTOS
     */
    @NonNull
    private BroadcastReceiver mReceiverNetwork = new BroadcastReceiver() {
        // Runs only while registered, between onResume and onPause, so mSnackbar has already been
        // created in onCreate.
        @Override
        public void onReceive(@NonNull Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo;
            networkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network, which counts as
            // disconnected here.
            boolean isConnected = networkInfo != null && networkInfo.isConnected();
            //Boleano de constante de estado de conexion a internet es actualizado
            Constant.setConnected(isConnected);
            //Si esta conectado se le informa al usuario del estado de acceso de internet
            if (isConnected) {
                //Desaparecer mensaje de acceso a la red
                mSnackbar.dismiss();
            } else {
                //Mostrar mensaje de error al no tener acceso a internet
                mSnackbar.show();
            }
        }
    };
    @NonNull
    private BroadcastReceiver mReceiverEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            // The id falls back to -1 when the broadcast has no "id" extra; the other extras are
            // null when absent.
            int id = intent.getIntExtra("id", -1);
            String titulo = intent.getStringExtra("titulo");
            String mensaje = intent.getStringExtra("mensaje");
            Event event = (Event) intent.getSerializableExtra("event");
            Bitmap bitmap = intent.getParcelableExtra("bitmap");

            // The constant is on the left, so a broadcast with no "event" extra has a null event
            // and reaches onEvent instead of throwing. Only the waiter-answered event reads the
            // extra "respuesta" and opens the waiter dialog.
            if (Event.LLAMADO_ATENDIDO.equals(event)) {
                String respuesta = intent.getStringExtra("respuesta");
                onCreateDialogMesero(id, respuesta, bitmap);
            } else {
                onEvent(id, event, titulo, mensaje, bitmap);
            }
        }
    };

    /**
     * Inicializacion inicial para todas las actividades que compartan de {@link ActivityController}
     * {@link #onCreate(Bundle)} INICIALIZA EL CONTROLADOR DE PETICIONES
     *
     * @param savedInstanceState ESTADO ANTERIOR DE LA ACTIVIDAD SI EXISTIERA
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework call must come first; every field below is then ready for subclasses once
        // their own super.onCreate returns.
        super.onCreate(savedInstanceState);

        // One shared queue instance, so requests from every activity go through the same queue.
        mRequestQueue = VolleyUtils.getInstance();
        mLayoutInflater = LayoutInflater.from(this);
        //Aviso de falta de conexion a internet
        mSnackbar = Snackbar.make(findViewById(R.id.root), R.string.not_internet, Snackbar.LENGTH_INDEFINITE);
        //Formato inicial de modelo de fecha inicial
        onFormatDateTimeIso = new SimpleDateFormat(getString(R.string.format_date_time_iso), Locale.getDefault());
        onFormatDateTime = new SimpleDateFormat(getString(R.string.format_date_time), Locale.getDefault());
        onFormatDate = new SimpleDateFormat(getString(R.string.format_date), Locale.getDefault());
        onFormatTime = new SimpleDateFormat(getString(R.string.format_time), Locale.getDefault());
        onFormatDateSimple = new SimpleDateFormat(getString(R.string.format_date_simple), Locale.getDefault());
        //Formato inicial de modelo de numero
        onNumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // A minimum of zero fraction digits lets whole amounts print without decimals, while
        // amounts with cents still use up to the currency's maximum fraction digits.
        onNumberFormat.setMinimumFractionDigits(0);

        //INICIAR EL SERVICIO DE BEACONS SI NO ESTA EN EJECUCION
        if (!Constant.BEACONS_SERVICE_RUNNING)
            startService(new Intent(this, BeaconService.class));

        //Gestion de usuario actual
        mSession = SessionManager.getInstance(getApplicationContext());

        //Dialogo de cargando por defecto
        initProgress();

        //CANCELAR NOTIFICACION
        int notification_id = getIntent().getIntExtra("notification", -1);
        // The "notification" extra is -1 when the activity was not opened from a notification.
        // Cancelling an id that is not posted does nothing.
        cancelNotification(notification_id);
    }

    /**
     * Cancelar una notificacion mediante su codigo
     *
     * @param id CODIGO
     */
    protected void cancelNotification(int id) {
        // cancel(id) uses a null tag, so it only removes untagged notifications with that id.
        final NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancel(id);
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        // An intent delivered to an existing instance does not replace getIntent(), so the
        // notification id is read from the parameter.
        super.onNewIntent(intent);

        int notification_id = intent.getIntExtra("notification", -1);
        cancelNotification(notification_id);
    }

    /**
     * Inicializacion de ejecucion de los Receivers
     *
     * @see #onPause
     * @see #onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Orders may have changed in another activity while this one was in the background, so the
        // badges are refreshed on return.
        updateBadge();
        //Registrar para estar recibiendo informacion de la red y los eventos
        registerReceiver(mReceiverNetwork, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Passing the permission means only senders holding it can deliver these event broadcasts
        // to this receiver.
        registerReceiver(mReceiverEvent, new IntentFilter("com.zalmevik.consabor.Event"), "com.zalmevik.consabor.permission.EVENT", null);

        // Dialogs left open when the activity was last paused are closed so they do not reappear
        // on return.
        if (onProgress != null && onProgress.isShowing()) {
            onProgress.dismiss();
        }
        if (onAlert != null && onAlert.isShowing()) {
            onAlert.dismiss();
        }
    }

    /**
     * Suspencion de ejecucion de los Receivers
     */
    @Override
    protected void onPause() {
        super.onPause();
        updateBadge();

        // These calls must pair exactly with the registrations in onResume; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(mReceiverNetwork);
        unregisterReceiver(mReceiverEvent);

        // Dismissing before the activity leaves the foreground keeps dialogs from outliving their
        // window.
        if (onProgress != null && onProgress.isShowing()) {
            onProgress.dismiss();
        }
        if (onAlert != null && onAlert.isShowing()) {
            onAlert.dismiss();
        }
    }

    /**
     * Creacion de los Items del Menu Activity
     *
     * @return TRUE
     */
    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Each id must exist in R.menu.main; a missing item would make the icon casts below throw
        // NullPointerException.
        mMenuShop = menu.findItem(R.id.menu_shop);
        mMenuInterno = menu.findItem(R.id.menu_interno);
        mMenuDomicilio = menu.findItem(R.id.menu_domicilio);
        mMenuHotel = menu.findItem(R.id.menu_hotel);

        // The casts need layer-list icons, because Badge draws the count into these drawables.
        mLayerDrawableShop = (LayerDrawable) mMenuShop.getIcon();
        mLayerDrawableInternal = (LayerDrawable) mMenuInterno.getIcon();
        mLayerDrawableDomicilio = (LayerDrawable) mMenuDomicilio.getIcon();
        mLayerDrawableHotel = (LayerDrawable) mMenuHotel.getIcon();

        // Calls to updateBadge made before this point skipped everything through the null checks,
        // so this first call gives the menu its real badges and visibility.
        updateBadge();

        return true;
    }

    /**
     * Invocacion de vistas onClick() de los items del Menu Activity
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handled items return true; anything else takes the framework's answer.
        boolean result = true;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The cart and each order-type item open their own screen; none of them finish this
        // activity.
        switch (id) {
            case R.id.menu_shop:
                startActivity(new Intent(this, CarritoActivity.class));
                break;
            case R.id.menu_interno:
                Intent intent = new Intent(this, PedidosActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_domicilio:
                Intent _intent = new Intent(this, DomicilioProgressActivity.class);
                startActivity(_intent);
                break;
            case R.id.menu_hotel:
                startActivity(new Intent(this, HotelProgressActivity.class));
                break;
            // The toolbar Up arrow acts the same as the back button instead of going to a declared
            // parent activity.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * METODO QUE ACTUALIZA LA CANTIDAD DE PEDIDOS REQUERIDOS CADA VEZ
     */
    public void updateBadge() {
        boolean visible;
        // The helper is read again on every call, so each badge shows the current count at that
        // moment.
        PedidoHelper pedido = PedidoHelper.getInstance(true);

        //INTERNO
        int count = pedido.getPedidoSizeByType(TipoPedido.INTERNO.getName());
        // Order-type items show their count as a badge and hide when the count is zero. For
        // example, 3 internal orders gives a badge of 3 with the item shown, and 0 hides it.
        if (count >= 0 && mLayerDrawableInternal != null) {
            Badge.setBadgeCount(this, mLayerDrawableInternal, count);
        }
        if (mMenuInterno != null) {
            visible = count > 0;
            mMenuInterno.setVisible(visible);
        }

        //HOTEL
        count = pedido.getPedidoSizeByType(TipoPedido.HOTEL.getName());
        if (count >= 0 && mLayerDrawableHotel != null) {
            Badge.setBadgeCount(this, mLayerDrawableHotel, count);
        }
        if (mMenuHotel != null) {
            visible = count > 0;
            mMenuHotel.setVisible(visible);
        }

        //DOMICILIO
        count = pedido.getPedidoSizeByType(TipoPedido.DOMICILIO.getName());
        if (count >= 0 && mLayerDrawableDomicilio != null) {
            Badge.setBadgeCount(this, mLayerDrawableDomicilio, count);
        }
        if (mMenuDomicilio != null) {
            visible = count > 0;
            mMenuDomicilio.setVisible(visible);
        }

        //SHOP
        if (pedido.isPedidoNull()) {
            if (mMenuShop != null) {
                mMenuShop.setVisible(false);
            }
        } else {
            visible = pedido.getEstado().equals(EstadoPedido.LOCAL);
            // For a LOCAL order the badge counts its dishes, so an empty order hides the cart
            // while an order with 2 dishes shows a badge of 2.
            count = pedido.getPlatosSize();
            if (count >= 0 && mLayerDrawableShop != null && visible) {
                Badge.setBadgeCount(this, mLayerDrawableShop, count);
            }
            if (mMenuShop != null && visible) {
                visible = count > 0;
                mMenuShop.setVisible(visible);
            }
        }
    }

    /**
     * Retorno que devuelve el resultado del Scanner de QR, si este fue utilizado
     *
     * @param requestCode CODIGO DE ORIGEN Y ESTADO DEL TEXTO OBTENIDO DEL SCANNER
     * @param data        CONTENIDO DEVUELTO POR EL LECTOR DE QR
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The framework call first lets fragments receive their own results before the scanner
        // result is checked.
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null for request codes that are not the scanner's.
        // getContents is null when the scan was cancelled. Only text that forms a valid URL is
        // passed to ParseUrl; other text is ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String contents = result.getContents();
            if (contents != null) {
                if (URLUtil.isValidUrl(contents)) {
                    ParseUrl.parseUrl(Uri.parse(contents), this);
                }
            }
        }
    }

    /**
     * METODO QUE SE LLAMA CUANDO LA ACTIVIDAD TERMINA
     */
    @Override
    protected void onDestroy() {
        // Dialogs still showing at destruction would leak their window, so both are dismissed here
        // as well.
        super.onDestroy();
        if (onProgress != null && onProgress.isShowing()) {
            onProgress.dismiss();
        }
        if (onAlert != null && onAlert.isShowing()) {
            onAlert.dismiss();
        }

        // Logged at error level, so this lifecycle trace shows even in filtered logs.
        Log.e(TAG, "onDestroy() called");
    }

    /**
     * METODO QUE SE LLAMA CUANDO LA ACTIVIDAD TERMINA
     */
    @Override
    public void finish() {
        super.finish();

        // Only adds a log line; finishing still happens in the framework call above.
        Log.e(TAG, "finish() called");
    }

    /**
     * Empty default hook for event broadcasts other than the waiter answer; subclasses override it
     * to react.
     */
    @Override
    public void onEvent(int id, Event event, String title, String message, @Nullable Bitmap image) {

    }

    /**
     * The spinner cannot be closed by touch or back, so any code that shows onProgress must
     * dismiss it itself; the lifecycle methods above also dismiss it.
     */
    private void initProgress() {
        onProgress = new ProgressDialog(this);
        onProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        onProgress.setMessage(getString(R.string.loading));
        onProgress.setIndeterminate(true);
        onProgress.setCanceledOnTouchOutside(false);
        onProgress.setCancelable(false);
    }

    /**
     * The target size comes from the layout params and falls back to the full screen size. A width
     * of MATCH_PARENT (-1) or WRAP_CONTENT (-2) is not above zero, so the screen width is used.
     */
    @Deprecated
    public void setImageUrl(@Nullable ImageCircle imageView, @Nullable String image) {
        if (imageView != null) {
            int w, h;

            if (imageView.getLayoutParams().width > 0) {
                w = imageView.getLayoutParams().width;
            } else {
                w = Resources.getSystem().getDisplayMetrics().widthPixels;
            }

            if (imageView.getLayoutParams().height > 0) {
                h = imageView.getLayoutParams().height;
            } else {
                h = Resources.getSystem().getDisplayMetrics().heightPixels;
            }

            // A null or empty address loads the circular error drawable directly instead of a
            // remote image.
            if (image != null && image.length() != 0) {
                // A fixed host prefix is rewritten into a resizing address that embeds the target
                // size. For example, a 200 by 200 view gives "w_200,h_200" in the new path.
                // Addresses with other hosts pass through unchanged.
                image = image.replace("http://graph.facebook.com/", "http://res.cloudinary.com/demo/image/facebook/w_" + w + ",h_" + h + "/");
                Glide.with(this)
                        .load(image)
                        .error(R.drawable.loading_circle_error)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(w, h)
                        .into(imageView);
            } else {
                Glide.with(this)
                        .load(R.drawable.loading_circle_error)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(w, h)
                        .into(imageView);
            }
        }
    }

    /**
     * METODO QUE CARGA LA IMAGEN DE LA URL EN EL VISOR CON EL TAMAÑO DEL VISOR, USANDO LA CACHE DE DISCO.
     *
     * @param imageView  {@link ImageView} VISOR DE IMAGEN OBJETIVO
     * @param image      DIRECCION URL DE LA IMAGEN
     * @param isCircular SI LA IMAGEN DEBE SER CIRCULAR O NO
     */
    protected void setImageUrl(@Nullable ImageView imageView, @Nullable String image, boolean isCircular) {
        // Unlike the deprecated overload, this one sets a placeholder and does nothing at all when
        // the view or the address is null.
        Log.d(TAG, "setImageUrl() called with: imageView = [" + imageView + "], image = [" + image + "], isCircular = [" + isCircular + "]");

        if (imageView != null && image != null) {
            RequestManager glideRequest;
            DrawableTypeRequest<String> drawableTypeRequest;

            int w, h;

            // The same size rule as the deprecated overload: explicit positive layout sizes are
            // used as they are, and anything else falls back to the screen's pixel size.
            if (imageView.getLayoutParams().width > 0) {
                w = imageView.getLayoutParams().width;
            } else {
                w = Resources.getSystem().getDisplayMetrics().widthPixels;
            }

            if (imageView.getLayoutParams().height > 0) {
                h = imageView.getLayoutParams().height;
            } else {
                h = Resources.getSystem().getDisplayMetrics().heightPixels;
            }
            Log.d(TAG, "setImageUrl() called with: w = [" + w + "], h = [" + h + "]");
            // The placeholder and error drawables come in matching circular and rectangular pairs,
            // chosen by isCircular.
            int loading = isCircular ? R.drawable.loading_circle : R.drawable.loading;
            int loading_error = isCircular ? R.drawable.loading_circle_error : R.drawable.loading_error;

            // An empty address skips the host rewrite but still gets the same placeholder, error
            // drawable, disk caching, size override and optional circular crop.
            if (image.isEmpty()) {
                glideRequest = Glide.with(this);
                drawableTypeRequest = glideRequest.load(image);
                drawableTypeRequest.placeholder(loading);
                drawableTypeRequest.error(loading_error);
                if (isCircular) {
                    drawableTypeRequest.bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()));
                }
                drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                drawableTypeRequest.override(w, h);
                drawableTypeRequest.into(imageView);
            } else {
                // The same size-embedding host rewrite as the deprecated overload, done before
                // Glide sees the address.
                image = image.replace("http://graph.facebook.com/", "http://res.cloudinary.com/demo/image/facebook/w_" + w + ",h_" + h + "/");
                // The two branches differ only in the circle crop, which uses Glide's shared
                // bitmap pool. DiskCacheStrategy.ALL caches both the source and the resized
                // result.
                if (isCircular) {
                    glideRequest = Glide.with(this);
                    drawableTypeRequest = glideRequest.load(image);
                    drawableTypeRequest.placeholder(loading);
                    drawableTypeRequest.error(loading_error);
                    drawableTypeRequest.bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()));
                    drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                    drawableTypeRequest.override(w, h);
                    drawableTypeRequest.into(imageView);
                } else {
                    glideRequest = Glide.with(this);
                    drawableTypeRequest = glideRequest.load(image);
                    drawableTypeRequest.placeholder(loading);
                    drawableTypeRequest.error(loading_error);
                    drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                    drawableTypeRequest.override(w, h);
                    drawableTypeRequest.into(imageView);
                }
            }
        }
    }

    /**
     * Peticion de Sedes creado por GsonRequest
     *
     * @param bundle DATOS PASADOS AL ADAPTADOR, INCLUYE EL MODO
     */
    public void setSede(String id, @NonNull final Bundle bundle) {
        // On success the branch list is shown in a new dialog through onCreateDialogRes, with the
        // bundle handed to each adapter row.
        Responser<SedeModel[]> listener =
                new Responser<SedeModel[]>() {
                    @Override
                    public void onSuccess(SedeModel[] response) {
                        View viewById = onCreateDialogRes(R.layout.dialog_sedes);
                        ListView listView = (ListView) viewById.findViewById(R.id.list_view_sedes);
                        listView.setAdapter(new SedeAdapter(ActivityController.this, Arrays.asList(response), bundle));
                    }

                    @Override
                    public void onError(int code, String message, String error) {
                        Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");

                        // Error code 20 shows nothing. Every other code shows the server message
                        // in the default dialog, which only logs if that message is null or empty.
                        switch (code) {
                            default:
                                onCreateDialog(message);
                                break;

                            case 20:
                                break;
                        }
                    }
                };
        // The bundle must carry the "modo" string, which becomes the "tipo" query value. This
        // activity is also passed to the request.
        GsonRequest<SedeModel[]> gsonRequest = new GsonRequest<>(API.getRestaurantesSedes(id) + "?tipo=" + bundle.getString("modo"), SedeModel[].class, listener, this);
        mRequestQueue.addToRequestQueue(gsonRequest);
    }

    //MENSAJE POR DEFECTO
    public View onCreateDialogRes(@LayoutRes int layout) {
        // With a null root the layout's own root layout params are not applied. The btn_ok button
        // is optional in the inflated layout.
        View viewById = mLayoutInflater.inflate(layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(viewById);
        Button button = (Button) viewById.findViewById(R.id.btn_ok);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads onAlert at click time, so it closes whichever dialog is stored there
                    // then, which is normally this one.
                    onAlert.dismiss();
                }
            });
        }
        // Keeps one dialog on screen: any earlier dialog is dismissed before the field is
        // replaced.
        if (onAlert != null) {
            onAlert.dismiss();
        }
        onAlert = builder.create();
        onAlert.show();
        return viewById;
    }

    //MENSAJE POR DEFECTO
    public void onCreateDialog(String msg) {
        // Message only, with no title; it still needs a non-empty message to show anything.
        onCreateDialog(null, msg);
    }

    //MENSAJE POR DEFECTO
    public void onCreateDialog(@Nullable String title, @Nullable String msg) {
        // Passing no labels or listeners gives a single OK button that just closes the dialog.
        onCreateDialog(title, msg, null, null, null, null);
    }

    //MENSAJE COMPLETO
    public void onCreateDialog(@Nullable String title, @Nullable String msg, @Nullable String positive_label, @Nullable DialogInterface.OnClickListener positive, @Nullable String negative_label, @Nullable DialogInterface.OnClickListener negative) {
        // Leaves the neutral button out by passing null for its label and listener.
        onCreateDialog(title, msg, positive_label, positive, negative_label, negative, null, null);
    }

    //MENSAJE COMPLETO
    private void onCreateDialog(@Nullable String title, @Nullable String msg, @Nullable String positive_label, @Nullable DialogInterface.OnClickListener positive, @Nullable String negative_label, @Nullable DialogInterface.OnClickListener negative, @Nullable String neutral_label, @Nullable DialogInterface.OnClickListener neutral) {
        // At least one of title or message must be non-empty; otherwise nothing is shown and the
        // call is only logged.
        if ((title != null && !title.equals("")) || (msg != null && !msg.equals(""))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Used wherever a button has no listener of its own, so pressing it just closes the
            // dialog.
            DialogInterface.OnClickListener default_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

            if (title != null && !title.equals("")) {
                builder.setTitle(title);
            }
            if (msg != null && !msg.equals("")) {
                builder.setMessage(msg);
            }
            // Positive button rules: no label and no listener gives OK with dismiss; a label alone
            // uses the default dismiss listener; a listener alone is paired with the platform OK
            // text.
            if (positive_label != null || positive != null) {
                if (positive_label == null) {
                    builder.setPositiveButton(getString(android.R.string.ok), positive);
                } else {
                    if (positive == null) {
                        builder.setPositiveButton(positive_label, default_listener);
                    } else {
                        builder.setPositiveButton(positive_label, positive);
                    }
                }
            } else {
                builder.setPositiveButton(getString(android.R.string.ok), default_listener);
            }
            if (negative_label != null && negative != null) {
                builder.setNegativeButton(negative_label, negative);
            }
            if (negative == null) {
                builder.setNegativeButton(negative_label, default_listener);
            }
            // The neutral button appears only when a label is given; its listener may still be
            // null.
            if (neutral_label != null) {
                builder.setNeutralButton(neutral_label, neutral);
            }

            // The new dialog replaces the stored one, after the old one is dismissed.
            if (onAlert != null) {
                onAlert.dismiss();
            }
            onAlert = builder.create();
            onAlert.show();
        } else {
            Log.e(TAG, "onCreateDialog: No es posible crear un dialogo con los datos en nulo");
        }
    }

    /**
     * Message dialog with an optional bitmap as its icon and a single OK button. It cannot be
     * cancelled, so only the button closes it, and the message is always set even when empty.
     */
    protected void onCreateDialog(@Nullable String title, @NonNull String msg, @Nullable Bitmap image, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        builder.setPositiveButton(getString(android.R.string.ok), listener);
        if (image != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), image);
            builder.setIcon(drawable);
        }
        if (onAlert != null) {
            onAlert.dismiss();
        }
        onAlert = builder.create();
        onAlert.setCancelable(false);
        onAlert.show();
    }

    /**
     * The given text is the title, the body is the fixed not-logged-in message, and the login
     * button opens the login screen before closing.
     */
    public void onCreateDialogLogin(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message);
        builder.setMessage(R.string.log_in_not_started);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                startActivity(new Intent(ActivityController.this, LogInActivity.class));
                dialog.dismiss();
            }
        });
        if (onAlert != null) {
            onAlert.dismiss();
        }
        onAlert = builder.create();
        onAlert.show();
    }

    /**
     * Starts a scan limited to QR codes and saves no barcode image; the result comes back through
     * onActivityResult, which passes valid URLs to ParseUrl.
     */
    protected void onScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt(getString(R.string.qr_prompt));
        integrator.setBarcodeImageEnabled(false);
        integrator.initiateScan(java.util.Collections.singletonList(IntentIntegrator.QR_CODE));
    }

    /**
     * Clears the matching notification before showing the answer, so the same event is not left in
     * the status bar. It uses the non-cancelable image dialog with a fixed title.
     */
    private void onCreateDialogMesero(int id, String message, Bitmap image) {
        Log.d(TAG, "onCreateDialogMesero() called with: id = [" + id + "], message = [" + message + "], image = [" + image + "]");
        cancelNotification(id);
        onCreateDialog("Mesero", message, image, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
