/*
 * Row object for a blog message media item with no fields of its own; both constructors pass a
 * cursor or JSON object and the id field name on to BaseObject.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel BlogBerichtMediaItem.
 */
public class BlogBerichtMediaItem extends BaseObject {
    public BlogBerichtMediaItem(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public BlogBerichtMediaItem(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }
}
