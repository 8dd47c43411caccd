/*
 * Holds one Menu row as a BaseObject and adds externeurl, a String with a getter and setter that
 * only read or assign it.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel Menu.
 */
public class Menu extends BaseObject {
    /**
     * Stays null until it is set, as for any String field that nothing assigns.
     */
    protected String externeurl;

    public Menu(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public Menu(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }

    public String getExterneurl() {
        return externeurl;
    }

    public void setExterneurl(String externeurl) {
        this.externeurl = externeurl;
    }
}
