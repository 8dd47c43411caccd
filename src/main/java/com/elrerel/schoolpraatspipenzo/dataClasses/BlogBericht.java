/*
 * Blog message row object with no fields of its own; both constructors pass a cursor or a JSON
 * object plus the id field name unchanged to BaseObject.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel BlogBericht.
 */
public class BlogBericht extends BaseObject {
    public BlogBericht(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public BlogBericht(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }
}
