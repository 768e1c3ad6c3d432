package com.calnorel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnorel.SbApplication;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Cache of JSON responses keyed by request url and stored in SQLite. Reads and writes are limited
 * to the current userId, except clear() and the trimming in updateSize().
 */
public class SbJsonCache {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String TAG = "SbJsonCache";

    private static SbJsonCache instance;

    /**
     * Gets the single instance of SbJsonCache
     *
     * @return new or existing instance of SbJsonCache
     */
    public static SbJsonCache getInstance() {
        // resetting user id each time so that this memory instance is updated
        if (instance == null) {
            instance = new SbJsonCache(SbApplication.getAppContext());
        } else {
            instance.setUserId(PreferenceUtils.getUserId(SbApplication.getAppContext()) + "");
        }

        return instance;
    }

    private String userId = "0";

    /**
     * Sets the user id
     *
     * @param userId id of the user
     */
    protected void setUserId(String userId) {
        this.userId = userId;
    }

    private SQLiteDatabase database;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE = "sbcache.db";

        private static final int VERSION = 2;

        private static DatabaseHelper instance = null;

        public static final String TABLE = "json_cache";

        public static final String COLUMN_USER = "user_id";

        public static final String COLUMN_URL = "url";

        public static final String COLUMN_TIMESTAMP = "timestamp";

        public static final String COLUMN_DATA = "data";

        /**
         * The primary key allows one row per user and url. The timestamp text is fixed-width with
         * the most significant field first, so sorting it as text gives time order.
         */
        private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "("
                + COLUMN_USER + " INTEGER, " + COLUMN_URL + " TEXT, " + COLUMN_TIMESTAMP
                + " DATETIME DEFAULT CURRENT_TIMESTAMP," + COLUMN_DATA
                + " TEXT," + "PRIMARY KEY(" + COLUMN_USER + ", " + COLUMN_URL + ")" + ")";

        private static final String TABLE_DELETE = "DROP TABLE IF EXISTS " + TABLE;

        private static final String DELETE_RESOURCE_TABLE = "DROP TABLE IF EXISTS resource_cache";

        private static final String DELETE_XML_TABLE = "DROP TABLE IF EXISTS xml_cache";

        /*
         * (non-Javadoc)
         *
         * @see
         * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database
         * .sqlite.SQLiteDatabase)
         */
        @Override
        public void onCreate(SQLiteDatabase SQLiteDatabase) {
            SQLiteDatabase.execSQL(TABLE_CREATE);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database
         * .sqlite.SQLiteDatabase, int, int)
         */
        @Override
        public void onUpgrade(SQLiteDatabase SQLiteDatabase, int oldVersion, int newVersion) {
            // Any upgrade that reaches version 2 rebuilds json_cache, dropping every cached row,
            // and removes two older cache tables. An upgrade to any other version changes nothing.
            if (newVersion == 2) {
                SQLiteDatabase.execSQL(TABLE_DELETE);
                SQLiteDatabase.execSQL(TABLE_CREATE);
                SQLiteDatabase.execSQL(DELETE_XML_TABLE);
                SQLiteDatabase.execSQL(DELETE_RESOURCE_TABLE);
            }
        }

        /**
         * Instantiates a new database helper.
         *
         * @param context the context
         */
        private DatabaseHelper(Context context) {
            super(context, DATABASE, null, VERSION);
        }

        /**
         * Gets the instance of the database.
         *
         * @return the instance is a singleton.
         */
        public static DatabaseHelper getInstance() {
            if (instance == null) {
                instance = new DatabaseHelper(SbApplication.getAppContext());
            }
            return instance;
        }
    }

    private SbJsonCache(Context context) {
        userId = "" + PreferenceUtils.getUserId(context);
        database = null;
    }

    /**
     * Opens the database.
     */
    public void open() {
        database = DatabaseHelper.getInstance().getWritableDatabase();
    }

    /**
     * Closes the database.
     */
    public void close() {
        database.close();
    }

    private SQLiteDatabase getDatabase() {
        // The database is reopened on demand, so calls made after close() still work.
        if (database == null || !database.isOpen()) {
            open();
        }
        return database;
    }

    /**
     * Checks to see if non-null data represented by this url is stored for
     * the current user.
     *
     * @param url The url of the request:<br>
     *            i.e. /document/detailsSilently.json?doc_id="+docID+"&device=android
     * @return true if data exists for this request.
     */
    public boolean exists(String url) {
        Log.d(TAG, "exists " + url);
        SQLiteDatabase database = getDatabase();
        boolean value = false;
        Cursor cursor = database.query(DatabaseHelper.TABLE,
                new String[]{DatabaseHelper.COLUMN_DATA}, DatabaseHelper.COLUMN_USER
                        + " = ?"
                        + " and " + DatabaseHelper.COLUMN_URL + " = ?", new String[]{
                        userId, url}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // A row whose data is null counts as absent.
                value = !cursor.isNull(0); // Data exists.
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Gets the url's data from the index, if the data is no found it returns
     * null.
     *
     * @param url The url of the request.
     * @return String data if not found returns null.
     */
    public String get(String url) {
        Log.d(TAG, "get url:" + url + " id:" + userId);
        SQLiteDatabase database = getDatabase();
        Cursor cursor = database.query(DatabaseHelper.TABLE,
                new String[]{DatabaseHelper.COLUMN_DATA}, DatabaseHelper.COLUMN_USER
                        + " = ?"
                        + " and " + DatabaseHelper.COLUMN_URL + " = ?", new String[]{
                        userId, url}, null, null, null);
        String value = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0))
                    value = cursor.getString(0);
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Store the JSON data represented by this url in the database.
     *
     * @param url      //The url of the request:<br>
     *                 //i.e. /document/detailsSilently.json?doc_id="+docID+"&device=android
     * @param jsonData //The data to store in the database.
     * @return true //if data was able to be inserted to the database.
     */
    public boolean put(String url, String jsonData) {
        Log.d(TAG, "put " + url);
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_USER, userId);
        values.put(DatabaseHelper.COLUMN_URL, url);
        values.put(DatabaseHelper.COLUMN_DATA, jsonData);
        // This is a plain insert. If a row for this user and url already exists, the primary key
        // rejects it and insert returns -1. The timestamp takes the column default.
        long l = getDatabase().insert(DatabaseHelper.TABLE, null, values);
        return (l != -1);
    }

    /**
     * Store the JSON data represented by this url in the database.
     *
     * @param url      //The url of the request:<br>
     *                 i.e. /document/detailsSilently.json?doc_id="+docID+"&device=android
     * @param jsonData //The data to store in the database.
     * @return true if data was able to be inserted to the database.
     */
    public boolean putIfNotExists(String url, String jsonData) {
        Log.d(TAG, "putIfNotExists " + url);
        // If a row exists but holds null data, exists() is false and put() then hits the primary
        // key, so this returns false as well.
        if (exists(url) == true) {
            return false;
        }
        return this.put(url, jsonData);
    }

    /**
     * Store the JSON data represented by this url. If the data already exists, it will be updated
     *
     * @param url      The url of the request:<br>
     *                 i.e. /document/detailsSilently.json?doc_id="+docID+"&device=android
     * @param jsonData The data to store in the database.
     * @return true if data was able to be inserted to the database.
     */
    public boolean putOrUpdate(String url, String jsonData) {
        Log.d(TAG, "putOrUpdate url:" + url + " uid:" + userId);
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_USER, userId);
        values.put(DatabaseHelper.COLUMN_URL, url);

        DateFormat dfm = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        dfm.setTimeZone(TimeZone.getTimeZone("UTC"));

        values.put(DatabaseHelper.COLUMN_TIMESTAMP, dfm.format(new Date()));

        values.put(DatabaseHelper.COLUMN_DATA, jsonData);
        // replace() removes the conflicting row and inserts a fresh one, so the timestamp is
        // refreshed on every call.
        long l = getDatabase().replace(DatabaseHelper.TABLE, null, values);
        return (l != -1);
    }

    /**
     * Update JSON data represented by this url.
     *
     * @param url      The url of the request:<br>
     *                 i.e. /document/detailsSilently.json?doc_id="+docID+"&device=android
     * @param jsonData The data to store in the database. DOES NOT CHECK TO SEE IF THE SQLITE UPDATE
     *                 WAS A SUCCESS!
     * @return true unless the update call reports -1; an update that matches no row also returns true.
     */
    public boolean update(String url, String jsonData) {
        Log.d(TAG, "update " + url);
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_USER, userId);
        values.put(DatabaseHelper.COLUMN_URL, url);

        DateFormat dfm = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        dfm.setTimeZone(TimeZone.getTimeZone("UTC"));

        values.put(DatabaseHelper.COLUMN_TIMESTAMP, dfm.format(new Date()));

        values.put(DatabaseHelper.COLUMN_DATA, jsonData);
        int rows = getDatabase().update(DatabaseHelper.TABLE, values, DatabaseHelper.COLUMN_USER
                + " = ? and " + DatabaseHelper.COLUMN_URL + " = ?", new String[]{userId, url});
        return (rows != -1);
    }

    /**
     * Gets all of the SilentDocument URLs for the documents you've already downloaded
     *
     * @return urls for each SilentDocument in the cache
     */
    public Set<String> getCachedDocuments() {
        Set<String> documentSet = new HashSet<String>();
        String sql = "SELECT url FROM " + DatabaseHelper.TABLE + " WHERE "
                + DatabaseHelper.COLUMN_USER + "=?"
                + " AND url LIKE ?";
        // Two url shapes are collected: one with a leading slash and a .json suffix, and one with
        // neither. The Set merges any url that matches both patterns. SQLite LIKE ignores ASCII
        // case.
        Cursor c = getDatabase().rawQuery(sql, new String[]{userId, "/document/%/detailsSilently.json"});
        try {
            while (c.moveToNext()) {
                if (!c.isNull(0))
                    documentSet.add(c.getString(0));
            }
        } finally {
            c.close();
        }

        String sql2 = "SELECT url FROM " + DatabaseHelper.TABLE + " WHERE "
                + DatabaseHelper.COLUMN_USER + "=?"
                + " AND url LIKE ?";
        Cursor c2 = getDatabase().rawQuery(sql2, new String[]{userId, "document/%/cardsSilently"});
        try {
            while (c2.moveToNext()) {
                if (!c2.isNull(0))
                    documentSet.add(c2.getString(0));
            }
        } finally {
            c2.close();
        }

        return documentSet;
    }

    /**
     * Deletes documents from the cache whose url matches a LIKE pattern
     *
     * @param url LIKE pattern for the urls to delete
     * @return rows affected
     */
    public int deleteDocumentAndChildren(String url) {
        int rows;
        // The url argument is a LIKE pattern: % matches any run of characters and _ matches any
        // single one. A caller can therefore remove a document together with every url sharing its
        // prefix.
        synchronized (getDatabase()) {
            rows = getDatabase().delete(DatabaseHelper.TABLE,
                    DatabaseHelper.COLUMN_USER
                            + "=? AND url LIKE ?",
                    new String[]{userId, url});
        }
        return rows;
    }

    public int deleteDocument(int docId) {
        int rows;
        synchronized (getDatabase()) {
            // Only the details entry of this document is removed; for example, docId 42 gives
            // "/document/42/detailsSilently.json". Its cardsSilently entry stays.
            rows = getDatabase().delete(DatabaseHelper.TABLE,
                    DatabaseHelper.COLUMN_USER
                            + "=?"
                            + " AND url LIKE ?",
                    new String[]{userId, "/document/" + docId + "/detailsSilently.json"});
        }
        return rows;
    }

    /**
     * Clears and resets the cache.
     */
    public void clear() {
        Log.d(TAG, "clear");
        // There is no user filter, so rows of every user are removed.
        getDatabase().delete(DatabaseHelper.TABLE, null, null);
    }

    /**
     * Size in bytes is page_size times page_count; for example, 4096 * 500 = 2,048,000.
     */
    public int getSize() {
        int multiplier = 1;
        int maxSize;
        Cursor c = getDatabase().rawQuery("pragma page_size", null);
        if (c.moveToFirst()) {
            if (!c.isNull(0)) {
                multiplier = c.getInt(0);
            }
        }
        c.close();
        c = getDatabase().rawQuery("pragma page_count", null);
        if (c.moveToFirst()) {
            if (!c.isNull(0)) {
                multiplier *= c.getInt(0);
            }
        }
        c.close();
        if (multiplier == 1) {
            maxSize = -1;
        } else {
            maxSize = multiplier;
        }

        return maxSize;
    }

    public void updateSize() {
        Log.d(TAG, "updateSize");
        // The preference is in megabytes. For example, 20 gives 20,971,520 bytes, and trimming
        // starts above 90% of that, 18,874,368.
        int MAX_SIZE = PreferenceUtils.getMaxJsonCacheSize() * 1024 * 1024;
        int CURRENT_SIZE = getSize();
        if (CURRENT_SIZE > MAX_SIZE * 9 / 10) {
            Log.d(TAG, "reducing json cache size (" + CURRENT_SIZE + " > " + MAX_SIZE + ")");
            // Rows come oldest first, across all users.
            Cursor c = getDatabase().query(DatabaseHelper.TABLE,
                    new String[]{DatabaseHelper.COLUMN_URL}, null, null, null, null,
                    DatabaseHelper.COLUMN_TIMESTAMP + " ASC");
            if (c.moveToFirst()) {
                int half = c.getCount();
                // This deletes the rows at positions 0 up to half/2 - 1, and always at least the
                // first: 10 rows remove 5, and 3 rows remove 1. Each delete matches by url alone,
                // so that url is removed for every user.
                do {
                    getDatabase().delete(DatabaseHelper.TABLE,
                            DatabaseHelper.COLUMN_URL + " = ?", new String[]{c.getString(0)});
                } while (c.moveToNext() && (c.getPosition() < (half / 2)));
            }
            c.close();
        }

        // SQLite keeps freed pages inside the file, so page_count, and with it newSize, need not
        // drop after these deletes.
        int newSize = getSize();

        if (newSize > MAX_SIZE) {
            // While the database is still over the limit, the cap is set 1024 bytes above its
            // current size rather than below it. SQLite rounds the cap to whole pages.
            getDatabase().setMaximumSize(newSize + 1024);
        } else {
            getDatabase().setMaximumSize(MAX_SIZE);
        }
    }
}
