/*
 * Keeps a local SQLite table of device uuids, each with two counters, pusher and pushwoosh. insert
 * adds an unknown uuid with the model's values. For a known uuid, update reads the stored row as
 * JSON, increments one counter depending on which model field is nonzero, and writes the row back.
 * isContainId decides between the two paths through a one-column lookup. Each lookup cursor made
 * here is closed by its caller.
 */
package com.zalmevik.consabor.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.zalmevik.consabor.database.Database;
import com.zalmevik.consabor.database.model.ModelUuid;
import com.zalmevik.consabor.database.table.Uuid;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUuid extends Database implements Uuid {

    //region Querys
    public static final String SQL_CREATE_TABLE_UUID =
            "CREATE TABLE uuid (uuid TEXT PRIMARY KEY, "
                    + "pusher INTEGER DEFAULT '0', "
                    + "pushwoosh INTEGER DEFAULT '0', "
                    + "UNIQUE (uuid))";
    //endregion

    //region Select
    private static Cursor findById(@NonNull Context context, String id) {
        // Projects only the uuid column, since isContainId just needs to know whether a row
        // exists.
        return query(context, "uuid", new String[] { "uuid" },
                "uuid = ?", new String[] { String.valueOf(id) });
    }

    public static Cursor findAll(@NonNull Context context) {
        // Returns full rows in descending uuid order; the caller must close the cursor.
        final String query = "SELECT * FROM uuid ORDER BY uuid DESC";
        return rawQuery(context, query);
    }

    /**
     * Projects exactly the three columns that update turns into JSON and writes back.
     */
    private static Cursor findUUID(@NonNull Context context, String id) {
        return query(context, "uuid", new String[] { "uuid", "pusher", "pushwoosh" },
                "uuid = ?", new String[] { id });
    }
    //endregion

    //region Insert
    public static boolean insert(@NonNull Context context, @NonNull ModelUuid data) {
        // A new uuid is inserted with the model's values. A known one goes through update, which
        // bumps a stored counter instead of copying the model, and is not new.
        if (!isContainId(context, data.getUuid())) {
            ContentValues values = data.toContentValues();
            // Returns insert's result, which is the only true result this method can give.
            return insert(context, "uuid", values);
        } else {
            update(context, data);
            return false;
        }
    }
    //endregion

    //region Update
    private static boolean update(@NonNull Context context, @NonNull ModelUuid model) {
        boolean response = false;
        Cursor cursor = findUUID(context, model.getUuid());
        try {
            JSONObject data = toJsonObjectSingle(cursor);

            int pushwoosh = data.getInt("pushwoosh");
            int pusher = data.getInt("pusher");
            // The pusher field takes precedence: if it is nonzero, only pusher grows, even when
            // pushwoosh is also nonzero. For example, stored pusher 2 with model pusher 1 is
            // written as 3. When both fields are zero the row is rewritten unchanged.
            if (model.getPusher() != 0) {
                data.put("pusher", ++pusher);
            } else if (model.getPushwoosh() != 0) {
                data.put("pushwoosh", ++pushwoosh);
            }

            ContentValues values = toContentValues(data);

            response = update(context, "uuid",
                    values, "uuid = ?", new String[] { model.getUuid() });
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        return response;
    }
    //endregion

    //region Conditions
    private static boolean isContainId(@NonNull Context context, String id) {
        Cursor cursor = findById(context, id);
        // moveToFirst already fails on an empty cursor, so a true result means at least one row.
        boolean isAvailable = (cursor.moveToFirst() && cursor.getCount() > 0);

        cursor.close();
        return isAvailable;
    }
    //endregion
}
