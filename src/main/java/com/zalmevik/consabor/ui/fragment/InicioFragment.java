/*
 * Home screen with six service tiles; it sizes their images to the screen width and routes each
 * tap through onClick. Before opening the delivery, in-house or hotel flow, onClick compares the
 * tile with the type of the order held by PedidoHelper. A different active type sends the user
 * through deleteCar, which marks that order ELIMINADO and replays the same tap. The takeout,
 * reservation and coupon tiles only show an unavailable message. The hotel tile reads the stored
 * hotel session: an expired code goes back to CodeActivity, and otherwise a summary dialog leads
 * on to HotelMainActivity.
 */
package com.zalmevik.consabor.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.TipoPedido;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.ui.activity.MainActivity;
import com.zalmevik.consabor.ui.activity.SubMainActivity;
import com.zalmevik.consabor.ui.activity.hotel.CodeActivity;
import com.zalmevik.consabor.ui.activity.hotel.HotelMainActivity;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.utils.enumeracion.Modo;
import com.zalmevik.consabor.utils.tools.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InicioFragment extends FragmentController implements View.OnClickListener {

    /**
     * Set in onAttach and used for session data, dialogs, the snackbar root and the badge.
     */
    private MainActivity mActivity;

    public InicioFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means MainActivity is the only host this fragment can attach to; any other
        // activity throws ClassCastException here.
        mActivity = (MainActivity) activity;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inicio, container, false);
        super.onCreateView(view);

        view.findViewById(R.id.inicio_domicilio).setOnClickListener(this);
        view.findViewById(R.id.inicio_takeout).setOnClickListener(this);
        view.findViewById(R.id.inicio_pedido).setOnClickListener(this);
        view.findViewById(R.id.inicio_cupon).setOnClickListener(this);
        view.findViewById(R.id.inicio_reserva).setOnClickListener(this);
        view.findViewById(R.id.inicio_hotel).setOnClickListener(this);

        // 24dp of horizontal padding, converted to pixels, is taken off the screen width before
        // the tile height is derived; at density 2.0 that is 48 px.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        int width = getResources().getDisplayMetrics().widthPixels - padding;
        int hhh = Constant.getHeight(width, 18, 5);

        ImageView domicilio = (ImageView) view.findViewById(R.id.domicilio);
        ImageView takeout = (ImageView) view.findViewById(R.id.takeout);
        ImageView pedido = (ImageView) view.findViewById(R.id.pedido);
        ImageView cupon = (ImageView) view.findViewById(R.id.cupon);
        ImageView reserva = (ImageView) view.findViewById(R.id.reserva);
        ImageView hotel = (ImageView) view.findViewById(R.id.hotel);

        Glide.with(this).load(R.drawable.inicio_domicilio).into(domicilio);
        Glide.with(this).load(R.drawable.inicio_takeup_next).into(takeout);
        Glide.with(this).load(R.drawable.inicio_pedido).into(pedido);
        Glide.with(this).load(R.drawable.inicio_reserva_next).into(reserva);
        Glide.with(this).load(R.drawable.inicio_cupon_next).into(cupon);
        Glide.with(this).load(R.drawable.inicio_hotel).into(hotel);

        ViewGroup.LayoutParams paramsDomicilio = domicilio.getLayoutParams();
        ViewGroup.LayoutParams paramsTakeup = takeout.getLayoutParams();
        ViewGroup.LayoutParams paramsPedido = pedido.getLayoutParams();
        ViewGroup.LayoutParams paramsCupon = cupon.getLayoutParams();
        ViewGroup.LayoutParams paramsReserva = reserva.getLayoutParams();
        ViewGroup.LayoutParams paramsHotel = hotel.getLayoutParams();

        // All six tiles share one height; the setLayoutParams calls below apply the changed params
        // to each view.
        paramsPedido.height = hhh;
        paramsDomicilio.height = hhh;
        paramsTakeup.height = hhh;
        paramsCupon.height = hhh;
        paramsReserva.height = hhh;
        paramsHotel.height = hhh;

        pedido.setLayoutParams(paramsPedido);
        domicilio.setLayoutParams(paramsDomicilio);
        takeout.setLayoutParams(paramsTakeup);
        cupon.setLayoutParams(paramsCupon);
        reserva.setLayoutParams(paramsReserva);
        hotel.setLayoutParams(paramsHotel);

        return view;
    }

    @Override
    public void onClick(@NonNull View view) {
        // The order type decides which tiles may proceed. UNKNOWN lets any tile through; otherwise
        // only the tile of the same type goes ahead, and the others go to deleteCar.
        PedidoHelper helper = PedidoHelper.getInstance(true);
        TipoPedido tipo = helper.getTipo();
        switch (view.getId()) {
            case R.id.inicio_domicilio:
                if (tipo.equals(TipoPedido.UNKNOWN) || tipo.equals(TipoPedido.DOMICILIO)) {

                    PlaceFragment fragment = new PlaceFragment();
                    // This fragment's arguments are forwarded unchanged when present.
                    if (getArguments() != null) {
                        fragment.setArguments(getArguments());
                    }
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, fragment)
                            .commit();
                    // mTitle is a static field on MainActivity, updated here after the fragment
                    // swap is committed.
                    MainActivity.mTitle.setText(R.string.modo_domicilio);
                } else {
                    deleteCar(helper, view);
                }
                break;
            case R.id.inicio_takeout:

                Snackbar.make(mActivity.findViewById(R.id.root), "Funci\u00f3n \"Pedir y recoger\" no disponible", Snackbar.LENGTH_LONG).show();
                break;
            case R.id.inicio_pedido:
                if (tipo.equals(TipoPedido.UNKNOWN) || tipo.equals(TipoPedido.INTERNO)) {
                    Intent intent = new Intent(getActivity(), SubMainActivity.class);
                    if (getArguments() != null) {
                        intent.putExtras(getArguments());
                    }
                    // Put after putExtras, so a modo key coming from the arguments is overwritten
                    // with INTERNO.
                    intent.putExtra("modo", Modo.INTERNO.getName());
                    startActivity(intent);
                } else {
                    deleteCar(helper, view);
                }
                break;
            case R.id.inicio_reserva:

                Snackbar.make(mActivity.findViewById(R.id.root), "Funci\u00f3n \"Hacer reservas\" no disponible", Snackbar.LENGTH_LONG).show();
                break;
            case R.id.inicio_cupon:

                Snackbar.make(mActivity.findViewById(R.id.root), "Funci\u00f3n \"Comprar cupones\" no disponible", Snackbar.LENGTH_LONG).show();
                break;
            case R.id.inicio_hotel:
                if (tipo.equals(TipoPedido.UNKNOWN) || tipo.equals(TipoPedido.HOTEL)) {
                    // The login dialog opens only for a non-null, empty token; a null token goes
                    // on to the hotel checks. The break leaves the whole switch.
                    if (mActivity.mSession.getToken() != null && mActivity.mSession.getToken().isEmpty()) {
                        mActivity.onCreateDialogLogin("Servicio de hotel");
                        break;
                    }

                    final String codigo = mActivity.mSession.getString("hotel_codigo");
                    // expira is compared with System.currentTimeMillis(), so it is read as epoch
                    // milliseconds.
                    long expira = mActivity.mSession.getLong();
                    final String hotel_id = mActivity.mSession.getString("hotel_restaurante_id");

                    // An expired code clears the hotel session and opens CodeActivity; the return
                    // skips the dialog.
                    if (System.currentTimeMillis() > expira) {
                        //codigo expirado
                        mActivity.mSession.onLogOutHotel();
                        Intent intent = new Intent(getActivity(), CodeActivity.class);
                        startActivity(intent);
                        return;
                    }

                    Date date = new Date();
                    date.setTime(expira);
                    View res = mActivity.onCreateDialogRes(R.layout.dialog_hotel);
                    ImageView portada = (ImageView) res.findViewById(R.id.portada);
                    TextView nombre = (TextView) res.findViewById(R.id.nombre);
                    TextView cedula = (TextView) res.findViewById(R.id.cedula);
                    TextView habitacion = (TextView) res.findViewById(R.id.habitacion);
                    TextView fecha = (TextView) res.findViewById(R.id.fecha);
                    Button close = (Button) res.findViewById(R.id.close);
                    Button next = (Button) res.findViewById(R.id.next);

                    // Same width logic as the tiles but with 16dp padding; the cover height is
                    // half of what Constant.getHeight returns for that width with 36 and 19.
                    int padding = (int) (16 * getResources().getDisplayMetrics().density);
                    int width = getResources().getDisplayMetrics().widthPixels - padding;
                    ViewGroup.LayoutParams paramsImage = portada.getLayoutParams();
                    paramsImage.height = Constant.getHeight(width, 36, 19) / 2;
                    portada.setLayoutParams(paramsImage);

                    // Only the url_portada column of the hotel's restaurant row is fetched; with
                    // no row, the cover image is not set.
                    Cursor cursor = DataRestaurante.findById(getContext(), hotel_id, new String[]{"url_portada"});
                    try {
                        if (cursor.moveToFirst()) {
                            String url = cursor.getString(0);
                            setImageUrl(portada, url, false);
                        }
                    } finally {
                        cursor.close();
                    }
                    // Uses a 12-hour clock with an AM/PM marker, and month abbreviations from the
                    // device locale.
                    SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy - hh:mm a", Locale.getDefault());
                    nombre.setText(mActivity.mSession.getString("hotel_nombre"));
                    habitacion.setText(String.valueOf(mActivity.mSession.getInt()));
                    cedula.setText(String.valueOf(mActivity.mSession.getString("hotel_cedula")));
                    fecha.setText(df.format(date));
                    // Closing here logs out of the hotel session and opens CodeActivity, the same
                    // steps an expired code takes.
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mActivity.mSession.onLogOutHotel();
                            Intent intent = new Intent(getActivity(), CodeActivity.class);
                            startActivity(intent);
                        }
                    });
                    // codigo and hotel_id are final locals read before the dialog opened, so the
                    // activity gets those captured values.
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), HotelMainActivity.class);
                            intent.putExtra("modo", Modo.HOTEL.getName());
                            intent.putExtra("hotel_codigo", codigo);
                            intent.putExtra("hotel_restaurante_id", hotel_id);
                            startActivity(intent);
                        }
                    });
                } else {
                    deleteCar(helper, view);
                }
                break;
        }
    }

    /**
     * Asks before discarding the active order, naming its restaurant. On Continuar it marks the
     * order ELIMINADO, replays onClick with the same tile view so the tapped action is attempted
     * again, and then refreshes the badge. Cancelar gets a null listener.
     */
    private void deleteCar(@NonNull final PedidoHelper helper, final View view) {
        String title = "Advertencia!";
        String msg = "Tienes un pedido activo en \"" + helper.getRestauranteName() + "\". \nAl continuar se borrar\u00e1 este pedido.";
        String p_label = "Continuar";
        String n_label = "Cancelar";
        mActivity.onCreateDialog(title, msg, p_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                helper.setEstado(EstadoPedido.ELIMINADO);
                InicioFragment.this.onClick(view);
                mActivity.updateBadge();
            }
        }, n_label, null);
    }


    @Override
    public void onRefresh() {

    }
}
