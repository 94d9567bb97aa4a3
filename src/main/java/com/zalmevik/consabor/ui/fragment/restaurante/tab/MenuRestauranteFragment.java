/*
 * Shows one restaurant's menu as an expandable list, with categories as parent rows and dishes as
 * child rows. The list can come from the local database when there is no connection, or from the
 * server when there is. onCreateView reads the arguments and builds the adapter over mMenu, then
 * calls checkNetwork. That call either fills mMenu from the database or requests the categories.
 * Dishes are then requested per category when its row is bound, and mRequested keeps that to one
 * request at a time. When a category id is passed in, a progress dialog stays up until
 * moveToPosition expands that category and clicks the given dish's photo. Each dish card adjusts a
 * quantity between 1 and 9, toggles favourite, shares, opens a detail dialog, and adds the dish to
 * an order through PedidoHelper.
 */
package com.zalmevik.consabor.ui.fragment.restaurante.tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.EstadoPedido;
import com.zalmevik.consabor.database.PedidoHelper;
import com.zalmevik.consabor.database.TipoPedido;
import com.zalmevik.consabor.database.data.DataMenu;
import com.zalmevik.consabor.database.data.DataPlato;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.database.model.ModelMenu;
import com.zalmevik.consabor.database.model.ModelPlato;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.activity.CarritoActivity;
import com.zalmevik.consabor.ui.activity.PlatoActivity;
import com.zalmevik.consabor.ui.activity.RestauranteActivity;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.utils.interfaces.PedidoListener;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.tools.Constant;
import com.zalmevik.consabor.utils.tools.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Registers itself as the adapter's expand/collapse listener, but both callbacks below are empty,
 * so expanding only changes the list rows and the arrow icon.
 */
public class MenuRestauranteFragment extends FragmentController
        implements ExpandableRecyclerAdapter.ExpandCollapseListener  {

    private static final String TAG = MenuRestauranteFragment.class.getCanonicalName();
    /**
     * Same object as this; it is the listener passed to setExpandCollapseListener in onCreateView.
     */
    private final MenuRestauranteFragment mFragment = this;

    /**
     * Host activity cast in onAttach, so any host that is not an ActivityController throws
     * ClassCastException there. It supplies onProgress, mRequestQueue, onCreateDialog and
     * updateBadge.
     */
    private ActivityController mActivity;


    /**
     * Set from the required "restaurante_id" argument; used in API paths, as the owner of stored
     * categories, and as an extra for PlatoActivity.
     */
    @Nullable
    private String mRestauranteId;

    private ExpandableAdapter mExpandableAdapter;
    private RecyclerView mRecyclerView;

    @NonNull
    private List<ModelMenu> mMenu = new ArrayList<>();

    /**
     * Pixel sizes computed in onAttach and read by every dish view holder constructor, so they
     * must be set before the first child row is created.
     */
    private int HEIGHT_PHOTO, HEIGHT_CARD;
    /**
     * True only while a jump to a requested category is pending; set in onCreateView and cleared
     * by moveToPosition, which also dismisses the progress dialog.
     */
    private boolean _Loading = false;

    /**
     * Defaults to an empty bundle but is replaced by the fragment arguments; it is forwarded whole
     * to PlatoActivity and to PedidoHelper.createOrder.
     */
    private Bundle mBundle = new Bundle();
    /**
     * Requested category id, or -1 when none. It arrives as a String and is parsed, so "12"
     * becomes 12.
     */
    private int _CategoriaID = -1;
    /**
     * Requested dish id, or -1; read with getInt, the same int type that PlatoActivity intents put
     * under "plato_id".
     */
    private int _PlatoID = -1;
    // Categories whose dishes were asked for: each is asked once per view (again only after an error).
    private final Set<Integer> mRequested = new HashSet<>();

    /**
     * Shared order helper used for creating orders, adding dishes, counting cart items and reading
     * the active restaurant name.
     */
    private PedidoHelper helper = PedidoHelper.getInstance(false);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActivityController) activity;

        // Converts a 16dp margin to pixels and subtracts it from the screen width. At density 2.0
        // on a 1080px screen, the margin is 32 and the width is 1048.
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        int width = getResources().getDisplayMetrics().widthPixels - margin;
        HEIGHT_PHOTO = Constant.getHeight(width, 12, 5);
        // Card height is 48dp of fixed content above or below the photo plus the photo height. At
        // density 2.0 that is 96px plus HEIGHT_PHOTO.
        HEIGHT_CARD = (int) (48 * getResources().getDisplayMetrics().density) + HEIGHT_PHOTO;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        // Hands the inflated view to the base controller before any field of this fragment uses
        // it.
        super.onCreateView(view);

        if (getArguments() != null)
            mBundle = getArguments();


        // The restaurant id is mandatory; a missing key stops the view from being built at all.
        if (!mBundle.containsKey("restaurante_id"))
            throw new NullPointerException("restaurante_id is NULL");

        mRestauranteId = mBundle.getString("restaurante_id");

        if (mBundle.containsKey("categoria_id")) {

            String categoriaID = mBundle.getString("categoria_id");
            // Integer.parseInt throws NumberFormatException for a non-numeric value, so a
            // malformed category argument fails view creation.
            if (categoriaID != null)
                _CategoriaID = Integer.parseInt(categoriaID);

        }

        if (mBundle.containsKey("plato_id")) {
           _PlatoID = mBundle.getInt("plato_id");
        }

        // A deep-link category marks the load as pending. moveToPosition later dismisses the
        // progress shown here.
        if (_CategoriaID != -1) {

            mActivity.onProgress.show();
            _Loading = true;
        }

        mRecyclerView = view.findViewById(R.id.contenedor);

        // The view can be rebuilt while the fragment object survives, so the list and the set of
        // requested categories are reset before a new adapter is built over them.
        mMenu.clear();
        mRequested.clear();
        mExpandableAdapter = new ExpandableAdapter();
        mExpandableAdapter.setExpandCollapseListener(mFragment);

        mRecyclerView.setAdapter(mExpandableAdapter);
        // The layout manager is set after the adapter; both must be in place before checkNetwork
        // starts inserting rows.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // Adds 72dp of bottom padding using the system display density, for example 144px at
        // density 2.0.
        int size = (int) (72 * Resources.getSystem().getDisplayMetrics().density);
        mRecyclerView.setPadding(0, 0, 0, size);

        // Only the offline branch reads data that can throw JSONException; the exception is
        // printed and the empty list is still returned as the view.
        try {
            checkNetwork();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }
    /*
    * Sin conexion busca en la base de datos el menu del restaurante,
    * con conexion lo consulta al servidor
    * */
    private void checkNetwork() throws JSONException {
        // Offline path: reads each stored category id of this restaurant from column 0, loads the
        // category, then attaches each stored dish of it. Each category is appended at index
        // count, and that index matches mMenu because the list was just cleared.
        if (!Constant.isConnected()) {

            Cursor restaurantes = DataMenu.findAllId(getContext(), mRestauranteId);

            mMenu.clear();

            try {
                int count = 0;
                while (restaurantes.moveToNext()) {
                    int menuId = restaurantes.getInt(0);

                    ModelMenu menu = DataMenu.findById(getContext(), menuId);

                    // Dishes are looked up by the category id, so only dishes stored under this
                    // category are attached.
                    Cursor rPlatos = DataPlato.findByCategoriaId(getContext(), menuId);

                    try {
                        while (rPlatos.moveToNext()) {
                            int platoId = rPlatos.getInt(0);

                            ModelPlato plato = DataPlato.findById(getContext(), platoId);

                            if (menu != null && plato != null)
                                menu.setPlato(plato);

                        }
                    } finally {
                        // Each inner cursor is closed even when a lookup throws, before the next
                        // category is read.
                        rPlatos.close();
                    }

                    mMenu.add(count, menu);
                    // Notifies one parent row per category so the adapter's flat positions stay in
                    // step with mMenu.
                    mExpandableAdapter.notifyParentInserted(count);

                    count++;

                }
            } finally {
                restaurantes.close();
            }
            // With local data the dishes are already attached, so a pending jump can run as soon
            // as the loop ends.
            if (_Loading) moveToPosition();
        } else {
            onRefreshMenu();
        }
    }

    /*Consulta el menu del restaurante*/
    private void onRefreshMenu() {

        // Server path: categories are appended after whatever mMenu already holds. Each one is
        // tagged with the restaurant id and notified by index, and then the whole list is saved
        // with DataMenu.insertAll.
        Responser<ModelMenu[]> responser  = new Responser<ModelMenu[]>() {

            @Override
            public void onSuccess(ModelMenu[] response) {
                List<ModelMenu> menu = new ArrayList<>();

                Collections.addAll(menu, response);
                // categorias del restaurante
                int count = mMenu.size();
                for (ModelMenu categoria : menu) {
                    // The response does not carry the owner, so it is set here before the category
                    // is stored locally.
                    categoria.setRestauranteId(mRestauranteId);
                    mMenu.add(count, categoria);
                    mExpandableAdapter.notifyParentInserted(count);

                    // The requested category gets its dishes fetched at once rather than waiting
                    // for its row to be bound. mRequested stops the later bind from sending a
                    // second request.
                    if (categoria.getId() == _CategoriaID && _Loading) {
                        onRefreshPlatos(categoria);
                    }

                    count++;
                }

                DataMenu.insertAll(getContext(), mMenu);
            }

            @Override
            public void onError(int code, String message, String error) {
                // A failed category request leaves the list unchanged.
                Log.d(TAG, "onError() called with: code = [" + code + "], message = [" + message + "], error = [" + error + "]");
                // Ends a pending jump so the progress dialog is dismissed even though no category
                // was loaded.
                if (_Loading) moveToPosition();
            }
        };

        GsonRequest<ModelMenu[]> gsonRequest = new GsonRequest<>(
                API.getRestaurantesCategorias(mRestauranteId),
                ModelMenu[].class,
                responser,
                getContext());

        // The request runs on the activity's shared queue; results arrive later through responser.
        mActivity.mRequestQueue.addToRequestQueue(gsonRequest);
    }

    private void onRefreshPlatos(@NonNull final ModelMenu categoria) {
        // Set.add returns false when the id is already present, so a category bound several times
        // sends one request. It is removed again only on error. A category whose response was
        // empty stays in the set and is not asked for again in this view.
        if (!mRequested.add(categoria.getId())) return;
        Responser<ModelPlato[]> responser = new Responser<ModelPlato[]>() {

            @Override
            public void onSuccess(@NonNull ModelPlato[] response) {

                // The row index is looked up when the response arrives, because categories may
                // have been appended since the request was made.
                int parent = mMenu.indexOf(categoria);
                // New dishes go after any the category already holds. With 0 existing and 3
                // returned, notifyChildInserted is called for children 0, 1 and 2.
                int count = categoria.getChildList().size();

                // platos de la categoria
                for (ModelPlato plato : response) {
                    // Tags each dish with its category so DataPlato.insertAll can store it under
                    // that category.
                    plato.setCategoriaId(categoria.getId());
                    categoria.setPlato(plato);
                    mExpandableAdapter.notifyChildInserted(parent, count);

                    count++;
                }

                // The jump waits until the requested category's dishes exist, since it searches
                // them for the dish id.
                if (categoria.getId() == _CategoriaID && _Loading) {
                    moveToPosition();
                }

                // Saves every dish of the category, including ones that were attached before this
                // response.
                DataPlato.insertAll(getContext(), categoria.getChildList());

            }

            @Override
            public void onError(int code, String message, String error) {
                // Freeing the id lets the next bind of this category retry the request.
                mRequested.remove(categoria.getId());
                // A failure on the requested category still ends the pending jump, so the progress
                // dialog does not stay up.
                if (categoria.getId() == _CategoriaID && _Loading) moveToPosition();
                Log.d(TAG, "onError() called with: code = [" + code + "], message = [" + message + "], error = [" + error + "]");
            }
        };

        GsonRequest<ModelPlato[]> gsonRequest = new GsonRequest<>(
                API.getCategoriasPlatos(categoria.getId()),
                ModelPlato[].class,
                responser,
                getContext());

        mActivity.mRequestQueue.addToRequestQueue(gsonRequest);

    }

    /*Despliega la categoria y abre el plato indicados en los argumentos*/
    private void moveToPosition() {
        // Finds the requested category, expands it, and, if the dish is among its children,
        // scrolls to it and clicks its photo. The progress dialog is dismissed whether or not
        // either id was found.
        Log.d(TAG, "moveToPosition() called");
        // The jump is made once.
        _Loading = false;

        for (int parent = 0; parent < mMenu.size(); parent++) {

            ModelMenu menu = mMenu.get(parent);

            if (menu.getId() == _CategoriaID) {

                mExpandableAdapter.expandParent(parent);

                for (int child = 0; child < menu.getChildList().size(); child++) {

                    ModelPlato plato = menu.getChildList().get(child);

                    if (plato.getId() == _PlatoID) {

                        // Flat position counts one row per category above plus the dish's child
                        // index plus its own category row. For category 2 and child 3 that is 6.
                        // It matches the list only while the categories above are collapsed.
                        final int position = parent + child + 1;

                        // Scrolling first makes the row likely to be laid out by the time the
                        // posted lookup runs.
                        mRecyclerView.scrollToPosition(position);

                        // The row is looked up once the layout pass that the expand and the scroll
                        // asked for has run; the instanceof check filters out a parent holder.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Returns null when the row is not laid out, and the instanceof
                                // check then skips the click.
                                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForLayoutPosition(position);

                                if (viewHolder instanceof PlatosPorCategoriaViewHolder) {

                                    PlatosPorCategoriaViewHolder holder = (PlatosPorCategoriaViewHolder) viewHolder;
                                    // Triggers the same handler a user tap on the photo would: the
                                    // detail dialog or PlatoActivity.
                                    holder.cardPlatoFoto.performClick();

                                }
                            }
                        });

                        // Stops at the first matching dish; the outer break stops at the first
                        // matching category.
                        break;

                    }
                }

                break;
            }
        }

        // Pairs with the onProgress.show in onCreateView, which happens only when a category id
        // was given, the same case in which _Loading is true.
        mActivity.onProgress.dismiss();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only hides the spinner; the menu is not reloaded.
        mSwipe.setRefreshing(false);
    }

    @Override
    @SuppressWarnings("all")
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the adapter's expanded rows in the same bundle as the fragment state.
        mExpandableAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onParentExpanded(int parentPosition) {

    }

    @Override
    public void onParentCollapsed(int parentPosition) {

    }

    /**
     * Expandable adapter over mMenu with categories as parents and dishes as children; the
     * children of each parent come from ModelMenu.getChildList.
     */
    private class ExpandableAdapter extends ExpandableRecyclerAdapter<ModelMenu, ModelPlato,
            CategoriasViewHolder, PlatosPorCategoriaViewHolder> {

        private LayoutInflater mInflater;

        ExpandableAdapter() {

            // Passes the fragment's list itself, so the adapter reads the same rows the fragment
            // later adds to.
            super(mMenu);

            // Uses the fragment's context, which exists only while attached; the adapter is built
            // in onCreateView.
            mInflater = LayoutInflater.from(MenuRestauranteFragment.this.getContext());

        }

        @Override
        @NonNull
        public CategoriasViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
            View categoriaView = mInflater.inflate(R.layout.list_menu_categoria, parentViewGroup, false);
            return new CategoriasViewHolder(categoriaView);
        }

        @Override
        @NonNull
        public PlatosPorCategoriaViewHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
            View platoView = mInflater.inflate(R.layout.card_menu_plato, childViewGroup, false);
            return new PlatosPorCategoriaViewHolder(platoView);
        }

        @Override
        public void onBindParentViewHolder(@NonNull CategoriasViewHolder parentViewHolder, int parentPosition, @NonNull ModelMenu parent) {
            parentViewHolder.bind(parent);
        }

        @Override
        public void onBindChildViewHolder(@NonNull PlatosPorCategoriaViewHolder childViewHolder, int parentPosition, int childPosition, @NonNull ModelPlato child) {
            childViewHolder.bind(child);
        }
    }

    /**
     * Category row showing the name and an arrow icon that is rotated 90 degrees when expanded and
     * 0 when collapsed. Binding a category with no dishes starts the request for them.
     */
    class CategoriasViewHolder extends ParentViewHolder {

        private static final float INITIAL_POSITION = 0.0f;
        private static final float ROTATED_POSITION = 90f;
        /**
         * Pivot at half the icon's width and height, that is, its centre.
         */
        private static final float PIVOT_VALUE = 0.5f;
        private static final long DEFAULT_ROTATE_DURATION_MS = 200;

        String SUB_TAG = CategoriasViewHolder.class.getCanonicalName();

        private ModelMenu categoriaDelRestauranteModel;

        private TextView cardMenuCategoria;
        private ImageView cardMenuCategoriaIcon;

        CategoriasViewHolder(@NonNull View itemView) {
            super(itemView);

            cardMenuCategoria = itemView.findViewById(R.id.card_menu_categoria);
            cardMenuCategoriaIcon = itemView.findViewById(R.id.card_menu_categoria_icon);

        }

        /**
         * Binding is what starts the request for a category's dishes. Categories are only
         * requested once they are bound on screen, unless they are the requested category.
         */
        public void bind(ModelMenu categoria) {

            this.categoriaDelRestauranteModel = categoria;

            cardMenuCategoria.setText(this.categoriaDelRestauranteModel.getNombre());

            // Dishes are fetched lazily on bind, once per category (see onRefreshPlatos).
            if (this.categoriaDelRestauranteModel.getChildList().isEmpty()) {

                onRefreshPlatos(this.categoriaDelRestauranteModel);

            }

        }

        @Override
        @SuppressLint("NewApi")
        public void setExpanded(boolean expanded) {
            try {
                // Errors from the library's expand state or from setting the rotation are logged,
                // and each is caught on its own so one failure does not skip the other.
                super.setExpanded(expanded);
            } catch (Exception e){
                Logger.e(TAG, "setExpanded: ", e);
            }
            try {
                // Sets the icon angle directly with no animation, for rows bound in an already
                // known state.
                cardMenuCategoriaIcon.setRotation(expanded ? ROTATED_POSITION : INITIAL_POSITION);
            } catch (Exception e){
                Logger.e(TAG, "setExpanded: ", e);
            }

        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            super.onExpansionToggled(expanded);

            // Plays a 200 ms rotation from 90 to 0 degrees about the icon's centre; setFillAfter
            // keeps the final angle after the animation ends.
            RotateAnimation rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, PIVOT_VALUE,
                    RotateAnimation.RELATIVE_TO_SELF, PIVOT_VALUE);

            rotateAnimation.setDuration(DEFAULT_ROTATE_DURATION_MS);
            rotateAnimation.setFillAfter(true);
            cardMenuCategoriaIcon.startAnimation(rotateAnimation);
        }
    }

    /**
     * Dish card holding price, promotion badge, quantity stepper, favourite, share and add
     * buttons. Its photo opens either a detail dialog or PlatoActivity.
     */
    class PlatosPorCategoriaViewHolder extends ChildViewHolder {

        /**
         * Shadows the fragment's TAG, so Logger calls inside this holder log under this class
         * name.
         */
        String TAG = PlatosPorCategoriaViewHolder.class.getCanonicalName();

        private ModelPlato mPlatoModel;

        /**
         * cardPlatoQuantity holds the chosen quantity as text; count, the dialog steppers and
         * platoAccion all parse it back with Integer.parseInt.
         */
        private TextView cardPlatoTitulo, cardPlatoPrecio, cardPlatoQuantity, cardPlatoPrecioAntes;

        private Button cardPlatoAction;

        ImageView promo;

        private ImageButton cardPlatoPlus, cardPlatoMinus, cardPlatoShare;

        private ImageView cardPlatoFavorite, cardPlatoFoto;

        PlatosPorCategoriaViewHolder(@NonNull View itemView) {

            super(itemView);

            cardPlatoTitulo = itemView.findViewById(R.id.card_plato_titulo);
            cardPlatoPrecio = itemView.findViewById(R.id.card_plato_precio);
            cardPlatoQuantity = itemView.findViewById(R.id.dish_quantity);
            cardPlatoFavorite = itemView.findViewById(R.id.card_is_favorite);
            cardPlatoPlus = itemView.findViewById(R.id.dish_plus_quantity);
            cardPlatoMinus = itemView.findViewById(R.id.dish_minus_quantity);
            cardPlatoFoto = itemView.findViewById(R.id.card_plato_imagen);
            cardPlatoAction = itemView.findViewById(R.id.card_plato_action);
            cardPlatoShare = itemView.findViewById(R.id.card_plato_share);
            promo = itemView.findViewById(R.id.card_icon_promo);
            cardPlatoPrecioAntes = itemView.findViewById(R.id.card_plato_precio_antes);

            ViewGroup.LayoutParams paramsImage = cardPlatoFoto.getLayoutParams();
            // Photo and card heights come from the fragment's onAttach values, so every card has
            // the same size regardless of the image.
            paramsImage.height = HEIGHT_PHOTO;
            cardPlatoFoto.setLayoutParams(paramsImage);

            ViewGroup.LayoutParams paramsCard = itemView.getLayoutParams();
            paramsCard.height = HEIGHT_CARD;
            itemView.setLayoutParams(paramsCard);

        }

        /**
         * Resets every view for the given dish, because holders are reused. Every listener is
         * re-attached and reads mPlatoModel, which now points to this dish.
         */
        public void bind(@NonNull final ModelPlato plato) {

            this.mPlatoModel = plato;

            cardPlatoTitulo.setText(mPlatoModel.getNombre());
            // A recycled card starts again at one.
            cardPlatoQuantity.setText("1");

            // Badge and struck-out old price are shown only for promoted dishes; INVISIBLE keeps
            // their space in the layout.
            promo.setVisibility(plato. getPromocion() ? View.VISIBLE : View.INVISIBLE);
            cardPlatoPrecioAntes.setVisibility(plato. getPromocion() ? View.VISIBLE : View.INVISIBLE);

            if (plato. getPromocion()) {
                drawTextToBitmap(plato.getDescuento());

                cardPlatoPrecioAntes.setText(mNumberFormat.format(mPlatoModel.getPrecioDefault()));//precio antes
                cardPlatoPrecioAntes.setPaintFlags(cardPlatoPrecioAntes.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);



                // Discounted price is the default price minus descuento percent, truncated to int.
                // 20000 at 15 becomes 17000, and 999 at 15 becomes 849.15, shown as 849.
                int des = (int) (mPlatoModel.getPrecioDefault() - mPlatoModel.getPrecioDefault() * (mPlatoModel.getDescuento() * .01));

                cardPlatoPrecio.setText(mNumberFormat.format(des));

            } else {
                // A zero or negative default price is shown as 0.
                if (mPlatoModel.getPrecioDefault() > 0)
                    cardPlatoPrecio.setText(mNumberFormat.format(mPlatoModel.getPrecioDefault()));
                else
                    cardPlatoPrecio.setText(mNumberFormat.format(0L));
            }

            /*Check or uncheck icon favorite*/

            cardPlatoFavorite.setImageResource(mPlatoModel.getFavorito() ? R.drawable.favorite : R.drawable.unfavorite);


            // The heart's state lives in the model, so a rebind of the same dish shows the toggled
            // value.
            cardPlatoFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The model and the icon flip locally before platoFavorito is called.
                    mPlatoModel.setFavorito(!mPlatoModel.getFavorito());
                    cardPlatoFavorite.setImageResource(mPlatoModel.getFavorito() ? R.drawable.favorite : R.drawable.unfavorite);

                    // The server call gets only the id; the new state was already applied to the
                    // model above.
                    platoFavorito(mPlatoModel.getId());

                }
            });

            // Shares the dish name, its link built with the current restaurant's id, and the photo
            // saved by getLocalBitmapUri. The stream extra is null when the photo is not a bitmap
            // yet.
            cardPlatoShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    intent.putExtra(Intent.EXTRA_SUBJECT, mPlatoModel.getNombre());
                    intent.putExtra(Intent.EXTRA_TEXT, mPlatoModel.urlToShare(RestauranteActivity.mRestaurante.getId()));
                    intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(cardPlatoFoto));
                    startActivity(Intent.createChooser(intent, "Share dish!"));

                }
            });

            // Loads the dish photo into the card; the same ImageView is later read by
            // getLocalBitmapUri when sharing.
            setImageUrl(cardPlatoFoto, mPlatoModel.getImagen(), false);

            // Esconder opciones de editar plato...
            if (mPlatoModel.getIsAdicionales()) {

                // Dishes with extras are configured in PlatoActivity, so the card's quantity
                // stepper is hidden for them.
                cardPlatoPlus.setVisibility(View.INVISIBLE);
                cardPlatoQuantity.setVisibility(View.INVISIBLE);
                cardPlatoMinus.setVisibility(View.INVISIBLE);

            } else {

                cardPlatoPlus.setVisibility(View.VISIBLE);
                cardPlatoQuantity.setVisibility(View.VISIBLE);
                cardPlatoMinus.setVisibility(View.VISIBLE);
            }

            // Adding goes through createOrder, which checks the active order before the dish is
            // added.
            cardPlatoAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    createOrder(plato);

                }
            });

            cardPlatoMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Decrements the card quantity, never below 1.
                    count(false);

                }
            });

            cardPlatoPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increments the card quantity, never above 9.
                    count(true);
                }
            });

            // Also fired by moveToPosition through performClick when a dish was requested.
            cardPlatoFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPlatoModel.getIsAdicionales()) {

                        Intent intent = new Intent(getContext(), PlatoActivity.class);

                        // Forwards all of this fragment's arguments, then overwrites plato_id and
                        // restaurante_id with this dish and restaurant.
                        intent.putExtras(mBundle);
                        intent.putExtra("plato_id", mPlatoModel.getId());
                        intent.putExtra("restaurante_id", mRestauranteId);
                        startActivity(intent);

                    } else {

                        imageAction(plato);

                    }
                }
            });
        }

        /*
        * Dibuja el porcentaje de descuento sobre el icono de promocion
        * */
        void drawTextToBitmap(int des) {
            // Draws on a fresh 128x128 copy of the promotion icon, so the shared drawable is left
            // unchanged. The result replaces the promo image on this card only.
            Bitmap bitmap = convertToBitmap(getResources().getDrawable(R.drawable.icon_promocion));

            int height = bitmap.getHeight();

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();

            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);

            float x = 50;
            // Baseline is 50px above the bottom, 78 on the 128px bitmap; text is 50px white.
            float y = height - 50;

            paint.setColor(Color.WHITE);
            paint.setTextSize(50);

            // One-digit percentages start at x 35 and 10 to 100 start at x 20. Anything else, such
            // as 150 or -5, is drawn as "---%" at x 30.
            if (des >= 0 && des < 10)
                canvas.drawText(des + "%", x - 15, y, paint);
            else if (des >= 10 && des <= 100)
                canvas.drawText(des + "%", x - 30, y, paint);
            else
                canvas.drawText("---%", x - 20, y, paint);

            promo.setImageBitmap(bitmap);

        }

        Bitmap convertToBitmap(@NonNull Drawable drawable) {
            // Draws the drawable into a new mutable ARGB bitmap, since a canvas needs a mutable
            // bitmap to draw the text on.
            Bitmap mutableBitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mutableBitmap);
            drawable.setBounds(0, 0, 128, 128);
            drawable.draw(canvas);

            return mutableBitmap ;
        }
        /*
        * Abrir imagen del plato
        * */
        void imageAction(@NonNull final ModelPlato plato) {
            // Detail dialog with photo, name, description, price, share and a quantity stepper.
            // The stepper writes to both the dialog and the card, so the card keeps the chosen
            // quantity after the dialog closes.
            final View imageView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_plato_detalle, null, false);


            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext())
                    .setView(imageView);

            final AlertDialog alertDialog = alertDialogBuilder.create();

            ImageView platoFoto = imageView.findViewById(R.id.dialog_plato_foto);
            setImageUrl(platoFoto, mPlatoModel.getImagen(), false);

            TextView dialog_plato_title = imageView.findViewById(R.id.dialog_plato_title);
            dialog_plato_title.setText(plato.getNombre());

            TextView description = imageView.findViewById(R.id.descripcion);
            description.setText(plato.getDescripcion());

            TextView precio = imageView.findViewById(R.id.precio);
            // Shows getPrecio rather than the card's default or discounted price.
            precio.setText(mNumberFormat.format(plato.getPrecio()));

            final TextView cantidad = imageView.findViewById(R.id.quantity);
            // Starts from the card's current quantity so both displays agree.
            cantidad.setText(cardPlatoQuantity.getText());

            imageView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    intent.putExtra(Intent.EXTRA_SUBJECT, mPlatoModel.getNombre());
                    intent.putExtra(Intent.EXTRA_TEXT, mPlatoModel.urlToShare(RestauranteActivity.mRestaurante.getId()));
                    // Shares the card's photo, not the dialog's, since that is the image
                    // getLocalBitmapUri can read as a bitmap.
                    intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(cardPlatoFoto));
                    startActivity(Intent.createChooser(intent, "Share dish!"));

                }
            });

            imageView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            Button button = imageView.findViewById(R.id.done);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    alertDialog.dismiss();

                    EditText observaciones = imageView.findViewById(R.id.observaciones);
                    String text = observaciones.getText().toString();

                    // The typed note is stored on the model before createOrder, so it travels with
                    // the dish that platoAccion adds.
                    mPlatoModel.setObservacion(text);

                    plato.setObservacion(text);

                    createOrder(plato);

                }
            });

            // The confirm button reuses the card's action label.
            button.setText(cardPlatoAction.getText());

            imageView.findViewById(R.id.minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int q = Integer.parseInt(cardPlatoQuantity.getText().toString());

                    // Same 1 to 9 range as count(); both displays are set to the clamped value.
                    if (q > 1) q--;

                    cardPlatoQuantity.setText(String.valueOf(q));
                    cantidad.setText(String.valueOf(q));
                }
            });

            imageView.findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int q = Integer.parseInt(cardPlatoQuantity.getText().toString());

                    if (q < 9) q++;

                    cardPlatoQuantity.setText(String.valueOf(q));
                    cantidad.setText(String.valueOf(q));

                }
            });

            alertDialog.show();
        }
        /*
        * Convierte la foto del plato a Uri
        * */
        @Nullable
        Uri getLocalBitmapUri(@NonNull ImageView imageView) {
            // Saves the photo as image_<dish id>.png in the app's external pictures folder and
            // returns a file Uri. The same name is reused, so sharing a dish again overwrites its
            // file.
            Drawable drawable = imageView.getDrawable();
            Bitmap bmp = null;

            // Before the photo has loaded, or when it is not a bitmap, there is nothing to save
            // and null is returned.
            if (drawable instanceof BitmapDrawable) {

                bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

            } else {
                return null;
            }

            Uri bmpUri = null;
            try {

                File file = new File(MenuRestauranteFragment.this.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image_" + mPlatoModel.getId() + ".png");

                FileOutputStream out = new FileOutputStream(file);

                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();

                bmpUri = Uri.fromFile(file);

            } catch (IOException e) {
                // On a write failure the error is logged and null is returned.
                Logger.e(TAG, "getLocalBitmapUri: ", e);
            }
            return bmpUri;
        }
        /*
        * Aumenta o disminuye la cantidad del plato (entre 1 y 9)
        * */
        private void count(boolean add) {


            // Parses the card's text and clamps it: 9 plus one stays 9, and 1 minus one stays 1.
            int count = Integer.parseInt(cardPlatoQuantity.getText().toString());

            if (add) {
                if (count < 9) count++;
            } else {
                if (count > 1) count--;
            }
            cardPlatoQuantity.setText(String.valueOf(count));
        }
        /*
        * Crear el pedido en la base de datos
        * */
        private void createOrder(@NonNull final ModelPlato plato) {

            // Asks the helper for an order built from the arguments. On success, the "modo"
            // argument is compared with the order type the helper reports, and the dish is added
            // only when they match.
            helper.createOrder(mBundle, new PedidoListener() {
                @Override
                public void onSuccess(int pedidoId, TipoPedido tipoPedido) {

                    if (mBundle.containsKey("modo")) {

                        String modo = mBundle.getString("modo");
                        TipoPedido pedidoType = TipoPedido.fromString(modo);

                        // A mismatch means the active order is of another type. A dialog names its
                        // restaurant and offers to discard it.
                        if (pedidoType.equals(tipoPedido)) {

                            platoAccion(plato);

                        } else {

                            String title = "Advertencia!";
                            String msg = "Tienes un pedido activo en \"" + helper.getRestauranteName() + "\". \nAl continuar se borrará este pedido.";
                            String p_label = "Continuar";
                            String n_label = "Cancelar";

                            // Keeps this listener so the retry below runs through the same success
                            // handling.
                            final PedidoListener pedidoListener = this;

                            mActivity.onCreateDialog(title, msg, p_label, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Marks the active order ELIMINADO and then asks again; the
                                    // new success call compares the types again.
                                    helper.setEstado(EstadoPedido.ELIMINADO);

                                    helper.createOrder(mBundle, pedidoListener);

                                }
                            }, n_label, null);

                        }

                    } else {

                        // Without a "modo" argument no order type can be checked, so the dish is
                        // not added.
                        Toast.makeText(getActivity(), "Error al agrear plato", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String msg) {

                    // Failure messages from the helper are shown as they are in a dialog.
                    mActivity.onCreateDialog("No se puede crear el pedido", msg);

                }
            });

        }
        /*
        * Agrega plato al carrito entre otras acciones
        * */
        private void platoAccion(@NonNull ModelPlato plato) {

            // Sets the card quantity on the dish, then checks the restaurant stored locally. When
            // it is open, a dish with extras goes to PlatoActivity and any other dish is added to
            // the cart.
            try {
                int cantidad = Integer.parseInt(cardPlatoQuantity.getText().toString());

                plato.setCantidad(cantidad);

                // Reads the restaurant from the local database, so the open state is whatever was
                // last stored.
                ModelRestaurante oRestaurante = DataRestaurante.
                            findById(getContext(),  mRestauranteId);

                if (oRestaurante.getAbierto()) {
                    if (mPlatoModel.getIsAdicionales()) {

                        Intent intent = new Intent(getContext(), PlatoActivity.class);

                        intent.putExtras(mBundle);
                        intent.putExtra("plato_id", mPlatoModel.getId());
                        intent.putExtra("restaurante_id", mRestauranteId);

                        startActivity(intent);

                    } else {

                        // Adds the dish, refreshes the cart badge, and then shows the
                        // added-to-cart dialog.
                        helper.addPlato(plato);
                        mActivity.updateBadge();
                        platoAgregado();

                    }

                } else {

                    // A closed restaurant gets a warning with only a cancel button, and the dish
                    // is not added.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.restaurante_cerrado);

                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    });

                    builder.create().show();

                }

            } catch (JSONException e) {
                // A JSONException raised in this block is only printed to the stack trace.
                e.printStackTrace();
            }

            }
    }

    /**
     * Confirms the addition with the helper's current dish count, and offers either to keep
     * shopping or to open CarritoActivity.
     */
    private void platoAgregado() {

        mActivity.onCreateDialog("¡Añadido al carrito!",
                "Tienes " + helper.getPlatosSize() + " platos en el carrito de compras",
                "SEGUIR COMPRANDO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                "IR AL CARRITO",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(mActivity, CarritoActivity.class));
                    }
                });

    }
}
