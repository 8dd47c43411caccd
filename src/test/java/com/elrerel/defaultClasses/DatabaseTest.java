/*
 * Tests the database schema that Database creates and upgrades, and how data objects are written
 * through BaseModel. STEPS lists what each schema upgrade adds; index i is the step that upgrades
 * from version 10 + i. schema() reads every app table and its columns into sorted collections, so
 * two schemas can be compared with equals. The upgrade test removes later additions to rebuild an
 * older schema, stamps the old version number, and reopens Database so it upgrades again. The
 * write tests cover queued saves, which only appear after AppTest.await, forced saves, which
 * appear at once, and removal of rows the server no longer lists.
 */
package com.elrerel.defaultClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.elrerel.AppTest;
import com.elrerel.schoolpraatspipenzo.StartActivity;
import com.elrerel.schoolpraatspipenzo.dataClasses.Nieuws;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /** What each upgrade step adds, by the version it upgrades from: a table, or table:column. */
    private static final String[][] STEPS = {
            {"School:menu_nietactief_bg", "School:menu_nietactief_tekst", "School:menu_actief_bg", "School:menu_actief_tekst",
                    "School:placeholder_kleur", "School:placeholder_afbeelding", "School:placeholder_afbeeldingApp",
                    "School:epochplaceholder_afbeelding", "Nieuws:afbeeldingOnline2", "Nieuws:afbeeldingOnline3", "Nieuws:afbeelding2App",
                    "Nieuws:afbeelding3App", "Nieuws:epochAfbeelding2", "Nieuws:epochAfbeelding3", "Agenda:kalender_accentkleur", "PushBericht"},
            {"BlogBericht", "BlogBerichtMediaItem", "School:blogger_module", "School:inlogvoorpush"},
            {"ChatGesprek", "ChatGesprekBericht", "ScholenAccounts", "ScholenAccountsValues"},
            {"School:overblijfvoorwaarden", "School:overblijfregeling", "School:groepsniveau_aantal", "School:groepsniveau_1_titel",
                    "School:groepsniveau_1_inleiding", "School:groepsniveau_2_titel", "School:groepsniveau_2_inleiding",
                    "School:groepsniveau_3_titel", "School:groepsniveau_3_inleiding", "PushGroepen:groepsniveau_1",
                    "PushGroepen:groepsniveau_2", "PushGroepen:groepsniveau_3", "GroepNiveau"},
            {"School:whitelist"},
            {"BlogBerichtBestandObject"},
            {"BlogBerichtBestandObject:bestandepoch"},
    };
    /**
     * The context needed to construct a new Database during the upgrade test.
     */
    private StartActivity activity;

    @Before
    public void start() {
        activity = AppTest.start();
    }

    /**
     * Runs a statement only for its effect; the returned cursor is closed at once so it holds no
     * resources.
     */
    private static void execute(String sql) {
        BaseModel.executeQuery(sql).close();
    }

    private static int count(String sql) {
        Cursor cursor = BaseModel.executeQuery(sql);
        // Counts the matching rows without reading them.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static Map<String, TreeSet<String>> schema() {
        Map<String, TreeSet<String>> schema = new TreeMap<String, TreeSet<String>>();
        // Leaves out SQLite's and Android's bookkeeping tables, so only the app's tables are
        // counted and compared.
        Cursor tables = BaseModel.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')");
        // The loop reads the first row without a moveToFirst call, so it relies on executeQuery
        // returning a cursor already on its first row.
        for (; !tables.isAfterLast(); tables.moveToNext()) {
            TreeSet<String> columns = new TreeSet<String>();
            Cursor info = BaseModel.executeQuery("PRAGMA table_info(" + tables.getString(0) + ")");
            for (; !info.isAfterLast(); info.moveToNext()) {
                columns.add(info.getString(info.getColumnIndex("name")));
            }
            info.close();
            // TreeMap and TreeSet keep tables and columns sorted, so equals compares schemas
            // regardless of the order in which SQLite lists them.
            schema.put(tables.getString(0), columns);
        }
        tables.close();
        return schema;
    }

    @Test
    public void freshDatabaseHasEveryTableWithTheUpgradedColumns() {
        Map<String, TreeSet<String>> schema = schema();
        // A fresh database has 21 app tables.
        assertEquals(21, schema.size());
        for (String[] step : STEPS) {
            for (String change : step) {
                String[] parts = change.split(":");
                // For a bare table name the expected value is true, so the table must exist. For
                // "table:column" the column must be in that table, so "School:whitelist" passes
                // only if School exists and has whitelist.
                assertEquals(change, parts.length == 1 || schema.get(parts[0]).contains(parts[1]), schema.containsKey(parts[0]));
            }
        }
    }

    @Test
    public void upgradeFromOldVersionsReachesTheFreshColumns() {
        Map<String, TreeSet<String>> fresh = schema();
        // Version 10 undoes every step. Version 16 undoes only step 6, the bestandepoch column.
        for (int version : new int[]{10, 16}) {
            // Undoes steps from the newest back to index version - 10. For version 10 that is
            // steps 6 down to 0; for 16 it is step 6 alone. The second pass starts from the schema
            // the first pass upgraded back to fresh.
            for (int step = STEPS.length - 1; step >= version - 10; step--) {
                for (String change : STEPS[step]) {
                    String[] parts = change.split(":");
                    // A bare name is a table the step created and is dropped; "table:column" is a
                    // column the step added and is dropped from its table.
                    execute(parts.length == 1 ? "DROP TABLE IF EXISTS " + change : "ALTER TABLE " + parts[0] + " DROP COLUMN " + parts[1]);
                }
            }
            // user_version is the schema version SQLite stores in the file, which Android's open
            // helper compares with its own to decide whether to upgrade.
            execute("PRAGMA user_version = " + version);
            // Opening a new Database on the stamped file runs the upgrade from that version, and
            // the result must equal the fresh schema.
            BaseModel.setDatabase(new Database(activity));
            assertEquals("from version " + version, fresh, schema());
        }
    }

    @Test
    public void queuedAddUpdateAndDeleteReachTheTable() throws Exception {
        // "veldid" names the id field. The apostrophe in afbeeldingOnline2 checks that values are
        // escaped; 'a''b' is the SQL literal for a'b.
        final Nieuws nieuws = new Nieuws(new JSONObject("{\"veldid\":7,\"kindid\":2,\"afbeeldingOnline2\":\"a'b\"}"), "veldid");
        nieuws.saveDataToDatabase();
        // saveDataToDatabase queues the write, so the test polls until the row appears.
        AppTest.await(() -> count("SELECT * FROM Nieuws WHERE veldid = 7 AND kindid = 2 AND afbeeldingOnline2 = 'a''b'") == 1);

        nieuws.setAfbeeldingOnline2("c");
        // Saving again with the same veldid updates the row instead of adding one, which the total
        // count of 1 confirms.
        nieuws.saveDataToDatabase();
        AppTest.await(() -> count("SELECT * FROM Nieuws WHERE afbeeldingOnline2 = 'c'") == 1);
        assertEquals(1, count("SELECT * FROM Nieuws"));

        nieuws.removeFromDatabase();
        AppTest.await(() -> count("SELECT * FROM Nieuws") == 0);
    }

    @Test
    public void forcedWriteIsThereAtOnce() throws Exception {
        Nieuws nieuws = new Nieuws(new JSONObject("{\"veldid\":3,\"epochAfbeelding3\":9}"), "veldid");
        // The forced save is done by the time it returns, so the count is checked without waiting.
        nieuws.saveDataToDatabaseForced();
        assertEquals(1, count("SELECT * FROM Nieuws WHERE veldid = 3 AND epochAfbeelding3 = 9"));
        nieuws.setEpochAfbeelding3(10);
        nieuws.saveDataToDatabaseForced();
        assertEquals(1, count("SELECT * FROM Nieuws WHERE epochAfbeelding3 = 10"));
    }

    @Test
    public void aWriteThatFailsLeavesLaterWritesWorking() throws Exception {
        // Its id field is empty, so writing it fails.
        Nieuws empty = new Nieuws(new JSONObject("{\"veldid\":5}"), "afbeeldingOnline2");
        try {
            empty.saveDataToDatabaseForced();
            fail("a write without id succeeded");
        } catch (NullPointerException expected) {
            // the forced write reports it
        }
        // The same failing object is queued this time; the queued write of veldid 8 after it must
        // still reach the table.
        empty.saveDataToDatabase();
        new Nieuws(new JSONObject("{\"veldid\":8}"), "veldid").saveDataToDatabase();
        AppTest.await(() -> count("SELECT * FROM Nieuws WHERE veldid = 8") == 1);
    }

    @Test
    public void rowsAndObjectsMissingFromTheServersListAreDeleted() throws Exception {
        ArrayList<BaseObject> objects = new ArrayList<BaseObject>();
        for (int veldid = 1; veldid <= 4; veldid++) {
            // kindid is veldid % 2, so veldids 1 to 4 get kindids 1, 0, 1, 0.
            Nieuws nieuws = new Nieuws(new JSONObject("{\"veldid\":" + veldid + ",\"kindid\":" + (veldid % 2) + "}"), "veldid");
            nieuws.saveDataToDatabaseForced();
            objects.add(nieuws);
        }
        // Only rows of kindid 0 go: 2 and 4, while 3 stays.
        assertEquals(Arrays.asList(1, 2, 3), Database.getIndexesToRemoveAndDeleteEntriesInDatabaseWithKindid(new JSONArray("[1]"), objects, "veldid", Nieuws.class, 0));
        // Rows 1 and 3 have kindid 1, so the kindid-0 deletion left them.
        assertEquals(2, count("SELECT * FROM Nieuws WHERE veldid IN (1, 3)"));
        // Without a kindid filter, every row missing from the list goes, so row 3 is deleted and
        // only row 1 is left.
        assertEquals(Arrays.asList(1, 2, 3), Database.getIndexesToRemoveAndDeleteEntriesInDatabase(new JSONArray("[1]"), objects, "veldid", Nieuws.class));
        assertEquals(1, count("SELECT * FROM Nieuws"));
        // An empty list deletes no row, yet every object is to be removed.
        assertEquals(Arrays.asList(0, 1, 2, 3), Database.getIndexesToRemoveAndDeleteEntriesInDatabase(new JSONArray(), objects, "veldid", Nieuws.class));
        // Row 1 is still the only row.
        assertEquals(1, count("SELECT * FROM Nieuws"));
    }
}
