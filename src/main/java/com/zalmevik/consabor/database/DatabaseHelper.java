/*
 * Opens the app's SQLite file, defines its schema and runs every query and change forwarded by
 * Database. The instanceof test is true for any non-null database, so statements go through the
 * New Relic SQLiteInstrumentation wrapper. Each access method calls getWritableDatabase, which
 * opens the file and runs onCreate on first use; the methods synchronize on this helper and reduce
 * results to a Cursor or a success flag.
 */
package com.zalmevik.consabor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.support.annotation.NonNull;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.zalmevik.consabor.database.data.DataPedido;
import com.zalmevik.consabor.database.data.DataRestaurante;

class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getName();
    /**
     * File name in the app's database directory; another name opens a separate, empty database.
     */
    private static final String DATABASE_NAME = "consabor.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, not onCreate, on existing files.
     */
    private static final int DATABASE_VERSION = 1;

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file is new, issuing fourteen statements in order; SQLiteOpenHelper wraps
     * this in a transaction, so one failure rolls back the rest. Flag columns are TEXT defaulting
     * to 'false', matching the "true"/"false" strings ContentData writes.
     */
    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {

        // pay requires reference and pedido_id; fecha_inicial takes the local time of insert,
        // while fecha_final has no default and stays null until set.
        if(db instanceof SQLiteDatabase ){
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "CREATE TABLE pay (_id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, reference TEXT NOT NULL, orderId TEXT, authorizationCode TEXT, state TEXT, responseCode TEXT, transactionId TEXT, trazabilityCode TEXT, pendingReason TEXT, value TEXT, pedido_id INTEGER NOT NULL, fecha_inicial DATETIME DEFAULT (datetime('now','localtime')), fecha_final DATETIME, UNIQUE (_id))");
        }
        else{
            db.execSQL( "CREATE TABLE pay (_id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, reference TEXT NOT NULL, orderId TEXT, authorizationCode TEXT, state TEXT, responseCode TEXT, transactionId TEXT, trazabilityCode TEXT, pendingReason TEXT, value TEXT, pedido_id INTEGER NOT NULL, fecha_inicial DATETIME DEFAULT (datetime('now','localtime')), fecha_final DATETIME, UNIQUE (_id))" );
        }

        // The quoted '0' defaults are stored as integer 0 because INTEGER affinity converts
        // numeric text.
        if(db instanceof SQLiteDatabase ){
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "CREATE TABLE uuid (uuid TEXT PRIMARY KEY, pusher INTEGER DEFAULT '0', pushwoosh INTEGER DEFAULT '0', UNIQUE (uuid))");
        }
        else{
            db.execSQL( "CREATE TABLE uuid (uuid TEXT PRIMARY KEY, pusher INTEGER DEFAULT '0', pushwoosh INTEGER DEFAULT '0', UNIQUE (uuid))" );
        }

        // An INTEGER PRIMARY KEY id is the rowid: a supplied id is stored as given, and an insert
        // without one gets the next free rowid.
        if(db instanceof SQLiteDatabase ){
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "CREATE TABLE plaza (id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, url_logo TEXT, url_portada TEXT, url_card_portada TEXT, favorito TEXT DEFAULT 'false', abierto TEXT DEFAULT 'false', orden INTEGER DEFAULT '0', UNIQUE (id))");
        }
        else{
            db.execSQL( "CREATE TABLE plaza (id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, url_logo TEXT, url_portada TEXT, url_card_portada TEXT, favorito TEXT DEFAULT 'false', abierto TEXT DEFAULT 'false', orden INTEGER DEFAULT '0', UNIQUE (id))" );
        }

        if(db instanceof SQLiteDatabase ){
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "CREATE TABLE categoria (id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, nombre_icono TEXT, review TEXT, UNIQUE (id))");
        }
        else{
            db.execSQL( "CREATE TABLE categoria (id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, nombre_icono TEXT, review TEXT, UNIQUE (id))" );
        }

        // The two shared statements come from the DataRestaurante and DataPedido constants and run
        // the same way as the inline ones.
        if(db instanceof SQLiteDatabase ){
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, DataRestaurante.SQL_CREATE_TABLE_RESTAURANTE);
        }
        else{
            db.execSQL( DataRestaurante.SQL_CREATE_TABLE_RESTAURANTE );
        }

        if(db instanceof SQLiteDatabase ){
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "CREATE TABLE menu (id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, nombre_icono TEXT, restaurante_id TEXT NOT NULL, UNIQUE (id))");
        }
        else{
            db.execSQL( "CREATE TABLE menu (id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, nombre_icono TEXT, restaurante_id TEXT NOT NULL, UNIQUE (id))" );
        }

        // Prices are INTEGER and flags are text; ContentData sends 1500 as "1500.0", which INTEGER
        // affinity stores as 1500 because it has no fractional part.
        if(db instanceof SQLiteDatabase ){
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "CREATE TABLE plato (id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, descripcion TEXT, imagen_url TEXT, precio INTEGER DEFAULT 0, precio_default INTEGER DEFAULT 0, porcentaje_descuento INTEGER DEFAULT 0, is_promocion TEXT DEFAULT 'false', is_favorito TEXT DEFAULT 'false', habilitado TEXT DEFAULT 'false', tiene_adicionales TEXT DEFAULT 'false', categoria_id INTEGER DEFAULT 0, UNIQUE (id))");
        }
        else{
            db.execSQL( "CREATE TABLE plato (id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, descripcion TEXT, imagen_url TEXT, precio INTEGER DEFAULT 0, precio_default INTEGER DEFAULT 0, porcentaje_descuento INTEGER DEFAULT 0, is_promocion TEXT DEFAULT 'false', is_favorito TEXT DEFAULT 'false', habilitado TEXT DEFAULT 'false', tiene_adicionales TEXT DEFAULT 'false', categoria_id INTEGER DEFAULT 0, UNIQUE (id))" );
        }

        if(db instanceof SQLiteDatabase ){
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "CREATE TABLE adicional (id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, tipo TEXT, UNIQUE (id))");
        }
        else{
            db.execSQL( "CREATE TABLE adicional (id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, tipo TEXT, UNIQUE (id))" );
        }

        // adicional_id has no FOREIGN KEY clause, so SQLite checks no link to adicional and
        // accepts the default 0.
        if(db instanceof SQLiteDatabase ){
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "CREATE TABLE opcion (id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, precio INTEGER default 0, adicional_id INTEGER default 0, UNIQUE (id))");
        }
        else{
            db.execSQL( "CREATE TABLE opcion (id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, precio INTEGER default 0, adicional_id INTEGER default 0, UNIQUE (id))" );
        }

        if(db instanceof SQLiteDatabase ){
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, DataPedido.SQL_CREATE_TABLE_PEDIDO);
        }
        else{
            db.execSQL( DataPedido.SQL_CREATE_TABLE_PEDIDO );
        }

        // Its own AUTOINCREMENT _id lets the same plato_id appear in several rows of one pedido;
        // adicionales defaults to '[]', the JSON array text ContentData writes for List fields.
        if(db instanceof SQLiteDatabase ){
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "CREATE TABLE plato_pedido (_id INTEGER PRIMARY KEY AUTOINCREMENT, pedido_id INTEGER NOT NULL, plato_id INTEGER  NOT NULL, id_registro INTEGER DEFAULT 0, cantidad INTEGER DEFAULT 1, precio INTEGER DEFAULT 0, porcentaje_descuento INTEGER DEFAULT 0, total INTEGER DEFAULT 0, observacion TEXT DEFAULT '', adicionales TEXT DEFAULT '[]', UNIQUE (_id))");
        }
        else{
            db.execSQL( "CREATE TABLE plato_pedido (_id INTEGER PRIMARY KEY AUTOINCREMENT, pedido_id INTEGER NOT NULL, plato_id INTEGER  NOT NULL, id_registro INTEGER DEFAULT 0, cantidad INTEGER DEFAULT 1, precio INTEGER DEFAULT 0, porcentaje_descuento INTEGER DEFAULT 0, total INTEGER DEFAULT 0, observacion TEXT DEFAULT '', adicionales TEXT DEFAULT '[]', UNIQUE (_id))" );
        }

        // The key is TEXT, but the table still has a hidden rowid, which is what insert reports.
        if(db instanceof SQLiteDatabase ){
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "CREATE TABLE direccion (id TEXT NOT NULL PRIMARY KEY, nombre TEXT, direccion TEXT NOT NULL, barrio TEXT, ciudad TEXT, referencia TEXT, latitude TEXT, longitude TEXT, UNIQUE (id))");
        }
        else{
            db.execSQL( "CREATE TABLE direccion (id TEXT NOT NULL PRIMARY KEY, nombre TEXT, direccion TEXT NOT NULL, barrio TEXT, ciudad TEXT, referencia TEXT, latitude TEXT, longitude TEXT, UNIQUE (id))" );
        }

        // method, path, modo and status are required; created_at and updated_at both default to
        // the local time of insert, and priority to 0.
        if ( db instanceof SQLiteDatabase ) {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "CREATE TABLE entry (id INTEGER PRIMARY KEY AUTOINCREMENT, method TEXT NOT NULL, path TEXT NOT NULL, modo TEXT NOT NULL, extra TEXT, latitude TEXT, longitude TEXT, priority INTEGER DEFAULT '0', status TEXT NOT NULL, code INTEGER, response TEXT, created_at DATETIME DEFAULT (datetime('now','localtime')), updated_at DATETIME DEFAULT (datetime('now','localtime')), UNIQUE (id))");
        }else{
            db.execSQL("CREATE TABLE entry (id INTEGER PRIMARY KEY AUTOINCREMENT, method TEXT NOT NULL, path TEXT NOT NULL, modo TEXT NOT NULL, extra TEXT, latitude TEXT, longitude TEXT, priority INTEGER DEFAULT '0', status TEXT NOT NULL, code INTEGER, response TEXT, created_at DATETIME DEFAULT (datetime('now','localtime')), updated_at DATETIME DEFAULT (datetime('now','localtime')), UNIQUE (id))");
        }

        // entry_id has no FOREIGN KEY clause, so deleting an entry row leaves its response rows in
        // place.
        if ( db instanceof SQLiteDatabase ) {
            SQLiteInstrumentation.execSQL((SQLiteDatabase) db, "CREATE TABLE response (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, page INTEGER, orden INTEGER, entry_id INTEGER, UNIQUE (_id))");
        }else{
            db.execSQL("CREATE TABLE response (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, page INTEGER, orden INTEGER, entry_id INTEGER, UNIQUE (_id))");
        }

    }

    /**
     * Empty: at version 1 this never runs, and after a version bump existing files keep their
     * version 1 tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }



    synchronized Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

        // After the first open, getWritableDatabase returns the helper's cached connection, so
        // calling it per query does not reopen the file.
        SQLiteDatabase database = this.getWritableDatabase();

        // selection keeps its ? placeholders and selectionArgs are bound at execution; a null
        // groupBy, having, orderBy or limit leaves that clause out.
        String sql = SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection, groupBy, having, orderBy, limit);

        if(database instanceof SQLiteDatabase ){
            return SQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, selectionArgs);
        }
        else{
            return database.rawQuery(sql, selectionArgs);
        }

    }

    /**
     * Nothing is bound, so sql must be complete text.
     */
    synchronized Cursor rawQuery(@NonNull String sql) {

        SQLiteDatabase database = this.getWritableDatabase();

        if(database instanceof SQLiteDatabase ){
            return SQLiteInstrumentation.rawQuery((SQLiteDatabase) database, sql, null);
        }
        else{
            return database.rawQuery(sql, null);
        }

    }

    /**
     * For statements that return no rows; invalid SQL throws SQLException to the caller.
     */
    synchronized void execSQL(@NonNull String sql) throws SQLException {

        SQLiteDatabase database = this.getWritableDatabase();

        if(database instanceof SQLiteDatabase ){
            SQLiteInstrumentation.execSQL((SQLiteDatabase) database, sql);
        }
        else{
            database.execSQL(sql);
        }



    }

    /**
     * insert returns the new rowid, or -1 after catching an error, so true means a row was added;
     * but an explicit key of 0, such as plaza id 0, is stored and still reports false.
     */
    synchronized boolean insert(String table, String nullColumnHack, ContentValues contentValues) {

        SQLiteDatabase database = this.getWritableDatabase();

        long result;

        if(database instanceof SQLiteDatabase ){
            result = SQLiteInstrumentation.insert((SQLiteDatabase) database, table, nullColumnHack, contentValues);
        }
        else{
            result = database.insert(table, nullColumnHack, contentValues);
        }

        return  result > 0;

    }

    /**
     * result counts changed rows; no match gives false rather than an error.
     */
    synchronized boolean update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {

        SQLiteDatabase database = this.getWritableDatabase();

        int result;

        if(database instanceof SQLiteDatabase ){
            result = SQLiteInstrumentation.update((SQLiteDatabase) database, table, contentValues, whereClause, whereArgs);
        }
        else{
            result = database.update(table, contentValues, whereClause, whereArgs);
        }

        return result > 0;

    }

    /**
     * A null whereClause removes every row, so false here can simply mean the table was already
     * empty.
     */
    synchronized boolean delete(String table, String whereClause, String[] whereArgs) {

        SQLiteDatabase database = this.getWritableDatabase();

        int result;

        if(database instanceof SQLiteDatabase ){
            result = SQLiteInstrumentation.delete((SQLiteDatabase) database, table, whereClause, whereArgs);
        }
        else{
            result = database.delete(table, whereClause, whereArgs);
        }

        return result > 0;
    }

}
