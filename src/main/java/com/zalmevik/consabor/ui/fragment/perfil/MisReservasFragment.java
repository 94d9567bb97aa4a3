/*
 * Shows the user's reservation history as a paged list that loads more as it scrolls, and lets the
 * user cancel a pending or accepted reservation from a details dialog. Each onResume empties the
 * list, resets the page state and requests page 1 with 10 items per page. The paged request
 * reports the page total through onPages and the items through onSuccess. onSuccess appends the
 * items, attaches the scroll listener after the first page arrives, and switches the ViewSwitcher
 * between the list and an empty view. Null entries in the shared list stand for loading rows,
 * which the adapter draws with a progress view type.
 */
package com.zalmevik.consabor.ui.fragment.perfil;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonPageRequest;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.ProgressViewHolder;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.ui.widget.ImageCircle;
import com.zalmevik.consabor.utils.enumeracion.NotificationState;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.interfaces.ResponserPager;
import com.zalmevik.consabor.utils.model.ReservaModel;
import com.zalmevik.consabor.utils.model.RestauranteModel;
import com.zalmevik.consabor.utils.tools.EndlessRecyclerOnScrollListener;
import com.zalmevik.consabor.utils.tools.Logger;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MisReservasFragment extends FragmentController implements ResponserPager<ReservaModel[]> {

    private static final String TAG = MisReservasFragment.class.getName();
    /**
     * mPages is static, so it is shared by every instance of this fragment. The latest onPages
     * call wins.
     */
    private static int mPages = 0;
    /**
     * View type for reservation rows; getItemViewType returns 0 for null entries, which get the
     * progress layout instead.
     */
    private final int VIEW_ITEM = 1;
    /**
     * Loaded reservations in display order, plus null placeholders for loading rows. The adapter
     * reads this field directly, so every change must be followed by a notify call on mAdapter.
     */
    @NonNull
    private List<ReservaModel> mReservaList = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Built anew in each onResume, but attached to the RecyclerView only when the first page
     * arrives in onSuccess.
     */
    @Nullable
    private EndlessRecyclerOnScrollListener onScrollListener;
    /**
     * True from onResume until the first onSuccess, so the scroll listener is attached once per
     * resume.
     */
    private boolean isFirst = true;

    private RestaurantsAdapter mAdapter;
    private ViewSwitcher mViewSwitcher;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        // mSwipe, mActivity, mFormatDate and mFormatDateTime, used below, are inherited from
        // FragmentController and are not assigned in this class.
        super.onCreateView(rootView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.contenedor);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new RestaurantsAdapter();
        mViewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.view_switcher);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        mReservaList.clear();
        // The adapter reads mReservaList through the fragment on every call, so replacing the
        // reference here is picked up by the next notify.
        mReservaList = new ArrayList<>();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

        // The spinner stays on until onSuccess or onError turns it off.
        mSwipe.setRefreshing(true);
        // With mPages at 0, onLoadMore ignores every page until onPages reports the total for the
        // new request.
        mPages = 0;
        isFirst = true;
        // A new listener each time, so its page count starts over with the list.
        onScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int next_page) {
                // A page number above the reported total does nothing; with mPages = 3, pages 2
                // and 3 are requested and page 4 is not.
                if (next_page <= mPages) {
                    // a null entry shows the loading row at the end of the list
                    if (mReservaList.get(mReservaList.size() - 1) != null) {
                        mReservaList.add(null);
                        mAdapter.notifyDataSetChanged();
                    }
                    onLoadData(next_page);
                }
            }
        };

        // The first page is requested directly, because the scroll listener is not attached yet.
        onLoadData(1);
    }

    @Override
    public void onRefresh() {
        // A swipe only stops the spinner and does not reload; data is refetched only through
        // onResume.
        mSwipe.setRefreshing(false);
    }

    @Override
    public void onSuccess(ReservaModel[] response) {
        // The listener is attached only after data exists, so an empty list cannot trigger
        // load-more before page 1 is in.
        if (isFirst) {
            isFirst = false;
            recyclerView.setOnScrollListener(onScrollListener);
        }
        // drop the loading rows before appending the new page
        mReservaList.removeAll(Collections.singleton(null));

        // Items are appended in response order after the existing ones, so pages build up in the
        // order they arrive.
        Collections.addAll(mReservaList, response);
        
        // The list is empty only when page 1 returned no items and nothing was loaded earlier in
        // this resume.
        if (mReservaList.isEmpty()) {
            if (mViewSwitcher.getCurrentView().getId() == R.id.contenedor) {
                // The empty image and text are filled in only when the next child is the
                // swipe_refresh_layout view, just before it is shown.
                if (mViewSwitcher.getNextView().getId() == R.id.swipe_refresh_layout) {
                    View view = mViewSwitcher.getNextView();
                    ((ImageView) view.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_hay_reservas);
                    ((TextView) view.findViewById(R.id.empty_text)).setText("No tienes reservas");
                }
                mViewSwitcher.showNext();
                mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
            }
        } else {
            // With two children, showNext toggles, so this returns from the empty view to the list
            // once items exist.
            if (mViewSwitcher.getCurrentView().getId() != R.id.contenedor) {
                mViewSwitcher.showNext();
                mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
            }
        }

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        mSwipe.setRefreshing(false);
    }

    @Override
    public void onError(int code, String message, String error) {
        Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
        mSwipe.setRefreshing(false);
        // Code 20 is logged and turns off the spinner, but shows no dialog; any other code shows
        // the server message.
        if (code != 20)
            mActivity.onCreateDialog(message);
    }

    @Override
    public void onPages(int pages) {
        // Sets the limit that onLoadMore compares next_page against.
        mPages = pages;
    }

    private void onLoadData(int page) {
        // For page 2 this builds the historial URL followed by "?page=2&size=10"; the page size of
        // 10 is fixed here.
        String url = String.format(Locale.getDefault(), "%s?page=%d&size=%d", API.getReservasHistorial(), page, 10);
        GsonPageRequest<ReservaModel[]> pageRequest = new GsonPageRequest<>(url, ReservaModel[].class, this, getActivity());
        // Turned off so every page is fetched fresh and a reload after onResume does not reuse old
        // results.
        pageRequest.setShouldCache(false);
        mActivity.mRequestQueue.addToRequestQueue(pageRequest);
    }

    /**
     * Sends the reservation id as the single parameter "id"; the result is shown by marking the
     * matching row cancelled in place rather than reloading the list.
     */
    private void onCancelarReserva(int id){
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));

        Responser<Map> listener = new Responser<Map>() {
            @Override
            public void onSuccess(Map response) {

                // index is counted for null placeholders too, so it stays equal to the adapter
                // position passed to notifyItemChanged.
                int index=0;
                for (ReservaModel reserva:
                     mReservaList) {
                    if (reserva != null && reserva.getId()==id) {
                        // The state is stored as the enum ordinal, the same form onBindViewHolder
                        // decodes with NotificationState.values().
                        reserva.setEstado(NotificationState.CANCELADO.ordinal());
                        mAdapter.notifyItemChanged(index);
                    }
                    index++;
                }

                // Closes both the progress dialog opened by the cancel button and the details
                // alert it was opened from.
                mActivity.onProgress.dismiss();
                mActivity.onAlert.dismiss();


            }

            @Override
            public void onError(int code, String message, String error) {
                Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
                // On code 20 the same params are posted again with this same listener, so each
                // further code-20 reply resubmits again while the progress dialog stays open.
                if (code == 20) {
                    GsonRequest<Map> gsonRequest = new GsonRequest<>(1,
                            API.postReservasCancelar(),
                            Map.class, this, getActivity(), params);
                    gsonRequest.setShouldCache(false);
                    mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
                } else {
                    // For other codes the progress dialog closes and the message is shown, while
                    // the details alert stays open.
                    mActivity.onProgress.dismiss();
                    mActivity.onCreateDialog(message);
                }
            }
        };
        // params is captured by the listener above, so any resubmission carries the same id.
        GsonRequest<Map> gsonRequest = new GsonRequest<>(1,
                API.postReservasCancelar(),
                Map.class, listener, getActivity(), params);
        gsonRequest.setShouldCache(false);
        mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
    }

    /**
     * Binds mReservaList of the enclosing fragment, using a reservation card for non-null entries
     * and a progress row for null ones.
     */
    public class RestaurantsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            if (viewType == VIEW_ITEM) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View view = layoutInflater.inflate(R.layout.card_profile_reservas, parent, false);
                vh = new ViewHolder(view);
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.progress_load, parent, false);
                vh = new ProgressViewHolder(v);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) viewHolder;
                final ReservaModel reserva = mReservaList.get(position);

                // getEstado is read as an ordinal index into NotificationState; a value outside
                // the enum's range throws ArrayIndexOutOfBoundsException.
                final NotificationState estados = NotificationState.values()[(reserva.getEstado())];
                
                // Each of the four listed states sets the label, the strip colour and the logo
                // border colour together.
                switch (estados){
                    case ENVIADO:
                        holder.mEstado.setText(getString(R.string.reserva_label_pendiente));
                        holder.mLayoutEstado.setBackgroundColor(mActivity.getResources().getColor(R.color.colorSecondary));
                        holder.mRestauranteLogo.setBorderColorResource(R.color.colorSecondary);
                        break;
                    case ACEPTADO:
                        holder.mEstado.setText(getString(R.string.reserva_label_aceptada));
                        holder.mLayoutEstado.setBackgroundColor(mActivity.getResources().getColor(R.color.colorGreen));
                        holder.mRestauranteLogo.setBorderColorResource(R.color.colorGreen);
                        break;
                    case RECHAZADO:
                        holder.mEstado.setText(getString(R.string.reserva_label_rechazada));
                        holder.mLayoutEstado.setBackgroundColor(mActivity.getResources().getColor(R.color.colorRed));
                        holder.mRestauranteLogo.setBorderColorResource(R.color.colorRed);
                        break;
                    case CANCELADO:
                        holder.mEstado.setText(getString(R.string.reserva_label_cancelada));
                        holder.mLayoutEstado.setBackgroundColor(mActivity.getResources().getColor(R.color.colorYellow));
                        holder.mRestauranteLogo.setBorderColorResource(R.color.colorYellow);
                        break;
                }

                // Tapping the logo opens RestauranteActivity with the restaurant's id in the
                // "restaurante_id" extra.
                holder.mRestauranteLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {
                        Intent intent = new Intent(v.getContext(), RestauranteActivity.class);
                        Gson gson = new Gson();
                        RestauranteModel restaurante = reserva.getRestaurante();
                        intent.putExtra("restaurante_id", restaurante.getId());
                        v.getContext().startActivity(intent);
                    }
                });

                //carga las datos
                holder.mRespuesta.setText(reserva.getRespuesta());
                holder.mObservacion.setText(reserva.getObservacion());
                // getFecha is passed to java.sql.Date as milliseconds since the epoch and shown as
                // a date only; the dialog below shows the same value as date and time.
                holder.mFecha.setText(mFormatDate.format(new Date(reserva.getFecha())));
                holder.mCupo.setText(String.format(getString(R.string.reserva_cupo), reserva.getCupo()));
                holder.mAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog view comes from the activity; its OK button and a successful
                        // cancel both close it through mActivity.onAlert.
                        View detailsView = mActivity.onCreateDialogRes(R.layout.dialog_reserva_detalle);

                        Button ok = (Button) detailsView.findViewById(R.id.action_ok);
                        Button cancelar = (Button) detailsView.findViewById(R.id.action_cancelar_reseva);
                        TextView mNombreCompleto = (TextView) detailsView.findViewById(R.id.nombre);
                        TextView mTelefono = (TextView) detailsView.findViewById(R.id.telefono);
                        TextView mRestaurante = (TextView) detailsView.findViewById(R.id.restaurante);
                        TextView mCupo = (TextView) detailsView.findViewById(R.id.cupo);
                        TextView mFechaCreacion = (TextView) detailsView.findViewById(R.id.fecha_creacion);
                        TextView mFechaReserva = (TextView) detailsView.findViewById(R.id.fecha_reserva);
                        TextView mEstado = (TextView) detailsView.findViewById(R.id.estado);
                        TextView mObservacion = (TextView) detailsView.findViewById(R.id.observacion);
                        TextView mRespuesta = (TextView) detailsView.findViewById(R.id.respuesta);

                        mNombreCompleto.setText(reserva.getContacto());
                        mTelefono.setText(reserva.getTelefono());
                        mRestaurante.setText(reserva.getRestaurante().getRestaurante());
                        mCupo.setText(String.format(getString(R.string.reserva_cupo), reserva.getCupo()));
                        mFechaReserva.setText(mFormatDateTime.format(new Date(reserva.getFecha())));
                        mFechaCreacion.setText(mFormatDateTime.format(new Date(reserva.getFechaCreacion())));

                        switch (estados){
                            case ENVIADO:
                                mEstado.setText(getString(R.string.reserva_label_pendiente));
                                break;
                            case ACEPTADO:
                                mEstado.setText(getString(R.string.reserva_label_aceptada));
                                break;
                            case RECHAZADO:
                                mEstado.setText(getString(R.string.reserva_label_rechazada));
                                break;
                            case CANCELADO:
                                mEstado.setText(getString(R.string.reserva_label_cancelada));
                                break;
                        }

                        // && binds tighter than ||, so cancel is shown only for ENVIADO or
                        // ACEPTADO that is not expired; for example, ACEPTADO but vencida hides
                        // it, and RECHAZADO hides it in any case.
                        if (estados!=NotificationState.ENVIADO && estados!=NotificationState.ACEPTADO || reserva.isVencida()){
                            cancelar.setVisibility(View.GONE);
                        }else{
                            cancelar.setVisibility(View.VISIBLE);
                            cancelar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The progress dialog shown here is dismissed by the cancel
                                    // request's onSuccess, together with the details alert, or by
                                    // its onError for any code other than 20.
                                    mActivity.onProgress.show();
                                    // reserva is the final item captured at bind time, so the id
                                    // sent matches the row whose dialog is open.
                                    onCancelarReserva(reserva.getId());
                                }
                            });
                        }

                        mObservacion.setText(reserva.getObservacion());
                        mRespuesta.setText(reserva.getRespuesta());

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mActivity.onAlert.dismiss();
                            }
                        });
                    }
                });
            } else {
                ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemViewType(int position) {
            int VIEW_PROG = 0;
            // A null placeholder at position p gives view type 0, which makes onCreateViewHolder
            // inflate progress_load.
            return mReservaList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        @Override
        public int getItemCount() {
            // The count includes null placeholders, so a loading row takes its own position at the
            // end of the list.
            return mReservaList.size();
        }

        /**
         * Holds the card's views, looked up once per inflated card and reused when the
         * RecyclerView rebinds it to another reservation.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageCircle mRestauranteLogo;
            RelativeLayout mLayoutEstado;
            Button mAction;
            TextView mObservacion;
            TextView mRespuesta;
            TextView mEstado;
            TextView mFecha;
            TextView mCupo;

            public ViewHolder(@NonNull View v) {
                super(v);

                mRestauranteLogo = (ImageCircle) v.findViewById(R.id.card_reserva_restaurante_logo);
                mLayoutEstado = (RelativeLayout) v.findViewById(R.id.layout_estado);
                mAction = (Button) v.findViewById(R.id.card_action);
                mObservacion = (TextView) v.findViewById(R.id.card_reserva_observacion);
                mRespuesta = (TextView) v.findViewById(R.id.card_reserva_respuesta);
                mEstado = (TextView) v.findViewById(R.id.card_reserva_estado);
                mFecha = (TextView) v.findViewById(R.id.card_reserva_fecha);
                mCupo = (TextView) v.findViewById(R.id.card_reserva_cupo);

            }
        }
    }

}
