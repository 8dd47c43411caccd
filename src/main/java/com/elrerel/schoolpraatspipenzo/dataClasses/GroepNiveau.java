/*
 * Holds one GroepNiveau row as a BaseObject with no fields of its own. Each constructor only
 * forwards its cursor or JSON object and the id field name.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel GroepNiveau.
 */
public class GroepNiveau extends BaseObject {
    public GroepNiveau(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public GroepNiveau(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }
}
