/*
 * Holds one ScholenAccounts row as a BaseObject with no extra fields. Both constructors forward
 * the cursor or JSON and the id field name to the base class.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel ScholenAccounts.
 */
public class ScholenAccounts extends BaseObject {
    public ScholenAccounts(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public ScholenAccounts(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }
}
