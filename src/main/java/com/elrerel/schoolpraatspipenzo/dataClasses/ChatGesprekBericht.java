/*
 * Holds one ChatGesprekBericht row as a BaseObject, built from a cursor or from a server JSON
 * object. The base class does all the work once it has the id field name.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel ChatGesprekBericht.
 */
public class ChatGesprekBericht extends BaseObject {
    public ChatGesprekBericht(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public ChatGesprekBericht(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }
}
