/*
 * Exercises Cache, reached through getInstance, whose entries are keyed by URL, modo, category and
 * an optional latitude and longitude. A test creates an entry and fills it page by page through
 * updateData. It checks the entry with isValidCache and reads it back with selectRestaurants,
 * whose cursor holds the stored item ids in its first column.
 */
package com.zalmevik.consabor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zalmevik.consabor.database.model.ModelCategoria;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    private static List<ModelCategoria> items(int... ids) {
        List<ModelCategoria> list = new ArrayList<>();
        // Each item is parsed from JSON that has only an id and a name; for example, 3 gives
        // {"id":3,"nombre":"c3"}.
        for (int id : ids) list.add(new Gson().fromJson("{\"id\":" + id + ",\"nombre\":\"c" + id + "\"}", ModelCategoria.class));
        return list;
    }

    private static List<String> ids(Cursor cursor) {
        List<String> out = new ArrayList<>();
        while (cursor.moveToNext()) out.add(cursor.getString(0));
        // The helper closes the cursor after reading it, so callers can pass selectRestaurants
        // straight in.
        cursor.close();
        return out;
    }

    @Test
    public void entryIsValidOnlyAfterASuccessfulAnswer() {
        Cache cache = Cache.getInstance();
        assertFalse(cache.isValidCache("/u", "interno", "1", null, null));
        cache.createEntry("/u", "interno", "1", null, null, 1);
        // An entry that was created but has no data is not valid yet; updateData is what makes it
        // valid.
        assertFalse(cache.isValidCache("/u", "interno", "1", null, null));
        cache.updateData("/u", "interno", "1", null, null, items(3, 1), null);
        assertTrue(cache.isValidCache("/u", "interno", "1", null, null));
        // A failed answer, status 500, makes the entry invalid but keeps its rows. The ids 3 and
        // then 1 still come back in stored order, not sorted.
        cache.updateEntry("/u", "interno", "1", null, null, 500, "fallo");
        assertFalse(cache.isValidCache("/u", "interno", "1", null, null));
        assertEquals(Arrays.asList("3", "1"), ids(cache.selectRestaurants("/u", "interno", "1", null, null)));
    }

    @Test
    public void selectKeepsEntriesApartByModoCategoryAndLocation() {
        Cache cache = Cache.getInstance();
        cache.createEntry("/r", "interno", "0", null, null, 1);
        cache.updateData("/r", "interno", "0", null, null, items(1, 2), 1);
        // Page 2 adds to page 1, so the interno entry for category 0 holds 1, 2 and 3.
        cache.updateData("/r", "interno", "0", null, null, items(3), 2);
        cache.createEntry("/r", "domicilio", "0", 10.5, -74.8, 4);
        cache.updateData("/r", "domicilio", "0", 10.5, -74.8, items(9), 1);
        cache.createEntry("/r", "interno", "2", null, null, 1);
        cache.updateData("/r", "interno", "2", null, null, items(5), 1);

        assertEquals(Arrays.asList("1", "2", "3"), ids(cache.selectRestaurants("/r", "interno", "0", null, null)));
        assertEquals(Arrays.asList("9"), ids(cache.selectRestaurants("/r", "domicilio", "0", 10.5, -74.8)));
        // A latitude of 10.6 instead of 10.5 is another key, so it finds nothing.
        assertEquals(Arrays.asList(), ids(cache.selectRestaurants("/r", "domicilio", "0", 10.6, -74.8)));
        assertEquals(Arrays.asList("5"), ids(cache.selectRestaurants("/r", "interno", "2", null, null)));

        // a new first page replaces the pages the entry held
        cache.updateData("/r", "interno", "0", null, null, items(7), 1);
        assertEquals(Arrays.asList("7"), ids(cache.selectRestaurants("/r", "interno", "0", null, null)));
    }
}
