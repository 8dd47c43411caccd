/*
 * Holds one InformatieHS row as a BaseObject and adds an int schoolID with a getter and setter
 * that only read or assign it.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel InformatieHS.
 */
public class InformatieHS extends BaseObject {
    /**
     * Stays 0, the int default, until it is set through the base class or through setSchoolID.
     */
    protected int schoolID;

    public InformatieHS(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public InformatieHS(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }

    public int getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }
}
