/*
 * Shows the user's favorite dishes, restaurants and plazas as three expandable groups in a
 * RecyclerView, and lets the user remove an entry by tapping its favorite icon. On the first view
 * creation it fills mFavoritosList with three ParentData groups and sends one paged request per
 * group. Each response finds its group by id, appends FavoritoModel children and notifies the
 * adapter once per insertion. The adapter picks the child card layout from the group position.
 * Each child holder binds its model and, on tap, sends the toggle request and removes the entry
 * locally, all through the one list shared by the fragment, adapter and holders.
 */
package com.zalmevik.consabor.ui.fragment.perfil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.database.data.DataPlato;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonPageRequest;
import com.zalmevik.consabor.ui.controller.FragmentController;
import com.zalmevik.consabor.utils.interfaces.ResponserPager;
import com.zalmevik.consabor.utils.model.FavoritoModel;
import com.zalmevik.consabor.utils.model.PlatoModel;
import com.zalmevik.consabor.utils.model.PlazaModel;
import com.zalmevik.consabor.utils.model.RestauranteModel;
import com.zalmevik.consabor.utils.tools.Constant;
import com.zalmevik.consabor.utils.tools.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MisFavoritosFragment extends FragmentController implements ExpandableRecyclerAdapter.ExpandCollapseListener {
    /**
     * These hold the page counts reported by each category's onPages callback. Because they are
     * static, every instance of this fragment shares them.
     */
    private static int mPlatoPages = 0;
    private static int mRestaurantePages = 0;
    private static int mPlazaPages = 0;
    /**
     * Group ids and child view types. They are also the case labels 1, 2 and 3 in
     * onCreateChildViewHolder, so the values must stay in step with those cases.
     */
    private final int VIEW_PLATO = 1;
    private final int VIEW_RESTAURANTE = 2;
    private final int VIEW_PlAZA = 3;
    private String TAG = MisFavoritosFragment.class.getCanonicalName();
    /**
     * Backing list handed to the adapter's constructor. Click handlers index into it by parent
     * position, while response callbacks search it by id. As an instance field it outlives the
     * view, which is why onCreateView fills it only when it is empty.
     */
    @NonNull
    private List<ParentData> mFavoritosList = new ArrayList<>();
    private MisFavoritosAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        super.onCreateView(view);

        RecyclerView mRecyclerView = view.findViewById(R.id.contenedor);

        // Built before any child holder exists, because holder constructors read
        // mAdapter.HEIGHT_CARD and need this field already assigned.
        mAdapter = new MisFavoritosAdapter();

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Only an empty list triggers loading. When the view is recreated for the same fragment
        // instance, the new adapter reuses the existing groups and children and no request is sent
        // again.
        if (mFavoritosList.isEmpty()) {
            // Insertion order fixes the positions: 0 plato, 1 restaurante, 2 plaza.
            // getChildViewType relies on these positions to choose the card layout.
            mFavoritosList.add(0, new ParentData(VIEW_PLATO, getString(R.string.mis_favoritos_label_plato)));
            mFavoritosList.add(1, new ParentData(VIEW_RESTAURANTE, getString(R.string.mis_favoritos_label_restaurante)));
            mFavoritosList.add(2, new ParentData(VIEW_PlAZA, getString(R.string.mis_favoritos_label_plazas)));
            if (mAdapter != null) {
                // Tells the adapter about the three groups just added to its backing list,
                // starting at position 0.
                mAdapter.notifyParentRangeInserted(0, 3);
            }

            // The three requests run independently and may finish in any order. Each callback
            // looks up its group by id rather than by position, so the call order here does not
            // matter.
            onLoadPlazaData();
            onLoadRestauranteData();
            onLoadPlatoData();
        }
        return view;
    }

    @Override
    public void onParentExpanded(int parentPosition) {

    }

    @Override
    public void onParentCollapsed(int parentPosition) {

    }

    @Override
    public void onRefresh() {
        // Refresh only stops the spinner; the favorites are not reloaded.
        mSwipe.setRefreshing(false);
    }

    /**
     * Fetches the first page of favorite dishes, up to 10 items, and appends them to the plato
     * group.
     */
    private void onLoadPlatoData() {

        ResponserPager<PlatoModel[]> listener = new ResponserPager<PlatoModel[]>() {

            @Override
            public void onSuccess(@NonNull PlatoModel[] response) {
                // The group is found by id. If it is missing, the response is dropped without
                // touching the adapter.
                ParentData parentData = null;
                for (ParentData parent : mFavoritosList) {
                    if (parent.id == VIEW_PLATO) {
                        parentData = parent;
                        break;
                    }
                }
                if (parentData != null) {
                    int index = mFavoritosList.indexOf(parentData);
                    // Each item is wrapped with VIEW_PLATO, appended and announced one at a time.
                    // Example: with the group at position 0 and an empty child list, three dishes
                    // give notifyChildInserted(0,0), (0,1) and (0,2), as long as no equal entry is
                    // already in the list.
                    for (PlatoModel plato : response) {
                        // Null array elements are skipped, so they never reach the holders' casts.
                        if (plato != null) {
                            FavoritoModel favorito = new FavoritoModel(VIEW_PLATO, plato);
                            parentData.setChild(favorito);
                            int i = parentData.getChildList().indexOf(favorito);
                            mAdapter.notifyChildInserted(index, i);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String message, String error) {
                Logger.e(TAG, "onError(): \n" +
                        "code = [" + code + "], \n" +
                        "message = [" + message + "], \n" +
                        "error = [" + error + "]");
                // Every error is logged. A dialog with the message appears for any code except 20.
                if (code != 20) {
                    mActivity.onCreateDialog(message);
                }
            }

            @Override
            public void onPages(int pages) {
                mPlatoPages = pages;
            }
        };

        // Always requests page 1 with 10 items per page.
        String url = String.format(Locale.getDefault(), "%s?page=%d&size=%d", API.getPlatosFavoritos(), 1, 10);
        GsonPageRequest pageRequest = new GsonPageRequest<>(url, PlatoModel[].class, listener, getActivity());
        // Caching is off, so the reply is neither stored in nor served from the request cache.
        pageRequest.setShouldCache(false);
        // Enqueued on the activity's request queue; the listener above receives the outcome.
        mActivity.mRequestQueue.addToRequestQueue(pageRequest);

    }

    /**
     * Same flow as onLoadPlatoData, applied to restaurants: page 1, size 10, with children tagged
     * VIEW_RESTAURANTE added to the group whose id matches.
     */
    private void onLoadRestauranteData() {

        ResponserPager<RestauranteModel[]> listener = new ResponserPager<RestauranteModel[]>() {


            @Override
            public void onSuccess(@NonNull RestauranteModel[] response) {
                ParentData parentData = null;
                for (ParentData parent : mFavoritosList) {
                    if (parent.id == VIEW_RESTAURANTE) {
                        parentData = parent;
                        break;
                    }
                }
                if (parentData != null) {
                    int index = mFavoritosList.indexOf(parentData);
                    for (RestauranteModel restaurante : response) {
                        if (restaurante != null) {
                            // Tagging with VIEW_RESTAURANTE keeps the entry's type consistent with
                            // its group. ViewRestauranteHolder also checks the model's class
                            // before binding.
                            FavoritoModel favorito = new FavoritoModel(VIEW_RESTAURANTE, restaurante);
                            parentData.setChild(favorito);
                            int i = parentData.getChildList().indexOf(favorito);
                            mAdapter.notifyChildInserted(index, i);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String message, String error) {
                Logger.e(TAG, "onError(): \n" +
                        "code = [" + code + "], \n" +
                        "message = [" + message + "], \n" +
                        "error = [" + error + "]");
                // Same rule as the other loaders: code 20 is logged without showing a dialog.
                if (code != 20) {
                    mActivity.onCreateDialog(message);
                }
            }

            @Override
            public void onPages(int pages) {
                mRestaurantePages = pages;
            }
        };

        String url = String.format(Locale.getDefault(), "%s?page=%d&size=%d", API.getRestaurantesFavoritos(), 1, 10);
        GsonPageRequest pageRequest = new GsonPageRequest<>(url, RestauranteModel[].class, listener, getActivity());
        pageRequest.setShouldCache(false);
        mActivity.mRequestQueue.addToRequestQueue(pageRequest);
    }

    /**
     * Same flow for plazas: page 1, size 10, with children tagged VIEW_PlAZA.
     */
    private void onLoadPlazaData() {

        ResponserPager<PlazaModel[]> listener = new ResponserPager<PlazaModel[]>() {


            @Override
            public void onSuccess(@NonNull PlazaModel[] response) {
                ParentData parentData = null;
                for (ParentData parent : mFavoritosList) {
                    if (parent.id == VIEW_PlAZA) {
                        parentData = parent;
                        break;
                    }
                }
                if (parentData != null) {
                    int index = mFavoritosList.indexOf(parentData);
                    for (PlazaModel plaza : response) {
                        if (plaza != null) {
                            // ViewPLazaHolder later casts these models to PlazaModel without a
                            // check. That cast holds because only this callback fills the plaza
                            // group.
                            FavoritoModel favorito = new FavoritoModel(VIEW_PlAZA, plaza);
                            parentData.setChild(favorito);
                            int i = parentData.getChildList().indexOf(favorito);
                            mAdapter.notifyChildInserted(index, i);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String message, String error) {
                Logger.e(TAG, "onError(): \n" +
                        "code = [" + code + "], \n" +
                        "message = [" + message + "], \n" +
                        "error = [" + error + "]");
                if (code != 20) {
                    mActivity.onCreateDialog(message);
                }
            }

            @Override
            public void onPages(int pages) {
                mPlazaPages = pages;
            }
        };

        String url = String.format(Locale.getDefault(), "%s?page=%d&size=%d", API.getPlazasFavoritos(), 1, 10);
        GsonPageRequest pageRequest = new GsonPageRequest<>(url, PlazaModel[].class, listener, getActivity());
        pageRequest.setShouldCache(false);
        mActivity.mRequestQueue.addToRequestQueue(pageRequest);
    }

    /**
     * One expandable group. id matches a VIEW_* constant, label is the header text and childs
     * holds the favorites. The SerializedName keys set the field names in toString's JSON.
     */
    class ParentData implements Parent<FavoritoModel>, Serializable {
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String label;

        @SerializedName("favoritos")
        List<FavoritoModel> childs;

        /**
         * Starts with an empty, mutable child list so setChild can append to it.
         */
        ParentData(int id, String label) {
            this.id = id;
            this.label = label;
            childs = new ArrayList<>();
        }

        @Override
        public List<FavoritoModel> getChildList() {
            return childs;
        }

        @Override
        public boolean isInitiallyExpanded() {
            // Every group opens expanded, so cards are visible as soon as they are inserted.
            return true;
        }

        @Override
        public String toString() {
            Gson gson = new Gson();
            // Serializes the group, including its whole child list, to JSON.
            return gson instanceof Gson ? GsonInstrumentation.toJson(gson, this) : gson.toJson(this);
        }

        /**
         * Appends one child and never replaces the list. Nothing here prevents duplicates.
         */
        public void setChild(FavoritoModel childs) {
            this.childs.add(childs);
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Header row for a group: the label text plus an arrow icon whose rotation reflects the
     * expanded state.
     */
    public class ParentsViewHolder extends ParentViewHolder {

        /**
         * Arrow angles are in degrees, 0 and 90. A pivot of 0.5 rotates the icon around its
         * centre, and the toggle animation lasts 200 ms.
         */
        private static final long DEFAULT_ROTATE_DURATION_MS = 200;
        private static final float INITIAL_POSITION = 0.0f;
        private static final float ROTATED_POSITION = 90f;
        private static final float PIVOT_VALUE = 0.5f;

        TextView textView;
        ImageView imageView;

        ParentsViewHolder(@NonNull View view) {
            super(view);
            textView = view.findViewById(R.id.card_menu_categoria);
            imageView = view.findViewById(R.id.card_menu_categoria_icon);
        }

        /**
         * Only the label is bound here; setExpanded sets the arrow angle.
         */
        public void bind(@NonNull ParentData parent) {
            textView.setText(parent.getLabel());
        }

        @Override
        @SuppressLint("NewApi")
        public void setExpanded(boolean expanded) {
            // Each step has its own try, so a failure in the base class still lets the arrow be
            // set. Errors are only logged.
            try {
                super.setExpanded(expanded);
            } catch (Exception e) {
                Logger.e(TAG, "setExpanded: ", e);
            }
            try {
                // Sets the angle without animation; for example, an expanded group being rebound
                // gets 90.
                imageView.setRotation(expanded ? ROTATED_POSITION : INITIAL_POSITION);
            } catch (Exception e) {
                Logger.e(TAG, "setExpanded: ", e);
            }
        }

        @Override
        public void onExpansionToggled(boolean expanded) {
            super.onExpansionToggled(expanded);
            // Animates from 90 to 0 degrees around the icon centre. fillAfter keeps the last frame
            // after the 200 ms run.
            RotateAnimation rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, PIVOT_VALUE,
                    RotateAnimation.RELATIVE_TO_SELF, PIVOT_VALUE);

            rotateAnimation.setDuration(DEFAULT_ROTATE_DURATION_MS);
            rotateAnimation.setFillAfter(true);
            imageView.startAnimation(rotateAnimation);
        }
    }

    /**
     * Card for a favorite plaza: an image plus a like button that removes the plaza from the list.
     */
    private class ViewPLazaHolder extends ChildViewHolder {


        ImageView mCardPlazasImagen;
        ImageButton mCardPlazasLike;

        ViewPLazaHolder(@NonNull View view) {
            super(view);

            mCardPlazasImagen = view.findViewById(R.id.card_imagen);
            mCardPlazasLike = view.findViewById(R.id.card_like);

            // Forces the image height to the adapter's HEIGHT_CARD, so these cards share the
            // height derived from screen width.
            ViewGroup.LayoutParams paramsImage = mCardPlazasImagen.getLayoutParams();
            paramsImage.height = mAdapter.HEIGHT_CARD;
            mCardPlazasImagen.setLayoutParams(paramsImage);
        }

        public void onBind(final int parentPosition, @NonNull final FavoritoModel favorito) {

            // Unchecked cast, valid because only onLoadPlazaData adds entries to the plaza group.
            final PlazaModel plaza = (PlazaModel) favorito.getFavorito();

            // The icon is always the favorite drawable, since every entry on this screen is a
            // favorite.
            mCardPlazasLike.setImageResource(R.drawable.favorite);
            setImageUrl(mCardPlazasImagen, plaza.getCard(), false);

            // Removes the card locally right after the toggle call, without waiting for a reply.
            // parentPosition is the one captured at bind time. A tap on a card no longer in the
            // child list (a quick second tap) does nothing. The index sent to the adapter is its
            // position before removal.
            mCardPlazasLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mFavoritosList.get(parentPosition).getChildList().contains(favorito)) return;
                    togglePlazaFavorito(plaza.getId());
                    ParentData parentData = mFavoritosList.get(parentPosition);
                    List<FavoritoModel> childList = parentData.getChildList();
                    // Example: tapping the second of three plazas in group 2 gives index 1, and
                    // the third plaza then shifts to index 1.
                    int index = childList.indexOf(favorito);
                    childList.remove(index);
                    mAdapter.notifyChildRemoved(parentPosition, index);
                }
            });
        }
    }

    /**
     * Card for a favorite restaurant: an open/closed badge, an image and a like button that
     * removes it.
     */
    private class ViewRestauranteHolder extends ChildViewHolder {


        ImageView mCardIsOpened;
        ImageView mCardRestauranteImagen;
        ImageButton mCardRestauranteLike;

        ViewRestauranteHolder(@NonNull View view) {
            super(view);
            mCardIsOpened = view.findViewById(R.id.card_is_opened);
            mCardRestauranteImagen = view.findViewById(R.id.card_imagen);
            mCardRestauranteLike = view.findViewById(R.id.card_like);

            ViewGroup.LayoutParams paramsImage = mCardRestauranteImagen.getLayoutParams();
            paramsImage.height = mAdapter.HEIGHT_CARD;
            mCardRestauranteImagen.setLayoutParams(paramsImage);

            // Unlike the other cards, the whole card root is also set to HEIGHT_CARD, not only its
            // image.
            ViewGroup.LayoutParams paramsCard = view.getLayoutParams();
            paramsCard.height = mAdapter.HEIGHT_CARD;
            view.setLayoutParams(paramsCard);
        }

        public void onBind(final int parentPosition, @NonNull final FavoritoModel favorito) {
            // Binds only when the model really is a RestauranteModel. Otherwise the recycled card
            // keeps whatever it showed before.
            if (favorito.getFavorito() instanceof RestauranteModel) {
                final RestauranteModel restaurante = (RestauranteModel) favorito.getFavorito();

                Log.d(TAG, "onBind() called with: restaurante = [" + restaurante + "]");

                mCardRestauranteLike.setImageResource(R.drawable.favorite);
                setImageUrl(mCardRestauranteImagen, restaurante.getCard(), false);
                // The open or closed badge follows the restaurant's isAbierto flag.
                mCardIsOpened.setImageResource(restaurante.isAbierto() ? R.drawable.open : R.drawable.closed);

                mCardRestauranteLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same removal steps as the plaza card: skip if already removed, send the
                        // toggle, then drop the child at its current index and notify the adapter.
                        if (!mFavoritosList.get(parentPosition).getChildList().contains(favorito)) return;
                        toggleRestauranteFavorito(restaurante.getId());
                        ParentData parentData = mFavoritosList.get(parentPosition);
                        List<FavoritoModel> childList = parentData.getChildList();
                        int index = childList.indexOf(favorito);
                        childList.remove(index);
                        mAdapter.notifyChildRemoved(parentPosition, index);
                    }
                });
            }
        }
    }

    /**
     * Card for a favorite dish: title, price, favorite icon, photo and share button.
     */
    private class ViewPlatoHolder extends ChildViewHolder {

        TextView mCardPlatoTitulo;
        private TextView mCardPlatoPrecio;
        private ImageView mCardPlatoFavorite;
        private ImageView mCardPlatoFoto;
        private ImageButton mCardPlatoShare;

        ViewPlatoHolder(@NonNull View view) {
            super(view);
            // The promo icon is hidden on every favorite dish card.
            View mCardPlatoPromo = view.findViewById(R.id.card_icon_promo);
            mCardPlatoPromo.setVisibility(View.GONE);
            mCardPlatoTitulo = view.findViewById(R.id.card_plato_titulo);
            mCardPlatoPrecio = view.findViewById(R.id.card_plato_precio);
            mCardPlatoFavorite = view.findViewById(R.id.card_is_favorite);
            mCardPlatoFoto = view.findViewById(R.id.card_plato_imagen);
            mCardPlatoShare = view.findViewById(R.id.card_plato_share);

            ViewGroup.LayoutParams paramsImage = mCardPlatoFoto.getLayoutParams();
            paramsImage.height = mAdapter.HEIGHT_CARD;
            mCardPlatoFoto.setLayoutParams(paramsImage);
        }

        /**
         * Display food item
         */
        public void onBind(final int parentPosition, @NonNull final FavoritoModel favorito) {

            // Unchecked cast, valid because only onLoadPlatoData fills the plato group, whose
            // children use this holder.
            final PlatoModel plato = (PlatoModel) favorito.getFavorito();

            mCardPlatoTitulo.setText(plato.getPlato());

            mCardPlatoFavorite.setImageResource(R.drawable.favorite);
            // Tapping the favorite icon follows the same remove flow as the other cards, using
            // platoFavorito as the toggle.
            mCardPlatoFavorite.setOnClickListener(new View.OnClickListener() {
                /**
                 * Toggle the plato favorite state and remove it from the list
                 */
                @Override
                public void onClick(View v) {
                    if (!mFavoritosList.get(parentPosition).getChildList().contains(favorito)) return;
                    platoFavorito(plato.getId());
                    ParentData parentData = mFavoritosList.get(parentPosition);
                    List<FavoritoModel> childList = parentData.getChildList();
                    int index = childList.indexOf(favorito);
                    childList.remove(index);
                    mAdapter.notifyChildRemoved(parentPosition, index);
                }
            });

            mCardPlatoShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sharing sends the URL from DataPlato as text and the dish photo as a stream
                    // extra.
                    String url = DataPlato.getUrl(getContext());
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");

                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    // The photo comes from whatever the ImageView currently shows. If that is not
                    // a bitmap, or saving fails, the stream extra is null.
                    Uri uri = getLocalBitmapUri(mCardPlatoFoto, plato.getId());
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                }
            });

            // The price is written only when it is greater than zero; otherwise a reused card's
            // price is cleared.
            if (plato.getPrecioDefault() > 0)
                mCardPlatoPrecio.setText(mNumberFormat.format(plato.getPrecioDefault()));
            else
                mCardPlatoPrecio.setText(null);

            // The image is requested last, after the text fields and listeners are set.
            setImageUrl(mCardPlatoFoto, plato.getImagen(), false);
        }

        /**
         * Obtener la foto del plato para comapartir
         * @param imageView vista donde se carga la imagen orignal
         * @param id Identificador del plato
         * @return URI en caso de satifacotio nulo en caso de error
         */
        @Nullable
        Uri getLocalBitmapUri(@NonNull ImageView imageView, int id) {
            // Writes the displayed bitmap as a PNG named by dish id in the app's external pictures
            // directory. For example, id 42 writes image_42.png, and sharing the same dish again
            // overwrites that file.
            Drawable drawable = imageView.getDrawable();
            Bitmap bmp;
            Uri bmpUri = null;
            // Any drawable other than a BitmapDrawable, including none at all, yields null without
            // writing a file.
            if (drawable instanceof BitmapDrawable) {
                bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                try {
                    File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image_" + id + ".png");
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument of 90 has no effect on the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.close();
                    bmpUri = Uri.fromFile(file);
                } catch (IOException e) {
                    Logger.e(TAG, "getLocalBitmapUri: ", e);
                }
            }
            return bmpUri;
        }
    }

    /**
     * Parent type is ParentData and child type is FavoritoModel. The child holder type is the base
     * ChildViewHolder so the three card holders can share it.
     */
    private class MisFavoritosAdapter extends ExpandableRecyclerAdapter<ParentData, FavoritoModel, ParentsViewHolder, ChildViewHolder> {


        /**
         * These initialisers call getContext() and getResources(), so the adapter must be created
         * while the fragment is attached, as onCreateView does.
         */
        private LayoutInflater mInflater = LayoutInflater.from(getContext());
        /**
         * Card height shared by every child holder, computed from the screen width in pixels.
         */
        final int HEIGHT_CARD = Constant.getHeight(getResources().getDisplayMetrics().widthPixels, 12, 5);

        MisFavoritosAdapter() {
            // The adapter works on mFavoritosList itself. Every change to that list must be
            // followed by the matching notify call, as the loaders and click handlers do.
            super(mFavoritosList);
        }

        @NonNull
        @Override
        public ParentsViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
            View view = mInflater.inflate(R.layout.list_menu_categoria, parentViewGroup, false);
            return new ParentsViewHolder(view);
        }

        @NonNull
        @Override
        public ChildViewHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
            // Fallback holder around an empty View for unknown types. onBindChildViewHolder leaves
            // it unbound because it matches none of the instanceof checks.
            View view = new View(getActivity());
            ChildViewHolder viewHolder = new ChildViewHolder<>(view);
            // Cases 1 to 3 are the VIEW_* values that getChildViewType returns.
            switch (viewType) {
                //Plato
                case 1:
                    view = mInflater.inflate(R.layout.card_fav_plato, childViewGroup, false);
                    viewHolder = new ViewPlatoHolder(view);
                    break;
                //Restaurante
                case 2:
                    view = mInflater.inflate(R.layout.card_portada_movil, childViewGroup, false);
                    viewHolder = new ViewRestauranteHolder(view);
                    break;
                //Plaza
                case 3:
                    view = mInflater.inflate(R.layout.card_plazas, childViewGroup, false);
                    viewHolder = new ViewPLazaHolder(view);
                    break;
                default:
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindParentViewHolder(@NonNull ParentsViewHolder parentViewHolder, int parentPosition, @NonNull ParentData parent) {
            parentViewHolder.bind(parent);
        }

        @Override
        public void onBindChildViewHolder(@NonNull ChildViewHolder childViewHolder, int parentPosition, int childPosition, @NonNull FavoritoModel child) {
            // Dispatches by holder class. Each onBind receives the parent position, which its
            // click handler later uses to find the group.
            if (childViewHolder instanceof ViewPlatoHolder) {
                ViewPlatoHolder holder = (ViewPlatoHolder) childViewHolder;
                holder.onBind(parentPosition, child);
            } else if (childViewHolder instanceof ViewRestauranteHolder) {
                ViewRestauranteHolder holder = (ViewRestauranteHolder) childViewHolder;
                holder.onBind(parentPosition, child);
            } else if (childViewHolder instanceof ViewPLazaHolder) {
                ViewPLazaHolder holder = (ViewPLazaHolder) childViewHolder;
                holder.onBind(parentPosition, child);
            }

        }

        @Override
        public int getChildViewType(int parentPosition, int childPosition) {
            int i;
            // The type comes from the group's position, not its id, so positions 0, 1 and 2 must
            // keep the order onCreateView inserts. Any other position falls back to the library's
            // default type.
            switch (parentPosition) {
                case 0:
                    i = VIEW_PLATO;
                    break;
                case 1:
                    i = VIEW_RESTAURANTE;
                    break;
                case 2:
                    i = VIEW_PlAZA;
                    break;
                default:
                    i = super.getChildViewType(parentPosition, childPosition);
                    break;
            }
            return i;
        }
    }

}
