/*
 * Keeps response strings in a SQLite table keyed by URL, an encoded parameter string and a page
 * number, with a unique index so each key holds at most one row. Each lookup or write first takes
 * the page entry out of the caller's map, defaulting to 0, then joins the remaining parameters,
 * minus sign and t, into the key string. cacheIsAvailable tests whether a row was updated within a
 * given number of seconds, getCache returns the stored content regardless of age, and putCache
 * replaces any row with the same key.
 */
package com.soldaren.commons.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldaren.commons.data.BasicRequest;
import com.soldaren.commons.data.StaticURLRequest;
import com.soldaren.commons.log.NLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 字符串缓存(对象缓存)
 */
public class DBStringCache {

    private final static String DBNAME = "lfcache";
    private final static int VERSION = 2;
    private final static String TABLENAME = "lfstrcache";
    private final static String DROP_TABLE = "drop table " + TABLENAME;

    private final static String ATTRIBUTE_TEXT = "TEXT";
    private final static String ATTRIBUTE_INT = "INTEGER";
    private final static String ATTRIBUTE_DATETIME = "DATETIME";
    private final static String ATTRIBUTE_KEY = ATTRIBUTE_INT
            + " PRIMARY KEY AUTOINCREMENT ";

    private final static String COLUMN_1 = "lfsc_id";
    private final static String COLUMN_2 = "lfsc_url";
    private final static String COLUMN_3 = "lfsc_paramstr";
    private final static String COLUMN_4 = "lfsc_page";
    private final static String COLUMN_5 = "lfsc_content";
    private final static String COLUMN_6 = "lfsc_savetime";
    private final static String COLUMN_7 = "lfsc_updatetime";

    /**
     * Maps column name to SQL type and is read by DBHelper.onCreate. The constructor fills it, and
     * onCreate runs only on the first database open after that, so the map is complete in time.
     */
    HashMap<String, String> createtable = new HashMap<String, String>();

    private DBHelper mDB;

    public DBStringCache(Context cxt) {
        mDB = new DBHelper(cxt);
        createtable.put(COLUMN_1, ATTRIBUTE_KEY);
        createtable.put(COLUMN_2, ATTRIBUTE_TEXT);
        createtable.put(COLUMN_3, ATTRIBUTE_TEXT);
        createtable.put(COLUMN_4, ATTRIBUTE_INT);
        createtable.put(COLUMN_5, ATTRIBUTE_TEXT);
        createtable.put(COLUMN_6, ATTRIBUTE_INT);
        createtable.put(COLUMN_7, ATTRIBUTE_DATETIME);
    }

    public boolean cacheIsAvailable(String url_addr,
                                    HashMap<String, String> postmap, int availablescope) {
        SQLiteDatabase sqlDB = mDB.getReadableDatabase();
        String page = "0";
        if (postmap.containsKey("page")) {
            page = postmap.get("page");
            postmap.remove("page");
        }
        String urlParamStr = getSortedArgStr(postmap);
        // Worked case: a scope of 600 and a row updated 300 seconds ago gives 300 < 600, so the
        // entry counts as available. Both times come from SQLite in UTC.
        String sql = "select * from lfstrcache where  lfsc_url = ? and lfsc_paramstr = ? and lfsc_page = ? and strftime('%s','now') - strftime('%s',lfsc_updatetime) <"
                + availablescope;
        Cursor c = sqlDB.rawQuery(sql, new String[]{url_addr, urlParamStr, page});
        c.moveToFirst();
        if (c.getCount() > 0) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    public boolean cacheIsAvailableForRequest(BasicRequest request, int availablescope) {
        return cacheIsAvailable(request.obtainUrlAddr(), request.obtainPostData(), availablescope);
    }

    public String getCache4Request(BasicRequest request) {
        // Static URL requests use their dedicated cache address as the key URL, matching what
        // putCache4Request stores.
        String url = request instanceof StaticURLRequest ? ((StaticURLRequest) request).obtainUrlAddr4Cache() : request.obtainUrlAddr();
        return getCache(url, request.obtainPostData());
    }

    public String getCache(String url_addr, HashMap<String, String> postmap) {
        SQLiteDatabase sqlDB = mDB.getReadableDatabase();
        String page = "0";
        if (postmap.containsKey("page")) {
            page = postmap.get("page");
            postmap.remove("page");
        }
        String urlParamStr = getSortedArgStr(postmap);
        String sql = "select * from lfstrcache where  lfsc_url = ? and lfsc_paramstr = ? and lfsc_page = ?  ";

        Cursor c = sqlDB.rawQuery(sql, new String[]{url_addr, urlParamStr, page});

        // A missing row gives an empty string, which callers must treat as a miss; age is not
        // checked here.
        if (c.moveToFirst()) {
            page = (c.getString(c.getColumnIndex("lfsc_content")));
            c.close();
            return page;
        } else {
            c.close();
            return "";
        }
    }

    public void putCache(String url, HashMap<String, String> postmap,
                         int savetime, String content) {
        String thecontent = content;
        String page = "0";
        if (postmap.containsKey("page")) {
            page = postmap.get("page");
            postmap.remove("page");
        }
        String urlParamStr = getSortedArgStr(postmap);
        // Because of the unique index on url, paramstr and page, replace into deletes any existing
        // row for the key and inserts a fresh one with a new id and the current update time.
        String sql = "replace into lfstrcache(lfsc_url,lfsc_paramstr,lfsc_page,lfsc_content,lfsc_savetime,lfsc_updatetime) values (?,?,?,?,"
                + savetime + ",datetime('now'))";
        SQLiteDatabase sqlDB = mDB.getWritableDatabase();
        sqlDB.beginTransaction();
        // On any failure the transaction is never marked successful, so endTransaction rolls it
        // back and nothing is stored. The error is not reported.
        try {
            sqlDB.execSQL(sql, new Object[]{url, urlParamStr, page, thecontent});
            sqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            // 写入失败时放弃本次缓存
        } finally {
            sqlDB.endTransaction();
        }
    }

    public void putCache4Request(BasicRequest request, String content) {
        String url = request instanceof StaticURLRequest ? ((StaticURLRequest) request).obtainUrlAddr4Cache() : request.obtainUrlAddr();
        putCache(url, request.obtainPostData(), request.obtainSavetime(), content);
    }

    /**
     * Calls onUpgrade directly, which drops the table and recreates it empty; the Context argument
     * is not used.
     */
    public void clearToCache(Context cxt) {
        SQLiteDatabase sqlDB = mDB.getWritableDatabase();
        mDB.onUpgrade(sqlDB, 1, 2);
    }


    /**
     * Opens database lfcache at version 2. An older on-disk version triggers onUpgrade, which
     * rebuilds the table from scratch.
     */
    private class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) { // 当调用getReadableDatabase() 或
            // getWritableDatabase()
            // 方法时且该database不存在，自动调用其onCreate()方法
            super(context, DBNAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {// 该database不存在，自动调用其onCreate()方法
            StringBuffer sql = new StringBuffer();
            sql.append("create table lfstrcache(");
            // Columns come out in HashMap order, not COLUMN_1 to COLUMN_7 order; queries look
            // columns up by name, so the order does not matter.
            for (Map.Entry<String, String> e : createtable.entrySet()) {
                sql.append(" " + e.getKey() + " " + e.getValue() + ",");
            }
            // Cuts the builder at its last comma, dropping the trailing one the loop leaves, then
            // closes the column list.
            String sqls = sql.subSequence(0, sql.lastIndexOf(","))
                    .toString() + ");";
            NLog.error("db init sql " + sql.toString());
            db.execSQL(sqls);
            // This unique index is what lets putCache's replace into act as an upsert per key.
            String index = "create unique index IK_Url_Param_Page on lfstrcache(lfsc_url,lfsc_paramstr,lfsc_page)";
            db.execSQL(index);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 当版本号增加时，自动调用该方法
            db.execSQL(DROP_TABLE);
            onCreate(db);
        }

    }


    /**
     * Builds the key string as key=URL-encoded-value pairs joined by &, in the map's iteration
     * order, skipping sign and t, which change on every request. Example: {id=5, q=a b, t=...,
     * sign=...} gives id=5&q=a+b, with pair order following the map. A null or empty map, or one
     * holding only sign and t, gives an empty string.
     */
    private String getSortedArgStr(HashMap<String, String> argMap) {
        String argStr = "";
        if (argMap != null && argMap.size() > 0) {
            StringBuffer sb = new StringBuffer("");
            Set<Map.Entry<String, String>> aes = argMap.entrySet();
            for (Map.Entry<String, String> entry : aes) {
                try {
                    if (!entry.getKey().equals("sign")
                            && !entry.getKey().equals("t")) {
                        sb.append(entry.getKey()
                                + "="
                                + URLEncoder.encode(entry.getValue(),
                                "UTF-8") + "&");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (sb.length() != 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            argStr = sb.toString().trim();
        }
        return argStr;
    }
}
