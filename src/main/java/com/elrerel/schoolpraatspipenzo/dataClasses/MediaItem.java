/*
 * Holds one MediaItem row as a BaseObject with no fields of its own. A cursor or a server JSON
 * object and the id field name go straight to the base class.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel MediaItem.
 */
public class MediaItem extends BaseObject {
    public MediaItem(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public MediaItem(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }
}
