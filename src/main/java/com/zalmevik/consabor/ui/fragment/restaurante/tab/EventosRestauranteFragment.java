/*
 * Fetches the first page of ten events for one restaurant and shows them as fixed-height cards,
 * each of which opens a dialog with the event's details. onResume puts a null placeholder in the
 * shared list, which the adapter renders as a progress row, then onLoadData queues a
 * GsonPageRequest whose results come back to onSuccess or onError. onSuccess drops the
 * placeholder, appends the events and flips the ViewSwitcher back to the list if the other view is
 * showing. Pull-to-refresh only stops the spinner, and page counts reported through onPages are
 * ignored.
 */
package com.zalmevik.consabor.ui.fragment.restaurante.tab;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonPageRequest;
import com.zalmevik.consabor.ui.ProgressViewHolder;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.utils.interfaces.ResponserPager;
import com.zalmevik.consabor.utils.model.EventosModel;
import com.zalmevik.consabor.utils.tools.Constant;
import com.zalmevik.consabor.utils.tools.Logger;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Shows the first page of events of one restaurant. The lint check is suppressed because the
 * restaurant arrives through the constructor, which also puts it in the arguments for a rebuilt
 * fragment; every request reads its id.
 */
@SuppressLint("ValidFragment")
public class EventosRestauranteFragment extends FragmentController implements ResponserPager<EventosModel[]> {

    /**
     * Tag passed to Logger.e when a request fails.
     */
    private static final String TAG = EventosRestauranteFragment.class.getName();
    private ViewSwitcher mViewSwitcher;

    /**
     * Shared by the callbacks and the adapter; a null entry marks the loading placeholder.
     */
    @NonNull
    private List<EventosModel> mEventosList = new ArrayList<>();
    private CategoriesAdapter mAdapter;

    private ModelRestaurante mRestaurante;

    /**
     * View en lista
     */
    private final int VIEW_ITEM = 1;

    public EventosRestauranteFragment() {
    }

    public EventosRestauranteFragment(final ModelRestaurante restaurante) {
        this.mRestaurante = restaurante;
        // Also kept in the arguments, which a fragment rebuilt after a rotation gets back.
        Bundle arguments = new Bundle();
        arguments.putSerializable("restaurante", restaurante);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mRestaurante is null after the system rebuilds the fragment through the no-argument
        // constructor, so it is restored from the arguments before any URL needs its id.
        if (mRestaurante == null) mRestaurante = (ModelRestaurante) getArguments().getSerializable("restaurante");
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        super.onCreateView(view);

        RecyclerView recyclerView = view.findViewById(R.id.contenedor);
        mViewSwitcher = view.findViewById(R.id.view_switcher);

        mAdapter = new CategoriesAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        // Adds 72 dp of bottom padding using the system display density; at density 3.0 that is
        // 216 px.
        recyclerView.setPadding(0, 0, 0, (int) (72 *
                Resources.getSystem().getDisplayMetrics().density));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when the list is empty. The null placeholder is added and shown before the
        // request, so a progress row appears at once.
        if (mEventosList.isEmpty()) {
            mEventosList.add(null);
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            onLoadData();
        }
    }

    @Override
    public void onSuccess(EventosModel[] response) {
        // Quita el elemento de carga (null) antes de agregar los eventos
        mEventosList.removeAll(Collections.singleton(null));

        // An empty array leaves the list empty: the list view stays up with no rows, since nothing
        // here switches to the empty view.
        Collections.addAll(mEventosList, response);
        if (mAdapter != null) mAdapter.notifyDataSetChanged();

        {
            // VERIFICA que se esta mostrando el ViewSwitcher y no el empty
            if (mViewSwitcher.getCurrentView().getId() != R.id.contenedor) {
                // The switcher holds two children, so showNext returns to the list, which slides
                // in from the left.
                mViewSwitcher.showNext();
                mViewSwitcher.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
            }
        }

    }

    @Override
    public void onError(int code, String mensaje, String error) {
        Logger.e(TAG, "onError(): \n" +
                "code = [" + code + "], \n" +
                "message = [" + mensaje + "], \n" +
                "error = [" + error + "]");

        // Code 20 shows the error text in a toast and sends the same page-one request as
        // onLoadData. The placeholder stays, so the progress row keeps showing until an answer
        // arrives.
        if (code == 20) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            final String URL = String.format("%s?id=%s&page=%s&size=%s",
                    API.getRestaurantesEventos(), mRestaurante.getId(), "1", "10");

            GsonPageRequest gsonRequest = new GsonPageRequest<>(URL, EventosModel[].class, this, getActivity());
            mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
        } else {
            // Other codes only open a dialog. The null placeholder remains in the list, so the
            // progress row stays visible and onResume will not load again because the list is not
            // empty.
            mActivity.onCreateDialog(mensaje);
        }
    }

    @Override
    public void onPages(int pages) {
    }

    /**
     * Carga la primera pagina de eventos del restaurante
     */
    private void onLoadData() {

        // For restaurant id 7 this gives the events base URL followed by ?id=7&page=1&size=10.
        final String URL = String.format("%s?id=%s&page=%s&size=%s",
                API.getRestaurantesEventos(), mRestaurante.getId(), "1", "10");

        GsonPageRequest gsonRequest = new GsonPageRequest<>(URL, EventosModel[].class, this, getActivity());
        mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
    }

    @Override
    public void onRefresh() {
        // Stops the spinner at once without reloading, so a pull does not refresh the events.
        mSwipe.setRefreshing(false);
    }

    private class CategoriesAdapter extends RecyclerView.Adapter {


        final int HEIGHT_PHOTO;
        final int HEIGHT_CARD;

        CategoriesAdapter() {
            // GET padding en pixels (16 dp)
            int padding = (int) (16 * getResources().getDisplayMetrics().density);

            // Screen width minus 16 dp is passed to Constant.getHeight with 12 and 5, the same as
            // for coupon cards.
            HEIGHT_PHOTO = Constant.getHeight((getResources()
                    .getDisplayMetrics().widthPixels - padding), 12, 5);

            // Card height is 48 dp above the photo height; at density 2.0 that adds 96 px.
            HEIGHT_CARD = (int) (48 * getResources().getDisplayMetrics().density) + HEIGHT_PHOTO;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // VIEW_ITEM matches the type getItemViewType returns for a real event; anything else
            // is the progress row.
            if (viewType == VIEW_ITEM) {
                holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_eventos, parent, false));
            } else {
                holder = new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_load, parent, false));
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries, which are only the loading placeholder, map to type 0.
            return mEventosList.get(position) != null ? VIEW_ITEM : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ViewHolder) {

                final EventosModel evento = mEventosList.get(position);

                final ViewHolder holder = (ViewHolder) viewHolder;
                holder.onBind(evento);
            } else {
                ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
            }
        }


        @Override
        public int getItemCount() {
            return mEventosList.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            ImageView image;
            Button action;


            public ViewHolder(@NonNull View view) {
                super(view);
                title = view.findViewById(R.id.card_titulo);
                image = view.findViewById(R.id.card_imagen);
                action = view.findViewById(R.id.card_action);

                {
                    // Fixed photo and card heights keep every event card the same size whatever
                    // image loads.
                    ViewGroup.LayoutParams params = image.getLayoutParams();
                    params.height = HEIGHT_PHOTO;
                    image.setLayoutParams(params);

                    params = view.getLayoutParams();
                    params.height = HEIGHT_CARD;
                    view.setLayoutParams(params);
                }
            }

            public void onBind(@NonNull final EventosModel evento) {
                title.setText(evento.getNombre());
                setImageUrl(image, evento.getImage(), false);

                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity inflates dialog_evento and returns its view, which the
                        // following lines fill with the event's fields.
                        final View view = mActivity.onCreateDialogRes(R.layout.dialog_evento);

                        ImageView imagen = view.findViewById(R.id.dialog_foto);
                        setImageUrl(imagen, evento.getImage(), false);

                        TextView titulo = view.findViewById(R.id.dialog_titulo);
                        titulo.setText(evento.getNombre());

                        TextView descripcion = view.findViewById(R.id.dialog_descripcion);
                        // The description is treated as HTML, so its tags become styled text
                        // instead of showing literally.
                        descripcion.setText(Html.fromHtml(evento.getDescripcion()));

                        TextView lugar = view.findViewById(R.id.dialog_lugar);
                        lugar.setText(evento.getLugar());

                        // getFecha is taken as epoch milliseconds. The time is shown with the base
                        // controller's mFormatTime, and the date with the format_date_simple
                        // pattern in the device's default locale.
                        Date date = new Date(evento.getFecha());

                        TextView hora = view.findViewById(R.id.dialog_hora);
                        TextView fecha = view.findViewById(R.id.dialog_fecha);

                        hora.setText(mFormatTime.format(date));
                        fecha.setText(new SimpleDateFormat(getString(R.string.format_date_simple), Locale.getDefault()).format(date));

                    }
                });
            }
        }

    }
}
