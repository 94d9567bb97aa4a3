/*
 * Converts between model objects, SQLite rows and JSON, with Gson as the bridge both ways.
 * Outgoing, an instance is serialized by its runtime fields, reparsed into a map and flattened
 * into string ContentValues. Incoming, cursor columns are copied by name into an org.json object
 * or array whose text Gson binds onto a target class, so field names must match column names. The
 * readers differ in how they move the cursor and whether they close it.
 */
package com.zalmevik.consabor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentData implements Serializable {

    public ContentData() {

    }

    /**
     * Gson omits null fields by default, so an unset field produces no key here and later no
     * column.
     */
    @Override
    public String toString() {

        Gson gson = new Gson();

        return gson.toJson(this);

    }

    /**
     * Untyped Gson parsing yields Double for every number, so an int field 5 comes back as 5.0.
     */
    private HashMap<String, Object> toHashMap(){

        Gson gson = new Gson();

        return gson.fromJson(this.toString(), new TypeToken<HashMap<String, Object>>() {}.getType());

    }

    /**
     * Strings pass unchanged, Lists are re-encoded as JSON array text and everything else goes
     * through String.valueOf, so 5 becomes "5.0" and true becomes "true".
     */
    @NonNull
    public ContentValues toContentValues(){

        ContentValues values = new ContentValues();

        for (Map.Entry<String, Object> pair : this.toHashMap().entrySet()) {

            if( pair.getValue() instanceof String  ){
                values.put(pair.getKey(), (String) pair.getValue());
            }
            else if( pair.getValue() instanceof List ){

                Gson gson = new Gson();

                values.put(pair.getKey(), gson.toJson(pair.getValue()));

            }
            else{
                values.put(pair.getKey(), String.valueOf(pair.getValue()));
            }

        }


        return values;

    }

    /**
     * Binds only the first row and returns null for an empty cursor; the cursor is closed once a
     * row has been read.
     */
    protected static <T> T toClazz(@NonNull Cursor cursor, @NonNull Class<T> clase) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        T clazz = null;

        // Only the first row is read
        if (cursor.moveToFirst()) {

            for (int i = 0; i < cursor.getColumnCount(); ++i) {

                int type = cursor.getType(i);

                // BLOB columns match no case and are dropped; for NULL, getString gives null and
                // put with null removes the key, so the bound field stays unset.
                switch (type) {
                    case Cursor.FIELD_TYPE_FLOAT:
                        // put rejects NaN and infinite doubles with JSONException, hence the
                        // throws clause.
                        jsonObject.put(cursor.getColumnName(i), cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        jsonObject.put(cursor.getColumnName(i), cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                        break;
                }

            }

            cursor.close();

            Gson gson = new Gson();

            clazz = gson.fromJson(jsonObject.toString(), clase);


        }

        return clazz;

    }

    /**
     * Reads from the current position onward, so a fresh cursor gives every row; because the JSON
     * is an array, clase must be something Gson fills from one, such as an array class, and zero
     * rows give an empty result rather than null.
     */
    protected static <T> T toClazzList(@NonNull Cursor cursor, @NonNull Class<T> clase) throws JSONException {

        JSONArray jsonArray = new JSONArray();

        T clazz = null;

        try{
            while (cursor.moveToNext()) {

                JSONObject jsonObject = new JSONObject();

                for (int i = 0; i < cursor.getColumnCount(); ++i) {

                    int type = cursor.getType(i);

                    switch (type) {
                        case Cursor.FIELD_TYPE_FLOAT:
                            jsonObject.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            jsonObject.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                    }

                }

                jsonArray.put(jsonObject);

            }
        }
        finally {

            // Closed even when put throws, and before Gson runs, since only the JSON text is
            // needed from here on.
            cursor.close();

        }

        Gson gson = new Gson();

        clazz = gson.fromJson(jsonArray.toString(), clase);

        return clazz;

    }

    /**
     * Same row mapping as toClazz but returns the JSON itself; an empty cursor gives an empty
     * object, and the cursor stays open.
     */
    @NonNull
    public static JSONObject toJsonObjectSingle(@NonNull Cursor cursor) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        if (cursor.moveToFirst()) {

            for (int i = 0; i < cursor.getColumnCount(); ++i) {

                int type = cursor.getType(i);

                switch (type) {
                    case Cursor.FIELD_TYPE_FLOAT:
                        jsonObject.put(cursor.getColumnName(i), cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        jsonObject.put(cursor.getColumnName(i), cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                        break;
                }

            }

        }

        return jsonObject;

    }

    /**
     * move is relative to the current position: from a fresh cursor at -1, index 3 lands on row 2.
     * Out of range yields an empty object; after a row is read the cursor is closed.
     */
    @NonNull
    protected JSONObject toJsonObject(@NonNull Cursor cursor, int index) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        if (cursor.move(index)) {

            for (int i = 0; i < cursor.getColumnCount(); ++i) {

                int type = cursor.getType(i);

                switch (type) {
                    case Cursor.FIELD_TYPE_FLOAT:
                        jsonObject.put(cursor.getColumnName(i), cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        jsonObject.put(cursor.getColumnName(i), cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_NULL:
                        jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                        break;
                }

            }

            cursor.close();

        }

        return jsonObject;

    }

    /**
     * Numbers arrive as Double, so 12 is stored as "12.0"; every other value is cast straight to
     * String, so it must already be a JSON string.
     */
    @NonNull
    protected static ContentValues toContentValues(@NonNull JSONObject jsonObject){

        Gson gson = new Gson();

        HashMap<String, Object> hashMap = gson.fromJson(jsonObject.toString(), new TypeToken<HashMap<String, Object>>() {}.getType());

        ContentValues values = new ContentValues();

        for (Map.Entry<String, Object> pair : hashMap.entrySet()) {

            if( pair.getValue() instanceof Number ){
                values.put(pair.getKey(), String.valueOf(pair.getValue()));
            }
            else{
                values.put(pair.getKey(), (String) pair.getValue());
            }

        }

        return values;

    }

}
