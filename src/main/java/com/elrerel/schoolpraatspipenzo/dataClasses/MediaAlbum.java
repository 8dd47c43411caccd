/*
 * Holds one MediaAlbum row as a BaseObject and adds nothing. Both constructors only pass the
 * cursor or JSON and the id field name to the base class.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel MediaAlbum.
 */
public class MediaAlbum extends BaseObject {
    public MediaAlbum(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public MediaAlbum(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }
}
