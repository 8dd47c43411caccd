/*
 * Holds one Nieuws row as a BaseObject and adds fields for a second and a third image, each with
 * an online location, an app location and an int epoch. The tests in this document show
 * afbeeldingOnline2 filled from server JSON and written to its Nieuws column, while veldid and
 * epoch come from the base class. Every getter and setter here only reads or assigns its field.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel Nieuws.
 */
public class Nieuws extends BaseObject {
    /**
     * Filled from the JSON key of the same name, as the handler test shows with afbeeldingOnline2
     * set to "nieuw".
     */
    protected String afbeeldingOnline2;
    protected String afbeeldingOnline3;
    protected String afbeelding2App;
    protected String afbeelding3App;
    /**
     * These are ints, so an image epoch that was never set reads as 0 rather than null.
     */
    protected int epochAfbeelding2;
    protected int epochAfbeelding3;

    public Nieuws(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public Nieuws(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }

    public String getAfbeeldingOnline2() {
        return afbeeldingOnline2;
    }

    public void setAfbeeldingOnline2(String afbeeldingOnline2) {
        this.afbeeldingOnline2 = afbeeldingOnline2;
    }

    public String getAfbeeldingOnline3() {
        return afbeeldingOnline3;
    }

    public void setAfbeeldingOnline3(String afbeeldingOnline3) {
        this.afbeeldingOnline3 = afbeeldingOnline3;
    }

    public String getAfbeelding2App() {
        return afbeelding2App;
    }

    public void setAfbeelding2App(String afbeelding2App) {
        this.afbeelding2App = afbeelding2App;
    }

    public String getAfbeelding3App() {
        return afbeelding3App;
    }

    public void setAfbeelding3App(String afbeelding3App) {
        this.afbeelding3App = afbeelding3App;
    }

    public int getEpochAfbeelding2() {
        return epochAfbeelding2;
    }

    public void setEpochAfbeelding2(int epochAfbeelding2) {
        this.epochAfbeelding2 = epochAfbeelding2;
    }

    public int getEpochAfbeelding3() {
        return epochAfbeelding3;
    }

    public void setEpochAfbeelding3(int epochAfbeelding3) {
        this.epochAfbeelding3 = epochAfbeelding3;
    }
}
