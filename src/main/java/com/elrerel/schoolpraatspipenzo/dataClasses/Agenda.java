/*
 * Agenda row object that adds one text field, kalender_accentkleur, to BaseObject. Both
 * constructors pass the cursor or JSON object and the name of the id field unchanged to
 * BaseObject, which does the reading.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel Agenda.
 */
public class Agenda extends BaseObject {
    protected String kalender_accentkleur;

    public Agenda(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public Agenda(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }

    public String getKalender_accentkleur() {
        return kalender_accentkleur;
    }

    public void setKalender_accentkleur(String kalender_accentkleur) {
        this.kalender_accentkleur = kalender_accentkleur;
    }
}
