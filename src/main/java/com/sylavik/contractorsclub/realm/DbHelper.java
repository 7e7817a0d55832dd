/*
 * Stores per-job location records in a local SQLite database file at schema version 1, with a
 * single field_visit table that holds every value as text. Callers insert a full row, then update
 * or read that job's distance by jobID, clear the table, or check the database file's size.
 * onCreate builds the table on first open, and onUpgrade drops it and builds it again, so a
 * version bump loses all stored rows.
 */
package com.sylavik.contractorsclub.realm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class DbHelper  extends SQLiteOpenHelper {
    /**
     * The constructor and dbSize both use this name, so the database that is opened and the file
     * that is measured stay the same.
     */
    public static final String DATABASE_NAME = "mrf.db";
    public static final String FILE_DIR = "/MRF/";

    private HashMap hp;
Context context;
    public DbHelper(Context context) {

        // Passing version 1 here means raising this number later runs onUpgrade on existing
        // installs.
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
        Log.d("DB_PATH", context.getDatabasePath(DATABASE_NAME) + "");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out. jobID
        // has no UNIQUE constraint, so one job can have several rows.
        db.execSQL("create table if not exists field_visit(id INTEGER PRIMARY KEY,jobID text,startLatitude text,startLongitude text,endLatitude text,endLongitude text,currentLatitude text,currentLongitude text,distance text,transportMode text,dealerCode text)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before onCreate is needed because onCreate uses "if not exists" and would
        // otherwise keep the old table layout.
        db.execSQL("DROP TABLE IF EXISTS field_visit");

        onCreate(db);
    }

    /**
     * Every value is stored as given and id is left to SQLite. The row id that insert returns (-1
     * on failure) is not passed back to the caller.
     */
    public void insertFieldVisitParams(String jobID,String startLatitude,String startLongitude,String endLatitude,String endLongitude,String currentLatitude,String currentLongitude,String distance,String transportMode,String dealerCode){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("jobID",jobID);
        contentValues.put("startLatitude",startLatitude);
        contentValues.put("startLongitude",startLongitude);
        contentValues.put("endLatitude",endLatitude);
        contentValues.put("endLongitude",endLongitude);
        contentValues.put("currentLatitude",currentLatitude);
        contentValues.put("currentLongitude",currentLongitude);
        contentValues.put("distance",distance);
        contentValues.put("transportMode",transportMode);
        contentValues.put("dealerCode",dealerCode);

        db.insert("field_visit",null,contentValues);
    }
    /**
     * Sets the distance on every row with this jobID. If no row matches, nothing changes.
     */
    public void updateDistance(String distance ,String jobID){
 String query = "UPDATE field_visit SET distance = ? WHERE jobID = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(query, new Object[]{distance, jobID});
    }
    public String getDistance(String jobID){
        // SQLite matches column names without regard to case, so jobId here finds the jobID
        // column.
        String query = "SELECT distance FROM field_visit where jobId = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query,new String[]{jobID});
        String distance = null;
        // Returns null when no row has this jobID. If several rows match, only the first one the
        // cursor returns is read, and the query gives no order.
        if (cursor.moveToFirst()) {
            distance = cursor.getString(0);
        }
        cursor.close();
        return distance;
    }
    public void deleteAllFieldVisits() {

        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("Sqlite", "delete " + "field_visit");
        // Deletes the rows but keeps the table, so inserts still work without recreating it.
        db.execSQL("delete from field_visit");

    }
    public long dbSize(){
        File f = context.getDatabasePath(DATABASE_NAME);
       // File.length gives the size in bytes, or 0 if the database has not been created yet.
       return f.length();
    }
}
