/*
 * Names the uuid table, whose columns match ModelUuid's JSON keys; BaseColumns adds _ID.
 */
package com.zalmevik.consabor.database.table;

import android.provider.BaseColumns;

public interface Uuid extends BaseColumns {
    String TABLE = "uuid";
    String _UUID = "uuid";
    String _PUSHER = "pusher";
    String _PUSHWOOSH = "pushwoosh";
}
