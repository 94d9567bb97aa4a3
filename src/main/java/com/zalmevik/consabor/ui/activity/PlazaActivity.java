/*
 * Shows one plaza as a header with cover, logo and open state, above the list of its restaurants
 * filtered by the mode in the modo extra. onCreate checks the extras, then initHeader starts a
 * server refresh of the restaurant list and builds the header from the stored plaza or, if none is
 * read, from the server. The list is a RecyclerView backed by a DataRestaurante cursor; each
 * refresh stores the fetched restaurants and swaps in a new cursor. Tapping a restaurant opens
 * RestauranteActivity with this screen's extras plus restaurante_id.
 */
package com.zalmevik.consabor.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.ContentData;
import com.zalmevik.consabor.database.data.DataPlaza;
import com.zalmevik.consabor.database.data.DataRestaurante;
import com.zalmevik.consabor.database.model.ModelPlaza;
import com.zalmevik.consabor.database.model.ModelRestaurante;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.http.VolleyUtils;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.utils.enumeracion.Modo;
import com.zalmevik.consabor.utils.interfaces.Responser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class PlazaActivity extends ActivityController {

    private static final String TAG = PlazaActivity.class.getName();

    /**
     * Created in initHeader after plaza_id is set, because its cursor field is queried by plaza_id
     * at construction.
     */
    private PlazasAdapter mAdapter;
    /**
     * Plaza header data; null until read from DataPlaza or fetched by onLoadPlaza.
     */
    private ModelPlaza mCCModel;
    private int plaza_id;
    /**
     * Filter mode; DEFAULT unless the modo extra names another one.
     */
    private Modo mModo = Modo.DEFAULT;
    /**
     * Starts empty so it is non-null even without extras; replaced by the intent extras when
     * present and later forwarded to each restaurant opened.
     */
    private Bundle mBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_plaza);

        super.onCreate(savedInstanceState);

        // Obtenar los parametros que vienen por el INTENT
        if (getIntent() != null)
            if (getIntent().getExtras() != null)
                mBundle = getIntent().getExtras();

        //noinspection ConstantConditions
        if( mBundle == null ) {
            throw new NullPointerException();
        }

        if( mBundle.containsKey("modo")) {
            String modo = mBundle.getString("modo");

            mModo = Modo.fromString(modo);

            // A modo value that Modo.fromString maps to UNKNOWN aborts the screen.
            if (mModo.equals(Modo.UNKNOWN))
                throw new IllegalArgumentException("Parametros no validos");

        } else {
            // Writes the default mode back, so the bundle forwarded to RestauranteActivity holds a
            // modo key in either case.
            mBundle.putString("modo", mModo.getName());
        }

        initHeader();
    }

    private void initHeader() {
        // plaza_id is required; Bundle.getInt would otherwise return 0.
        if (!mBundle.containsKey("plaza_id"))
            throw new NullPointerException("'plaza_id' is NULL");

        plaza_id = mBundle.getInt("plaza_id");
        // Obtener y guardar los ultimos datos
        onRefreshData();

        // Obtener
        String[] columns = new String[] {"id", "nombre", "url_logo", "url_portada", "url_card_portada", "favorito", "orden", "abierto"};
        // Reads the stored plaza with these columns; ContentData turns the cursor into one JSON
        // object that Gson maps onto ModelPlaza, and the cursor is closed in finally even when the
        // conversion throws.
        Cursor  cursor  = DataPlaza.findById(PlazaActivity.this, plaza_id, columns);

        try {
            // Poner en el esquema de clase
            mCCModel    =   new Gson().fromJson(ContentData.toJsonObjectSingle(cursor).toString(), ModelPlaza.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // Must exist before the refresh response arrives, since that success callback calls
        // mAdapter.updateCursor.
        mAdapter = new PlazasAdapter();

        // No stored plaza: the header is fetched and initUI then runs from onLoadPlaza's callback.
        if (mCCModel == null) {
            onLoadPlaza(plaza_id);
            return;
        }

        // Actualiza y agrega el contenido
        initUI();
    }

    @Override
    protected void onDestroy() {
        // The adapter's cursor stays open while the screen lives, so it is closed here.
        if (mAdapter != null && mAdapter.cursor != null) {
            mAdapter.cursor.close();
        }
        super.onDestroy();
    }

    private void onRefreshData() {
        // Query suffix: DEFAULT adds nothing; for another mode named M the URL becomes the plaza
        // restaurants URL followed by ?tipo=M.
        String query = "";

        if( !mModo.equals(Modo.DEFAULT)) {
            query += "?tipo=" + mModo.getName();
        }

        String url = String.format("%s%s",
                                    API.getPlazasRestaurantes(plaza_id),
                                    query);

        GsonRequest<ModelRestaurante[]> gsonRequest = new GsonRequest<>(
            url    ,
            ModelRestaurante[].class,
            new Responser<ModelRestaurante[]>() {
                @Override
                public void onSuccess(ModelRestaurante[] response) {
                    // Stores the restaurants under this plaza_id, then requeries so the list shows
                    // them.
                    List<ModelRestaurante> list = new ArrayList<>();
                    Collections.addAll(list, response);
                    DataRestaurante.insertAll(PlazaActivity.this, list, plaza_id);

                    mAdapter.updateCursor();
                }

                @Override
                public void onError(int code, String message, String error) {
                    onCreateDialog("Error", message);

                    Log.d(TAG, "onError() called with: " + "code = [" + code + "], message = [" + message + "], error = [" + error + "]");
                }
            },
            this
        );

        mRequestQueue.addToRequestQueue(gsonRequest);
    }

    private void initUI() {

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.no_title);
        toolbar.setNavigationIcon(R.drawable.close);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // ErrorListener
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            // Failed cover downloads show the Volley message; a decoded bitmap becomes the portada
            // background, and the 0 width and height limits below ask Volley not to downscale it.
            @Override
            public void onErrorResponse(@NonNull VolleyError error) {
                onCreateDialog(error.getMessage());
            }
        };

        // ResponseListener
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                //noinspection deprecation
                RelativeLayout portada = (RelativeLayout) findViewById(R.id.portada);

                Drawable d = new BitmapDrawable(getResources(), response);
                portada.setBackground(d);
            }
        };

        // ImageRequest
        ImageRequest request = new ImageRequest(
                mCCModel.getPortada(),
                listener, 0, 0, ImageView.ScaleType.CENTER_INSIDE, null,
                errorListener
        );

        // Request
        VolleyUtils.getInstance()
                .getRequestQueue()
                .add(request);

        ImageView Logo = (ImageView) findViewById(R.id.plaza_logo);
        setImageUrl(Logo, mCCModel.getLogo(), true);

        ImageView opened = (ImageView) PlazaActivity.this.findViewById(R.id.is_open);
        TextView openedLabel = (TextView) PlazaActivity.this.findViewById(R.id.is_open_label);

        // The open indicator uses the platform presence icons and the open or closed strings,
        // chosen by the plaza's isAbierto flag.
        if (mCCModel.isAbierto()) {
            //noinspection deprecation
            opened.setImageResource(android.R.drawable.presence_online);
            openedLabel.setText(R.string.open);
        } else {
            //noinspection deprecation
            opened.setImageResource(android.R.drawable.presence_offline);
            openedLabel.setText(R.string.closed);
        }

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.plazas_recycler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private class PlazasAdapter extends RecyclerView.Adapter {

        /**
         * Queried when the adapter is built, so plaza_id and mModo must already be set;
         * updateCursor replaces it after each refresh.
         */
        @Nullable Cursor cursor = DataRestaurante.findByPlazaId(PlazaActivity.this, plaza_id, mModo);

        class ViewHolder extends RecyclerView.ViewHolder {

            View card;
            ImageView mCardCategoriasLogo;
            TextView mCardCategoriasRestaurante;

            public ViewHolder(@NonNull View v) {
                super(v);
                card = v;
                mCardCategoriasLogo = (ImageView) v.findViewById(R.id.card_restaurantes_by_plaza_logo);
                mCardCategoriasRestaurante = (TextView) v.findViewById(R.id.card_restaurantes_by_plaza_restaurante);
            }

            /**
             * Looks up one restaurant by id and reads columns by position in the order id,
             * url_logo, nombre; the row cursor is closed before the views are filled.
             */
            public void onBind(String id) {
                String[] columns = new String[]{"id", "url_logo", "nombre"};
                Cursor cursor = DataRestaurante.findById(PlazaActivity.this, id, columns);
                cursor.moveToFirst();
                // Final so the click listener can capture it.
                final String _id = cursor.getString(0);
                String _url = cursor.getString(1);
                String _nombre = cursor.getString(2);
                cursor.close();

                mCardCategoriasRestaurante.setText(_nombre);
                setImageUrl(mCardCategoriasLogo, _url, true);

                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PlazaActivity.this, RestauranteActivity.class);
                        // Forwards this screen's extras, including modo and plaza_id, and adds the
                        // chosen restaurant id.
                        intent.putExtras(mBundle);
                        intent.putExtra("restaurante_id", _id);
                        PlazaActivity.this.startActivity(intent);
                    }
                });
            }
        }

        void updateCursor() {
            // The old cursor is closed before being replaced, and notifyDataSetChanged rebinds
            // every row from the new one.
            cursor.close();
            cursor = DataRestaurante.findByPlazaId(PlazaActivity.this, plaza_id, mModo);
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.list_restaurantes_by_plaza, parent, false);
            return new ViewHolder(v);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // Column 0 of the plaza cursor is taken as the restaurant id; each row then runs its
            // own lookup in onBind.
            cursor.moveToPosition(position);
            String id = cursor.getString(0);
            holder.onBind(id);
        }

        @Override
        public int getItemCount() {
            // The row count follows the current cursor, so it changes only when updateCursor swaps
            // it.
            return cursor.getCount();
        }
    }

    /**
     * Carga los datos iniciales del plazas
     * @param id Id de plaza
     */
    private void onLoadPlaza(int id) {

        onProgress.show();

        // Listener
        Responser<ModelPlaza> listener = new Responser<ModelPlaza>() {
            @Override
            public void onSuccess(ModelPlaza response) {
                PlazaActivity.this.mCCModel = response;
                initUI();
                onProgress.dismiss();
            }

            @Override
            public void onError(int code, String message, String error) {
                // Without header data the screen cannot be built, so a failed load leaves it
                // through onBackPressed.
                onBackPressed();
                onProgress.dismiss();
            }
        };

        // Request
        GsonRequest<ModelPlaza> gsonRequest = new GsonRequest<>(
            API.getPlaza(id),
            ModelPlaza.class,
            listener,
            this
        );

        mRequestQueue.addToRequestQueue(gsonRequest);
    }

}
