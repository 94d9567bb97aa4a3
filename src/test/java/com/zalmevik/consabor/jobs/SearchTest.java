/*
 * Tests the search screen and the search history. The first test finds the searchable activity
 * from the manifest's default_searchable metadata and checks its results for a mall and a dish,
 * and where tapping each one leads. The second test feeds SearchHistory seven queries and checks
 * its cap, its ordering and how it merges repeats.
 */
package com.zalmevik.consabor.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zalmevik.consabor.Host;
import com.zalmevik.consabor.R;
import com.zalmevik.consabor.Ui;
import com.zalmevik.consabor.ui.activity.PlazaActivity;
import com.zalmevik.consabor.ui.activity.SearchResultsActivity;
import com.zalmevik.consabor.utils.model.ResultModel;
import com.zalmevik.consabor.utils.tools.SearchHistory;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void systemSearchListsResultsByTypeAndOpensThem() throws Exception {
        // As the system's search does on a search request from any screen: the application's
        // default searchable names the screen that takes the query.
        android.content.pm.PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The metadata value is appended to the package name on the next line, so the two together
        // must name SearchResultsActivity.
        String searchable = packages.getApplicationInfo(pkg, android.content.pm.PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "buenavista").setClassName(pkg, pkg + searchable);
        // resolveActivity only succeeds if the manifest declares that class for the intent.
        assertEquals(SearchResultsActivity.class.getName(), packages.resolveActivity(search, 0).activityInfo.name);
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
        RecyclerView list = results.findViewById(R.id.contenedor);
        Host.until("results", () -> Ui.findText(list, "Buenavista") != null);
        // "buenavista" matches exactly one result, the Buenavista mall.
        assertEquals(1, list.getAdapter().getItemCount());
        Ui.tapText(list, "Buenavista");
        // getNextStartedActivity takes the intent off Robolectric's queue, so it can be read only
        // once.
        Intent next = shadowOf(results).getNextStartedActivity();
        assertEquals(PlazaActivity.class.getName(), next.getComponent().getClassName());
        // The default -1 would show that plaza_id is missing; Buenavista's id is 1.
        assertEquals(1, next.getIntExtra("plaza_id", -1));

        // A dish found opens its restaurant's menu at the dish.
        search.putExtra(SearchManager.QUERY, "pepperoni");
        // The same intent is reused; putExtra replaces the earlier query with "pepperoni".
        SearchResultsActivity dishes = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
        Host.until("dish result", () -> Ui.findText(dishes.findViewById(R.id.contenedor), "Pizza Pepperoni") != null);
        Ui.tapText(dishes.findViewById(R.id.contenedor), "Pizza Pepperoni");
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        Host.until("menu opened", () -> shadowOf(dishes).peekNextStartedActivity() != null);
        // Opening the restaurant with that intent must show the dish's dialog, which is checked
        // next.
        Robolectric.buildActivity(com.zalmevik.consabor.ui.activity.RestauranteActivity.class, shadowOf(dishes).getNextStartedActivity()).setup();
        Host.until("the dish", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plato_title) != null);
        assertEquals("Pizza Pepperoni", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_plato_title)).getText().toString());
    }

    @Test
    public void historyKeepsTheNewestFiveWithoutRepeats() throws JSONException {
        SearchHistory history = new SearchHistory(RuntimeEnvironment.getApplication());
        // Adds q1 to q6 at times 1000 to 6000, one more than the five kept.
        for (int i = 1; i <= 6; i++) history.addQuery("q" + i, 1000L * i);
        // The padded " q3 " must be trimmed and merged with the earlier q3, taking the newer time
        // 9000.
        history.addQuery(" q3 ", 9000L);
        List<ResultModel> stored = history.getQueries();
        // Worked through: q1 is the oldest and is dropped, and q3 moves to the front, giving q3,
        // q6, q5, q4, q2.
        assertEquals(5, stored.size());
        assertEquals("q3", stored.get(0).getTitulo());
        // Entries read back from the history are tagged as type "QUERY".
        assertEquals("QUERY", stored.get(0).getTipo());
        assertEquals("q6", stored.get(1).getTitulo());
        assertEquals("q2", stored.get(4).getTitulo());
    }
}
