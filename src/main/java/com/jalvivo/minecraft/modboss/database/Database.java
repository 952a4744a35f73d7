/*
 * Stores item records in one SQLite table named items and answers lookups by id, type, tags,
 * recency and emptiness, building a JsonItemContent from each cursor row. addContent writes a list
 * in one transaction and clearContent deletes every row. Both also empty the in-memory list that
 * requestContent fills, so the next read goes back to the table. Each public method opens the
 * database through getWritableDatabase and closes it before returning, so no connection is held
 * between calls.
 */
package com.jalvivo.minecraft.modboss.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.jalvivo.minecraft.modboss.Config;
import com.jalvivo.minecraft.modboss.model.JsonItemContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class Database extends SQLiteOpenHelper
{
    /**
     * Filled by requestContent, and cleared when clearContent or addContent changes the table.
     */
    ArrayList<JsonItemContent> mCachedContent = new ArrayList<>();
    boolean upgraded = false;

    /**
     * savename is the database file name handed to SQLiteOpenHelper, and a null name gives an
     * in-memory database; Config.db_version decides whether onUpgrade runs on open.
     */
    public Database(@Nullable Context context, @Nullable String savename)
    {
        super(context, savename, null, Config.db_version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // Runs when the database file is first created, and "if not exists" keeps a repeated run
        // from failing; id is the primary key, so each id has at most one row.
        sqLiteDatabase.execSQL("create table if not exists items (" +
                "id text PRIMARY KEY, " +
                "name text, " +
                "desc_link text, " +
                "category text, " +
                "type text, " +
                "version text, " +
                "image_link text, " +
                "file_link text," +
                "size integer, " +
                "date text, " +
                "price integer, " +
                "tags text, " +
                "rating float," +
                "arg1 integer, " +
                "arg2 integer, " +
                "arg3 text, " +
                "arg4 text" +
                " )");
    }

    public boolean isUpgraded()
    {
        return upgraded;
    }

    /**
     * When the version rises, the existing table keeps its schema and rows, and onCreate does not
     * run again for an existing file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {

    }

    /**
     * Matches the id exactly. With no match, an item over an empty JSONObject is returned, never
     * null.
     */
    public JsonItemContent requestContentById(String id)
    {
        JsonItemContent item = new JsonItemContent(new JSONObject());
        SQLiteDatabase database = getWritableDatabase();

        // Because id is unique, the loop sees at most one row, and the default empty item is
        // replaced only on a match.
        Cursor cursor = database.rawQuery("SELECT * FROM items WHERE id = ?", new String[]{id});
        if (cursor.moveToFirst()) do
        {
            item = new JsonItemContent(cursor);
        }
        while (cursor.moveToNext());
        cursor.close();
        database.close();
        return item;
    }

    public ArrayList<JsonItemContent> requestType(String type)
    {
        ArrayList<JsonItemContent> result = new ArrayList<>();
        SQLiteDatabase database = getWritableDatabase();

        // The type argument is the whole LIKE pattern with no wildcards added, so it matches the
        // full value ignoring ASCII case, and any % or _ inside it acts as a wildcard.
        Cursor cursor = database.rawQuery("SELECT * FROM items WHERE type LIKE ?", new String[]{type});
        if (cursor.moveToFirst()) do
        {
            result.add(new JsonItemContent(cursor));
        }
        while (cursor.moveToNext());
        cursor.close();
        database.close();
        return result;
    }

    public ArrayList<JsonItemContent> requestTypeWithOneTag(List<String> tags, String type)
    {
        // Each tag becomes a substring pattern: tags [a, b] give %a% and %b%, and the loop adds
        // one OR clause per extra tag, so the SQL has two placeholders for the two values.
        List<String> vals = tags.stream().map(val -> "%" + val + "%").collect(Collectors.toList());
        ArrayList<JsonItemContent> result = new ArrayList<>();
        SQLiteDatabase database = getWritableDatabase();

        String sql = "SELECT * FROM items WHERE tags LIKE ?";
        for (int i = 1; i < vals.size(); i++)
            sql = sql + " OR tags LIKE ?";

        Cursor cursor = database.rawQuery(sql, vals.stream().toArray(String[]::new));
        if (cursor.moveToFirst()) do
        {
            // The type filter runs here in Java with equals, so unlike requestType it is exact and
            // case-sensitive; rows with a matching tag but another type are read and dropped.
            String rowType = cursor.getString(cursor.getColumnIndex("type"));
            if (rowType.equals(type)) result.add(new JsonItemContent(cursor));
        }
        while (cursor.moveToNext());
        cursor.close();
        database.close();
        return result;
    }

    public ArrayList<JsonItemContent> requestContentWithOneTag(List<String> tags)
    {
        // Same OR-of-LIKE query as requestTypeWithOneTag without the type filter; an item matching
        // several tags still comes back once.
        List<String> vals = tags.stream().map(val -> "%" + val + "%").collect(Collectors.toList());
        ArrayList<JsonItemContent> result = new ArrayList<>();

        SQLiteDatabase database = getWritableDatabase();

        String sql = "SELECT * FROM items WHERE tags LIKE ?";
        for (int i = 1; i < vals.size(); i++)
        {
            sql = sql + " OR tags LIKE ?";
        }
        Cursor cursor = database.rawQuery(sql, vals.stream().toArray(String[]::new));
        if (cursor.moveToFirst()) do
        {
            result.add(new JsonItemContent(cursor));
        }
        while (cursor.moveToNext());
        cursor.close();
        database.close();
        return result;
    }

    public void clearContent()
    {
        // Empties the cache first, so requestContent queries the emptied table instead of
        // returning old items.
        mCachedContent.clear();
        SQLiteDatabase database = getWritableDatabase();
        try
        {
            // Deleting inside a transaction makes the removal all-or-nothing; without
            // setTransactionSuccessful, endTransaction rolls it back.
            database.beginTransaction();
            database.delete("items", null, null);
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
        database.close();
    }

    public void addContent(List<JsonItemContent> itemContentList, String type)
    {
        // Cleared here too, so the next requestContent reloads and includes the new rows.
        mCachedContent.clear();
        SQLiteDatabase database = getWritableDatabase();
        try
        {
            database.beginTransaction();

            Random random = new Random();

            for (JsonItemContent item : itemContentList)
            {
                try
                {
                    ContentValues contentValues = new ContentValues();

                    contentValues.put("id", item.getId());
                    contentValues.put("name", item.getName());
                    contentValues.put("desc_link", item.getDesc_link());
                    // The type column comes from the argument, not from the item, so one call
                    // gives the whole list a single type.
                    contentValues.put("type", type);
                    contentValues.put("category", item.getCategory());
                    contentValues.put("version", item.getVersion());
                    contentValues.put("image_link", item.getImageLink());
                    contentValues.put("file_link", item.getFileLink());
                    contentValues.put("size", item.getSize());
                    contentValues.put("date", item.getDate());
                    contentValues.put("price", item.getPrice());
                    contentValues.put("tags", item.getTagsRaw());
                    // Rating is random, not taken from the item: nextInt(10) gives 0 to 9, so the
                    // value lies from 4.0 to 4.9; a draw of 7 stores 0.7 + 4 = 4.7.
                    contentValues.put("rating", random.nextInt(10) / 10f + 4f);

                    // A row whose id already exists is not added, and the loop goes on with the
                    // next item inside the same transaction.
                    database.insert("items", null, contentValues);
                }
                catch (SQLiteConstraintException exception)
                {
                    exception.printStackTrace();
                }
            }
            // Reached only when the loop finishes; any other exception skips it, and
            // endTransaction in the finally block rolls back every insert of this call.
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
        database.close();
    }

    public ArrayList<JsonItemContent> requestContent()
    {
        // Once the cache has rows, later calls return that same list without querying until the
        // table changes. An empty table is queried again every time.
        if (mCachedContent.size() > 0) return mCachedContent;
        // On a first load the caller gets this fresh list while the cache gets its own list of the
        // same elements; later cache hits return mCachedContent itself, so a caller editing that
        // list edits the cache.
        ArrayList<JsonItemContent> result = new ArrayList<>();
        SQLiteDatabase database = getWritableDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM items", null);
        if (cursor.moveToFirst()) do
        {
            result.add(new JsonItemContent(cursor));
        }
        while (cursor.moveToNext());
        cursor.close();
        database.close();
        mCachedContent.addAll(result);
        return result;
    }

    public ArrayList<JsonItemContent> requestLastContent()
    {
        ArrayList<JsonItemContent> result = new ArrayList<>();
        SQLiteDatabase database = getWritableDatabase();

        // date is a text column, so DESC sorts by string comparison, and only the first 50 rows in
        // that order are returned.
        Cursor cursor = database.rawQuery("SELECT * FROM items ORDER BY date DESC LIMIT 50", null);
        if (cursor.moveToFirst()) do
        {
            result.add(new JsonItemContent(cursor));
        }
        while (cursor.moveToNext());
        cursor.close();
        database.close();
        return result;
    }

    public boolean isEmpty()
    {
        SQLiteDatabase database = getWritableDatabase();
        // LIMIT 1 stops after one row, since only whether a row exists matters.
        Cursor cursor = database.rawQuery("SELECT * FROM items LIMIT 1", null);
        boolean result = true;
        if (cursor.moveToFirst()) result = false;
        cursor.close();
        database.close();
        return result;
    }
}
