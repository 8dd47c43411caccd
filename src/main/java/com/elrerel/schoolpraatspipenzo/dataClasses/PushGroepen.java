/*
 * Holds one PushGroepen row as a BaseObject and adds three int fields, groepsniveau_1 to
 * groepsniveau_3. Each has a getter and setter that only read or assign it.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel PushGroepen.
 */
public class PushGroepen extends BaseObject {
    /**
     * All three start at 0 as ints, so a value that was never assigned cannot be told apart from a
     * stored 0.
     */
    protected int groepsniveau_1;
    protected int groepsniveau_2;
    protected int groepsniveau_3;

    public PushGroepen(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public PushGroepen(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }

    public int getGroepsniveau_1() {
        return groepsniveau_1;
    }

    public void setGroepsniveau_1(int groepsniveau_1) {
        this.groepsniveau_1 = groepsniveau_1;
    }

    public int getGroepsniveau_2() {
        return groepsniveau_2;
    }

    public void setGroepsniveau_2(int groepsniveau_2) {
        this.groepsniveau_2 = groepsniveau_2;
    }

    public int getGroepsniveau_3() {
        return groepsniveau_3;
    }

    public void setGroepsniveau_3(int groepsniveau_3) {
        this.groepsniveau_3 = groepsniveau_3;
    }
}
