package com.zalmevik.consabor.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.zalmevik.consabor.database.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers which items a list request returned, in order, in the entry and response tables.
 * An entry is keyed by url, modo, extra (the category) and location; it stays valid for
 * priority hours after its last successful answer. The items themselves live in their own
 * tables; a response row holds only the item's id.
 */
public class Cache extends Database {

    private static final String STATUS_PENDING = "PENDING";
    private static final String STATUS_SUCCESS = "SUCCESS";
    private static final String STATUS_ERROR = "ERROR";

    private static Cache instance;

    private final Context mContext;

    private Cache(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized Cache getInstance(@NonNull Context context) {
        if (instance == null) instance = new Cache(context);
        return instance;
    }

    /**
     * getInstance(Context) must have run first.
     */
    public static synchronized Cache getInstance() {
        if (instance == null) throw new NullPointerException("Cache no esta inicializado!");
        return instance;
    }

    public boolean isValidCache(String url, String modo, @Nullable String extra, @Nullable Double latitude, @Nullable Double longitude) {
        List<String> args = new ArrayList<>();
        String where = key(url, modo, extra, latitude, longitude, args)
                + " AND status = ? AND updated_at >= datetime('now', 'localtime', '-' || priority || ' hours')";
        args.add(STATUS_SUCCESS);
        Cursor cursor = query(mContext, "entry", new String[]{"id"}, where, args.toArray(new String[0]), null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Starts (or restarts) the entry for a request about to be sent; earlier items stay until the
     * answer replaces them.
     */
    public void createEntry(String url, String modo, @Nullable String extra, @Nullable Double latitude, @Nullable Double longitude, int priority) {
        ContentValues values = new ContentValues();
        values.put("priority", priority);
        values.put("status", STATUS_PENDING);
        if (findEntry(url, modo, extra, latitude, longitude) == null) {
            values.put("method", "GET");
            values.put("path", url);
            values.put("modo", modo);
            values.put("extra", extra);
            values.put("latitude", latitude == null ? null : String.valueOf(latitude));
            values.put("longitude", longitude == null ? null : String.valueOf(longitude));
            insert(mContext, "entry", values);
        } else {
            List<String> args = new ArrayList<>();
            update(mContext, "entry", values, key(url, modo, extra, latitude, longitude, args), args.toArray(new String[0]));
        }
    }

    /**
     * Stores the ids of the answered items in their order. The first page (or an unpaged answer)
     * replaces what the entry held; later pages are added after it.
     */
    public void updateData(String url, String modo, @Nullable String extra, @Nullable Double latitude, @Nullable Double longitude, @NonNull List<?> data, @Nullable Integer page) {
        Long entryId = findEntry(url, modo, extra, latitude, longitude);
        if (entryId == null) return;
        String[] entryArgs = {String.valueOf(entryId)};
        if (page == null || page <= 1) {
            delete(mContext, "response", "entry_id = ?", entryArgs);
        } else {
            delete(mContext, "response", "entry_id = ? AND page >= ?", new String[]{entryArgs[0], String.valueOf(page)});
        }
        Gson gson = new Gson();
        int orden = 0;
        for (Object item : data) {
            ContentValues values = new ContentValues();
            values.put("id", gson.toJsonTree(item).getAsJsonObject().get("id").getAsString());
            values.put("page", page == null ? 1 : page);
            values.put("orden", orden++);
            values.put("entry_id", entryId);
            insert(mContext, "response", values);
        }
        ContentValues entry = new ContentValues();
        entry.put("status", STATUS_SUCCESS);
        entry.put("code", 200);
        entry.putNull("response");
        setUpdated(entry);
        update(mContext, "entry", entry, "id = ?", entryArgs);
    }

    /**
     * Records a failed answer; the entry is then not valid and the items it held stay.
     */
    public void updateEntry(String url, String modo, @Nullable String extra, @Nullable Double latitude, @Nullable Double longitude, int code, String message) {
        ContentValues values = new ContentValues();
        values.put("status", STATUS_ERROR);
        values.put("code", code);
        values.put("response", message);
        List<String> args = new ArrayList<>();
        update(mContext, "entry", values, key(url, modo, extra, latitude, longitude, args), args.toArray(new String[0]));
    }

    /**
     * The ids (column 0) the entry without a category holds, in answer order.
     */
    public Cursor selectData(String url, String modo, @Nullable Double latitude, @Nullable Double longitude) {
        return selectRestaurants(url, modo, null, latitude, longitude);
    }

    /**
     * The ids (column 0) the entry of one category holds, in answer order.
     */
    public Cursor selectRestaurants(String url, String modo, @Nullable String categoria, @Nullable Double latitude, @Nullable Double longitude) {
        Long entryId = findEntry(url, modo, categoria, latitude, longitude);
        return query(mContext, "response", new String[]{"id"}, "entry_id = ?",
                new String[]{String.valueOf(entryId == null ? -1 : entryId)}, "page, orden");
    }

    @Nullable
    private Long findEntry(String url, String modo, @Nullable String extra, @Nullable Double latitude, @Nullable Double longitude) {
        List<String> args = new ArrayList<>();
        Cursor cursor = query(mContext, "entry", new String[]{"id"}, key(url, modo, extra, latitude, longitude, args), args.toArray(new String[0]), null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String key(String url, String modo, @Nullable String extra, @Nullable Double latitude, @Nullable Double longitude, List<String> args) {
        args.add(url);
        args.add(modo);
        return "path = ? AND modo = ?"
                + match("extra", extra, args)
                + match("latitude", latitude == null ? null : String.valueOf(latitude), args)
                + match("longitude", longitude == null ? null : String.valueOf(longitude), args);
    }

    private static String match(String column, @Nullable String value, List<String> args) {
        if (value == null) return " AND " + column + " IS NULL";
        args.add(value);
        return " AND " + column + " = ?";
    }

    private static void setUpdated(ContentValues values) {
        values.put("updated_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
    }
}
