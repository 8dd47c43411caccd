/*
 * Holds one ScholenAccountsValues row as a BaseObject with no extra fields. A cursor or a server
 * JSON object, with the id field name, goes straight to the base class.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel ScholenAccountsValues.
 */
public class ScholenAccountsValues extends BaseObject {
    public ScholenAccountsValues(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public ScholenAccountsValues(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }
}
