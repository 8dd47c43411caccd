/*
 * Row object for a blog message file that adds one int field, bestandepoch, to BaseObject. The two
 * constructors hand a database cursor or a server JSON object, with the name of the id field,
 * straight to BaseObject.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel BlogBerichtBestandObject.
 */
public class BlogBerichtBestandObject extends BaseObject {
    protected int bestandepoch;

    public BlogBerichtBestandObject(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public BlogBerichtBestandObject(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }

    public int getBestandepoch() {
        return bestandepoch;
    }

    public void setBestandepoch(int bestandepoch) {
        this.bestandepoch = bestandepoch;
    }
}
