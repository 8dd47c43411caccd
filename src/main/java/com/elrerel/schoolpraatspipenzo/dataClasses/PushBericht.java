/*
 * Holds one PushBericht row as a BaseObject. Its two constructors only pass a cursor or a JSON
 * object, with the id field name, to the base class.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel PushBericht.
 */
public class PushBericht extends BaseObject {
    public PushBericht(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public PushBericht(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }
}
