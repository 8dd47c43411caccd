package com.elrerel.defaultClasses;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * De centrale plek van de app: bewaart de context, de activity en de geopende database, en biedt
 * de algemene hulpfuncties die de andere klassen gebruiken.
 */
public class BaseModel {
    private static final String TAG = "SchoolApp";
    /**
     * This state is static and empty until StartActivity sets it. Methods that use context throw
     * NullPointerException before setContext.
     */
    private static Context context;
    private static Activity activity;
    private static Database database;
    private static boolean databaseStillNeeded;
    private static boolean activityStillNeeded;

    public static void setContext(Context context) {
        BaseModel.context = context;
    }

    public static void setActivity(Activity activity) {
        BaseModel.activity = activity;
    }

    public static void setDatabase(Database database) {
        BaseModel.database = database;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static File getCacheDir() {
        return context.getCacheDir();
    }

    /**
     * @return het pad van de map waarin openFileOutput de bestanden van de app schrijft
     */
    public static String getAbsolutePath() {
        return context.getFilesDir().getAbsolutePath();
    }

    public static int getWidthOfTheScreen() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightOfTheScreen() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setDatabaseStillNeeded(boolean databaseStillNeeded) {
        BaseModel.databaseStillNeeded = databaseStillNeeded;
    }

    public static void setActivityStillNeeded(boolean activityStillNeeded) {
        BaseModel.activityStillNeeded = activityStillNeeded;
    }

    /**
     * Voert de query uit op de geopende database.
     * @return de cursor met het resultaat, of null zonder database
     */
    public static Cursor executeQuery(String query) {
        // Returns null without a database. The transaction methods below have no such check and
        // throw instead.
        return database == null ? null : database.query(query, null);
    }

    /**
     * Requires setDatabase to have run.
     */
    public static void beginTransaction() {
        database.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public static void endTransaction() {
        database.endTransaction();
    }

    /**
     * @return de waarde als SQL tekst tussen enkele aanhalingstekens, met de aanhalingstekens erin verdubbeld
     */
    public static String escapeStringSQL(String value) {
        // For example, it's becomes 'it''s', quotes included, so the result goes into a query as
        // is.
        return DatabaseUtils.sqlEscapeString(value);
    }

    public static String getStringWithFirstLetterUpperCase(String value) {
        // An empty string throws StringIndexOutOfBoundsException. For example, "agenda" becomes
        // "Agenda".
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    /**
     * Vergelijkt de SHA-1 van het bestand met de hexadecimale checksum van de server.
     */
    public static boolean isFileSha1Match(File file, String sha1) {
        // A null argument, a missing file or a directory counts as a mismatch.
        if (file == null || sha1 == null || !file.isFile()) {
            return false;
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, bytesRead);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte gives two lowercase hex digits, 40 characters for SHA-1. The
                // comparison ignores case, so an uppercase checksum still matches.
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(sha1);
        } catch (IOException | NoSuchAlgorithmException e) {
            // A read error also counts as a mismatch.
            e.printStackTrace();
            return false;
        }
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logQuery(String query) {
        // Logs with tag "SchoolAppQuery", so queries can be filtered apart from other logs.
        Log.v(TAG + "Query", query);
    }

    public static void logCallCollector(String message) {
        Log.v(TAG + "CallCollector", message);
    }
}
