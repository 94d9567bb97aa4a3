/*
 * Shows a search box in the toolbar above a list that holds either saved past queries or the
 * server's results for the last submitted query. A search can start from a submitted SearchView
 * query, from an ACTION_SEARCH intent at launch or on a new intent, or from a tap on a history
 * row. In each case query() saves it to SearchHistory, shows the progress dialog and queues a
 * GsonRequest whose reply comes back to onSuccess or onError here. mResultList is shared by the
 * adapter and those callbacks, and each change to it is followed by an adapter notification.
 * onCreate builds the list and adapter before calling history() and customIntent(), because both
 * of them touch the list and the adapter.
 */
package com.zalmevik.consabor.ui.activity;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.consabor.R;
import com.zalmevik.consabor.http.API;
import com.zalmevik.consabor.http.GsonRequest;
import com.zalmevik.consabor.ui.controller.ActivityController;
import com.zalmevik.consabor.ui.fragment.restaurante.tab.MenuRestauranteFragment;
import com.zalmevik.consabor.utils.interfaces.Responser;
import com.zalmevik.consabor.utils.model.ResultModel;
import com.zalmevik.consabor.utils.tools.Logger;
import com.zalmevik.consabor.utils.tools.SearchHistory;
import com.zalmevik.consabor.utils.tools.ToRestaurant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

@Deprecated
public class SearchResultsActivity extends ActivityController implements SearchView.OnQueryTextListener,
        Responser<ResultModel[]> {

    @Nullable
    private TextView mQuery = null;
    @Nullable
    private ResultsAdapter mAdapter = null;
    @Nullable
    private List<ResultModel> mResultList = null;
    @Nullable
    private SearchHistory mSearchHistory = null;
    /**
     * Used only as the tag for Logger messages.
     */
    private String TAG = SearchResultsActivity.class.getCanonicalName();

    /**
     * Last trimmed query, not URL-encoded, reused in the result and error headings; onLoadQuery
     * has a parameter of the same name, so its encoding never changes this field.
     */
    private String q;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        setContentView(R.layout._activity_search_results);

        super.onCreate(savedInstanceState);

        mSearchHistory = new SearchHistory(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mResultList = new ArrayList<>();

        mQuery = (TextView) findViewById(R.id.text_search);
        // Before any search the heading shows the placeholder "searching" text built from two
        // string resources.
        String texto = String.format(getString(R.string.query), getString(R.string.search), getString(R.string.buscando));
        Spanned html = Html.fromHtml(texto);
        mQuery.setText(html);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.contenedor);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ResultsAdapter();
        recyclerView.setAdapter(mAdapter);

        // Fills the list with saved queries, so the screen shows history until a search replaces
        // it.
        history();

        // A launch with ACTION_SEARCH starts a search at once; any other intent leaves the history
        // list in place.
        customIntent(getIntent());
    }



    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        customIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(this);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the SearchView to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchResultsActivity.class)));

        searchView.setIconifiedByDefault(false);
        // The field starts expanded and not iconified, so the user can type without tapping first.
        MenuItemCompat.expandActionView(searchItem);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Reports every menu item as handled, so no item gets further default processing.
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(@NonNull String query) {
        // Returning true tells the SearchView the submit was handled here, so it does not fire its
        // own search intent.
        query(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone does nothing; only a submit starts a search.
        return true;
    }

    @Override
    public void onSuccess(ResultModel[] response) {
        // Replaces the list with a new one instead of clearing it; the adapter reads the field on
        // each call, so it sees the new list after the full refresh.
        mResultList = new ArrayList<>();
        Collections.addAll(mResultList, response);
        mAdapter.notifyDataSetChanged();

        // With no results, history is shown again and the heading reports that nothing matched q.
        if (mResultList.isEmpty()) {
            history();
            String texto = String.format(getString(R.string.query_error), getString(R.string.query_label_error), q, getString(R.string.query_label_error_text));
            Spanned html = Html.fromHtml(texto);
            mQuery.setText(html);
        }
        else {
            String texto = String.format(getString(R.string.query), getString(R.string.query_label_result), q);
            Spanned html = Html.fromHtml(texto);
            mQuery.setText(html);
        }

        // The dialog is closed only after the list and heading are updated.
        onProgress.dismiss();
    }

    @Override
    public void onError(int code, String message, String error) {
        onProgress.dismiss();
        Logger.e(TAG, "onError(): \ncode = [" + code + "], \nmessage = [" + message + "], \nerror = [" + error + "]");
        // Any code other than 20 shows a dialog with the server message; code 20 only puts the
        // history list back. Both paths then show the no-results heading.
        if (code != 20)
            onCreateDialog(message);
        else
            history();
        String texto = String.format(getString(R.string.query_error), getString(R.string.query_label_error), q, getString(R.string.query_label_error_text));
        Spanned html = Html.fromHtml(texto);
        mQuery.setText(html);

    }


    private void query(@NonNull String query) {
        // The trimmed text is saved to history with the current time in milliseconds before the
        // request is sent, so a failed search still appears in history.
        q = query.trim();
        mSearchHistory.addQuery(q, Calendar.getInstance().getTimeInMillis());
        String texto = String.format(getString(R.string.query), getString(R.string.query_label), q);
        Spanned html = Html.fromHtml(texto);
        mQuery.setText(html);
        // The progress dialog shows the same formatted heading.
        onProgress.setMessage(html);
        onProgress.show();
        onLoadQuery(q);
    }

    private void onLoadQuery(String q) {
        if (!mResultList.isEmpty()) {
            // Remove from the end so no item is skipped while the list shrinks
            for (int i = mResultList.size() - 1; i >= 0; i--) {
                mResultList.remove(i);
                mAdapter.notifyItemRemoved(i);
            }
        }

        try {
            // Encodes the query for the URL, e.g. "pollo asado" becomes "pollo+asado"; if encoding
            // fails, the raw text is used.
            q = URLEncoder.encode(q, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "onLoadQuery: ", e);
        }

        // The query is sent as the "texto" parameter on the search endpoint.
        String url = String.format("%s?texto=%s", API.getBuscar(), q);

        // The activity is passed for both listener arguments, and the reply is parsed as a
        // ResultModel array.
        GsonRequest<ResultModel[]> gsonRequest =
                new GsonRequest<>(
                        url,
                        ResultModel[].class,
                        this,
                        this
                );

        mRequestQueue.addToRequestQueue(gsonRequest);
    }

    /**
     * Clears the list and then loads saved queries; if parsing the history throws JSONException,
     * the list stays empty. The second notify shows the loaded rows.
     */
    private void history() {
        mResultList.clear();
        mAdapter.notifyDataSetChanged();

        try {
            mResultList.addAll(mSearchHistory.getQueries());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();

    }

    private void customIntent(@NonNull Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query(intent.getStringExtra(SearchManager.QUERY));
        }
    }

    /**
     * The adapter has no list of its own; each count and bind reads mResultList from the activity.
     */
    private class ResultsAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_search_result, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Holders of any other type are left unbound.
            if (viewHolder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) viewHolder;
                final ResultModel result = mResultList.get(position);

                holder.onBindView(result);

            }
        }

        @Override
        public int getItemCount() {
            return mResultList.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            View mCard;
            TextView mTitle, mDescription;
            ImageView mImage, mNext;

            public ViewHolder(@NonNull View v) {
                super(v);

                mCard = v;
                mTitle = (TextView) v.findViewById(R.id.title);
                mDescription = (TextView) v.findViewById(R.id.description);
                mImage = (ImageView) v.findViewById(R.id.icon);
                mNext = (ImageView) v.findViewById(R.id.next);

            }

            void onBindView(@NonNull final ResultModel result) {
                mTitle.setText(result.getTitulo());

                // History rows have type "QUERY": getDate holds epoch milliseconds as text,
                // formatted for the description, and the trailing icon becomes a delete button.
                if (result.getTipo().equals("QUERY")) {
                    mDescription.setText(onFormatDateTime.format(Long.valueOf(result.getDate())));
                    mNext.setImageResource(R.drawable.delete_history);
                    mImage.setImageResource(R.drawable.history);
                    mNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is looked up before removal so notifyItemRemoved gets
                            // the right index; the entry is deleted from storage by id and from
                            // the shown list.
                            int i = mResultList.indexOf(result);
                            mSearchHistory.removeQuery(result.getId());
                            mResultList.remove(result);
                            mAdapter.notifyItemRemoved(i);
                        }
                    });
                }
                else {
                    // Server results show the image from src and the type with only its first
                    // letter upper-case, e.g. "RESTAURANTE" becomes "Restaurante".
                    String url = result.getSrc();
                    mNext.setImageResource(R.drawable.next);
                    setImageUrl(mImage, url, true);
                    String str = result.getTipo().toLowerCase();
                    String s = str.substring(0, 1).toUpperCase() + str.substring(1);
                    mDescription.setText(s);
                }

                // A tap routes by type: PLAZA opens PlazaActivity with the id as "plaza_id",
                // RESTAURANTE opens the restaurant, PRODUCTO opens its restaurant on the menu tab
                // with the product and category, and QUERY runs the saved text again.
                mCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToRestaurant toRestaurant = new ToRestaurant(SearchResultsActivity.this);

                        if (result.getTipo().equals("PLAZA")) {
                            Intent intent = new Intent(SearchResultsActivity.this, PlazaActivity.class);
                            intent.putExtra("plaza_id", result.getId());
                            startActivity(intent);
                        }

                        if (result.getTipo().equals("RESTAURANTE")) {
                            toRestaurant.setId(result.getRestaurante());
                            toRestaurant.start();
                        }
                        else if (result.getTipo().equals("PRODUCTO")) {
                            toRestaurant.setId(result.getRestaurante());
                            // The product id and category are passed as strings.
                            toRestaurant.setExtraId(String.valueOf(result.getId()));
                            toRestaurant.setFragment(MenuRestauranteFragment.class);
                            toRestaurant.setCategoria(String.valueOf(result.getCategoria()));
                            toRestaurant.start();
                        }
                        else if (result.getTipo().equals("QUERY"))
                            query(result.getTitulo());
                    }
                });

            }

        }

    }

}
