/*
 * Holds one School row as a BaseObject with the school's settings: the isIngelogd and wachtwoord
 * values for Ouder and Docent, menu colours, placeholder colour and images, several text options,
 * three groepsniveau title and inleiding pairs with a count, and a whitelist. As BaseObjectTest
 * shows, values come from server JSON keys or cursor columns named like the fields, and a forced
 * save writes them back to the School table. Every getter and setter only reads or assigns its
 * field.
 */
package com.elrerel.schoolpraatspipenzo.dataClasses;

import android.database.Cursor;

import com.elrerel.defaultClasses.BaseObject;

import org.json.JSONObject;

/**
 * Een rij van de tabel School.
 */
public class School extends BaseObject {
    /**
     * These are ints, not booleans, so callers have to compare them with numbers. Both start at 0
     * until set.
     */
    protected int isIngelogdOuder;
    protected int isIngelogdDocent;
    /**
     * Plain Strings, kept exactly as read. BaseObjectTest gets "geheim" back unchanged after a
     * save and a read through the cursor.
     */
    protected String wachtwoordOuder;
    protected String wachtwoordDocent;
    /**
     * Four Strings for the menu: a bg and a tekst value for the nietactief state, and the same
     * pair for the actief state. They are stored as given and not parsed here.
     */
    protected String menu_nietactief_bg;
    protected String menu_nietactief_tekst;
    protected String menu_actief_bg;
    protected String menu_actief_tekst;
    /**
     * placeholder_afbeelding and placeholder_afbeeldingApp sit with the int
     * epochplaceholder_afbeelding. This is the same online, app and epoch set that Nieuws keeps
     * for each of its images.
     */
    protected String placeholder_kleur;
    protected String placeholder_afbeelding;
    protected String placeholder_afbeeldingApp;
    protected int epochplaceholder_afbeelding;
    /**
     * Held as Strings. This class gives them no meaning of its own.
     */
    protected String blogger_module;
    protected String inlogvoorpush;
    protected String overblijfvoorwaarden;
    protected String overblijfregeling;
    /**
     * An int count next to exactly three fixed titel and inleiding pairs. Nothing in this class
     * ties the count to how many pairs hold text. BaseObjectTest reads 3 back from both JSON and
     * cursor.
     */
    protected int groepsniveau_aantal;
    protected String groepsniveau_1_titel;
    protected String groepsniveau_1_inleiding;
    protected String groepsniveau_2_titel;
    protected String groepsniveau_2_inleiding;
    protected String groepsniveau_3_titel;
    protected String groepsniveau_3_inleiding;
    /**
     * Held as one String, and this class does not split it.
     */
    protected String whitelist;

    /**
     * Builds from a database row. BaseObjectTest checks that a saved School comes back with the
     * same veldid, wachtwoordOuder and groepsniveau_aantal.
     */
    public School(Cursor cursor, String idFieldNameOfTheClass) {
        super(cursor, idFieldNameOfTheClass);
    }

    public School(JSONObject jsonObject, String idFieldNameOfTheClass) {
        super(jsonObject, idFieldNameOfTheClass);
    }

    /**
     * Returns the stored int as is. A caller that wants a yes or no must compare it itself.
     */
    public int getIsIngelogdOuder() {
        return isIngelogdOuder;
    }

    /**
     * Like every setter here it only changes the field in memory and writes nothing to the
     * database itself.
     */
    public void setIsIngelogdOuder(int isIngelogdOuder) {
        this.isIngelogdOuder = isIngelogdOuder;
    }

    public int getIsIngelogdDocent() {
        return isIngelogdDocent;
    }

    public void setIsIngelogdDocent(int isIngelogdDocent) {
        this.isIngelogdDocent = isIngelogdDocent;
    }

    public String getWachtwoordOuder() {
        return wachtwoordOuder;
    }

    public void setWachtwoordOuder(String wachtwoordOuder) {
        this.wachtwoordOuder = wachtwoordOuder;
    }

    public String getWachtwoordDocent() {
        return wachtwoordDocent;
    }

    public void setWachtwoordDocent(String wachtwoordDocent) {
        this.wachtwoordDocent = wachtwoordDocent;
    }

    public String getMenu_nietactief_bg() {
        return menu_nietactief_bg;
    }

    public void setMenu_nietactief_bg(String menu_nietactief_bg) {
        this.menu_nietactief_bg = menu_nietactief_bg;
    }

    public String getMenu_nietactief_tekst() {
        return menu_nietactief_tekst;
    }

    public void setMenu_nietactief_tekst(String menu_nietactief_tekst) {
        this.menu_nietactief_tekst = menu_nietactief_tekst;
    }

    public String getMenu_actief_bg() {
        return menu_actief_bg;
    }

    public void setMenu_actief_bg(String menu_actief_bg) {
        this.menu_actief_bg = menu_actief_bg;
    }

    public String getMenu_actief_tekst() {
        return menu_actief_tekst;
    }

    public void setMenu_actief_tekst(String menu_actief_tekst) {
        this.menu_actief_tekst = menu_actief_tekst;
    }

    public String getPlaceholder_kleur() {
        return placeholder_kleur;
    }

    public void setPlaceholder_kleur(String placeholder_kleur) {
        this.placeholder_kleur = placeholder_kleur;
    }

    public String getPlaceholder_afbeelding() {
        return placeholder_afbeelding;
    }

    public void setPlaceholder_afbeelding(String placeholder_afbeelding) {
        this.placeholder_afbeelding = placeholder_afbeelding;
    }

    public String getPlaceholder_afbeeldingApp() {
        return placeholder_afbeeldingApp;
    }

    public void setPlaceholder_afbeeldingApp(String placeholder_afbeeldingApp) {
        this.placeholder_afbeeldingApp = placeholder_afbeeldingApp;
    }

    public int getEpochplaceholder_afbeelding() {
        return epochplaceholder_afbeelding;
    }

    public void setEpochplaceholder_afbeelding(int epochplaceholder_afbeelding) {
        this.epochplaceholder_afbeelding = epochplaceholder_afbeelding;
    }

    public String getBlogger_module() {
        return blogger_module;
    }

    public void setBlogger_module(String blogger_module) {
        this.blogger_module = blogger_module;
    }

    public String getInlogvoorpush() {
        return inlogvoorpush;
    }

    public void setInlogvoorpush(String inlogvoorpush) {
        this.inlogvoorpush = inlogvoorpush;
    }

    public String getOverblijfvoorwaarden() {
        return overblijfvoorwaarden;
    }

    public void setOverblijfvoorwaarden(String overblijfvoorwaarden) {
        this.overblijfvoorwaarden = overblijfvoorwaarden;
    }

    public String getOverblijfregeling() {
        return overblijfregeling;
    }

    public void setOverblijfregeling(String overblijfregeling) {
        this.overblijfregeling = overblijfregeling;
    }

    public int getGroepsniveau_aantal() {
        return groepsniveau_aantal;
    }

    /**
     * Accepts any int, with no check against the three groepsniveau pairs.
     */
    public void setGroepsniveau_aantal(int groepsniveau_aantal) {
        this.groepsniveau_aantal = groepsniveau_aantal;
    }

    public String getGroepsniveau_1_titel() {
        return groepsniveau_1_titel;
    }

    public void setGroepsniveau_1_titel(String groepsniveau_1_titel) {
        this.groepsniveau_1_titel = groepsniveau_1_titel;
    }

    public String getGroepsniveau_1_inleiding() {
        return groepsniveau_1_inleiding;
    }

    public void setGroepsniveau_1_inleiding(String groepsniveau_1_inleiding) {
        this.groepsniveau_1_inleiding = groepsniveau_1_inleiding;
    }

    public String getGroepsniveau_2_titel() {
        return groepsniveau_2_titel;
    }

    public void setGroepsniveau_2_titel(String groepsniveau_2_titel) {
        this.groepsniveau_2_titel = groepsniveau_2_titel;
    }

    public String getGroepsniveau_2_inleiding() {
        return groepsniveau_2_inleiding;
    }

    public void setGroepsniveau_2_inleiding(String groepsniveau_2_inleiding) {
        this.groepsniveau_2_inleiding = groepsniveau_2_inleiding;
    }

    public String getGroepsniveau_3_titel() {
        return groepsniveau_3_titel;
    }

    public void setGroepsniveau_3_titel(String groepsniveau_3_titel) {
        this.groepsniveau_3_titel = groepsniveau_3_titel;
    }

    public String getGroepsniveau_3_inleiding() {
        return groepsniveau_3_inleiding;
    }

    public void setGroepsniveau_3_inleiding(String groepsniveau_3_inleiding) {
        this.groepsniveau_3_inleiding = groepsniveau_3_inleiding;
    }

    public String getWhitelist() {
        return whitelist;
    }

    public void setWhitelist(String whitelist) {
        this.whitelist = whitelist;
    }
}
