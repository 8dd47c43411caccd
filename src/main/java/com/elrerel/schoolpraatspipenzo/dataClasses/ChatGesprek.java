/*
 * Holds one ChatGesprek row as a BaseObject. Both constructors hand their cursor or server JSON,
 * with the name of the id field, straight to the base class.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel ChatGesprek.
 */
public class ChatGesprek extends BaseObject {
    public ChatGesprek(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public ChatGesprek(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }
}
