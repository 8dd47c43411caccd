/*
 * Holds one Teksten row as a BaseObject. Both constructors pass the cursor or JSON object and the
 * id field name to the base class.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel Teksten.
 */
public class Teksten extends BaseObject {
    public Teksten(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public Teksten(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }
}
