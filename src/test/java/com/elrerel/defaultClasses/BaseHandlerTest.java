/*
 * Exercises BaseHandler inside a Robolectric app that each test starts fresh through
 * AppTest.start(). The tests load Nieuws rows, feed server answers through the parse methods and
 * then handleActionDefaultWay, and check three things: the objects in memory, the listener calls,
 * and the rows that reach the database later, found by polling with AppTest.await. Other cases
 * cover newest-first sorting, objects whose constructor throws, answers routed from the call
 * collector while the handler lives, and the retention hook.
 */
package com.elrerel.defaultClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.elrerel.AppTest;
import com.elrerel.callCollector.CallCollector;
import com.elrerel.listeners.CallCollectorListener;
import com.elrerel.stubs.CallCollectorServer;
import com.elrerel.listeners.BaseHandlerDataChangedListener;
import com.elrerel.listeners.HandlerListener;
import com.elrerel.schoolpraatspipenzo.dataClasses.Nieuws;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseHandlerTest {
    @Before
    public void start() {
        AppTest.start();
    }

    /**
     * Counts the rows a query returns and closes the cursor, so repeated polls in await do not
     * leave cursors open.
     */
    private static int count(String sql) {
        Cursor cursor = BaseModel.executeQuery(sql);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Builds a Nieuws from JSON holding only veldid and epoch, with veldid as the id field. The
     * epoch is what the sorting test orders by.
     */
    private static Nieuws nieuws(int veldid, int epoch) throws Exception {
        return new Nieuws(new JSONObject("{\"veldid\":" + veldid + ",\"epoch\":" + epoch + "}"), "veldid");
    }

    @Test
    public void serverAnswerAddsUpdatesAndPrunesObjectsAndRowsAndTellsListeners() throws Exception {
        // Two rows are written first, so the handler built next starts with ids 1 and 3 read from
        // the Nieuws table.
        nieuws(1, 1).saveDataToDatabaseForced();
        nieuws(3, 1).saveDataToDatabaseForced();
        BaseHandler handler = new BaseHandler(Nieuws.class, "veldid");
        assertEquals(2, handler.getNumberOfObject());
        final List<String> heard = new ArrayList<String>();
        handler.setHandlerListener(new HandlerListener() {
            public void onActionCompleted(String action, String notification, boolean success, Object customObject) {
                heard.add(action + success);
            }

            public void noInternetConnection(String action) {
            }
        });
        handler.setBaseHandlerDataChangedListener(new BaseHandlerDataChangedListener() {
            public void objectArrayHasChanged(List<BaseObject> objects) {
                heard.add("objects" + objects.size());
            }
        });

        // The answer updates id 1 to epoch 7 with a new afbeeldingOnline2 and adds id 2. Because
        // valideids lists only 1 and 2, it drops id 3.
        handler.parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData(new JSONObject(
                "{\"nieuws\":[{\"veldid\":1,\"epoch\":7,\"afbeeldingOnline2\":\"nieuw\"},{\"veldid\":2,\"epoch\":3}],\"valideids\":[1,2]}"), "nieuws", Nieuws.class);
        handler.handleActionDefaultWay("nieuws", "ok");

        // Still 2 objects: ids 1 and 3 before, then 2 added and 3 removed.
        assertEquals(2, handler.getNumberOfObject());
        assertEquals("nieuw", ((Nieuws) handler.getObjectByID(1)).getAfbeeldingOnline2());
        assertEquals(7, handler.getObjectByID(1).getEpoch());
        assertNull(handler.getObjectByID(3));
        // 7 is the epoch of id 1, which is higher than the 3 of id 2.
        assertEquals(7, handler.getActionDataWithOnlyEpoch().get("epoch"));
        // The result call with success true comes before the data-changed call, which reports the
        // two objects now held.
        assertEquals("[nieuwstrue, objects2]", heard.toString());
        // The table changes are polled rather than checked at once, because the test waits for
        // them to show up after the calls return.
        AppTest.await(() -> count("SELECT * FROM Nieuws WHERE veldid IN (1, 2)") == 2 && count("SELECT * FROM Nieuws WHERE veldid = 3") == 0
                && count("SELECT * FROM Nieuws WHERE afbeeldingOnline2 = 'nieuw'") == 1);

        // An answer without valid ids removes every object of the class.
        handler.parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData(new JSONObject("{\"nieuws\":[]}"), "nieuws", Nieuws.class);
        // All objects go at once in the parse, before handleActionDefaultWay is called.
        assertEquals(0, handler.getNumberOfObject());
        handler.handleActionDefaultWay("nieuws", "nok");
        // Index 2 is the first entry after the earlier two. The notification "nok" gives success
        // false.
        assertEquals("nieuwsfalse", heard.get(2));
        AppTest.await(() -> count("SELECT * FROM Nieuws") == 0);
    }

    @Test
    public void sortedNewestFirst() throws Exception {
        BaseHandler handler = new BaseHandler();
        handler.addObject(nieuws(1, 5), false);
        handler.addObject(nieuws(2, 9), false);
        handler.addObject(nieuws(3, 7), false);
        // Epochs 9, 7 and 5 give the order 2, 3, 1, so index 0 is id 2 and index 2 of the sorted
        // list is id 1.
        assertEquals(2, handler.getObjectByIndex(0).getID());
        assertEquals(1, handler.getAllObjectsSorted().get(2).getID());
        // An index past the last of the three objects returns null instead of throwing.
        assertNull(handler.getObjectByIndex(3));
    }

    /** A row or server object that can't be built when it says "kapot". */
    public static class Kapot extends BaseObject {
        public Kapot(Cursor cursor, String idFieldNameOfTheClass) {
            super(cursor, idFieldNameOfTheClass);
            check(cursor.getInt(cursor.getColumnIndex("kindid")));
        }

        public Kapot(JSONObject jsonObject, String idFieldNameOfTheClass) {
            super(jsonObject, idFieldNameOfTheClass);
            check(jsonObject.optInt("kindid"));
        }

        /**
         * Throws for kindid 1 only, so the same rule fails a row from the table and an object from
         * the server.
         */
        private static void check(int kindid) {
            if (kindid == 1) {
                throw new IllegalStateException("kapot");
            }
        }
    }

    @Test
    public void objectsThatCantBeBuiltAreLeftOutAndTheRestStay() throws Exception {
        // WHERE 0 matches no row, so Kapot gets the Nieuws columns but no data. Three rows follow,
        // and only id 2 has kindid 1.
        BaseModel.executeQuery("CREATE TABLE Kapot AS SELECT * FROM Nieuws WHERE 0").close();
        BaseModel.executeQuery("INSERT INTO Kapot (veldid, intID, kindid) VALUES (1, 1, 0), (2, 2, 1), (3, 3, 0)").close();
        BaseHandler handler = new BaseHandler(Kapot.class, "veldid");
        // Row 2 fails to build and is skipped, which leaves ids 1 and 3.
        assertEquals(2, handler.getNumberOfObject());

        // Id 4 throws and is left out, while 5 is added. With the final false, ids 1 and 3 stay
        // although the answer has no valideids, giving 2 + 1 = 3.
        handler.parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData(new JSONObject(
                "{\"kapot\":[{\"veldid\":4,\"kindid\":1},{\"veldid\":5}]}"), "kapot", Kapot.class, false);
        assertEquals(3, handler.getNumberOfObject());
        // A single object that throws gives null and leaves the count unchanged.
        assertNull(handler.parseJSONResponceForDatabaseAndObjectMetJSONObjectInActionData(new JSONObject(
                "{\"kapot\":{\"veldid\":6,\"kindid\":1}}"), "kapot", Kapot.class));
        assertEquals(3, handler.getNumberOfObject());
        // An object whose id field sits in BaseObject is found as present.
        assertTrue(handler.isObject(handler.getObjectByID(5)));
    }

    /** A handler that hears the call collector, as the app's handlers do. */
    public static class ActionHandler extends BaseHandler {
        /**
         * The listener is assigned before super.setup() runs. It passes each answer to
         * handleActionDefaultWay and each offline report to actionnoInternetConnection, and the
         * test hears their results through the HandlerListener.
         */
        @Override
        protected void setup() {
            callCollectorListener = new CallCollectorListener() {
                public void onActionCompleted(String action, String notification, JSONObject actionData) {
                    handleActionDefaultWay(action, notification);
                }

                public void noInternetConnection(String action) {
                    actionnoInternetConnection(action);
                }
            };
            super.setup();
        }
    }

    @Test
    public void callCollectorAnswersReachTheHandlersListenersUntilItEnds() throws Exception {
        final List<String> heard = new ArrayList<String>();
        ActionHandler handler = new ActionHandler();
        handler.setHandlerListener(new HandlerListener() {
            public void onActionCompleted(String action, String notification, boolean success, Object customObject) {
                heard.add(action + success);
            }

            public void noInternetConnection(String action) {
                heard.add("offline " + action);
            }
        });
        // A local stub server. The call collector's base URL is pointed at it on the next line, so
        // actions go there.
        CallCollectorServer server = new CallCollectorServer(0, new File("."));
        DefaultValues.BASE_URL_CALL_COLLECTOR = server.getUrl();
        CallCollector.addAction("50c", new HashMap<String, Object>());
        // Each action is awaited before the next one, so the heard list fills in a known order.
        AppTest.await(() -> heard.size() == 1);
        HashMap<String, Object> missing = new HashMap<String, Object>();
        missing.put("bestand", "weg.jpg");
        // The file named in bestand does not exist, and the handler reports failure for foto.
        CallCollector.addAction("foto", missing);
        AppTest.await(() -> heard.size() == 2);
        // Once the server is stopped, the next action ends in noInternetConnection instead.
        server.stop();
        CallCollector.addAction("50c", new HashMap<String, Object>());
        AppTest.await(() -> heard.size() == 3);
        assertEquals("[50ctrue, fotofalse, offline 50c]", heard.toString());

        // After termination the handler hears nothing more. The half-second wait gives a late
        // callback time to arrive, and the count must still be 3.
        handler.instanceWillBeTerminated();
        CallCollector.addAction("50c", new HashMap<String, Object>());
        Thread.sleep(500);
        assertEquals(3, heard.size());
    }

    /** A Nieuws that lists the calls of the retention hook. */
    public static class CountingNieuws extends Nieuws {
        /**
         * Static and shared by every instance, so the test clears it after each case.
         */
        static final List<BaseObject> removed = new ArrayList<BaseObject>();

        public CountingNieuws(JSONObject jsonObject, String idFieldNameOfTheClass) {
            super(jsonObject, idFieldNameOfTheClass);
        }

        @Override
        public void removeFilesThatHitTheRetentionLimit() {
            removed.add(this);
        }
    }

    @Test
    public void retentionLimitKeepsTwentyObjects() throws Exception {
        List<BaseObject> objects = new ArrayList<BaseObject>();
        for (int i = 0; i < 25; i++) {
            objects.add(new CountingNieuws(new JSONObject(), "veldid"));
        }
        BaseHandler handler = new BaseHandler();
        // With true and 25 objects, the hook runs on the five past the first 20, which are indexes
        // 20 to 24.
        handler.removeFilesThatHitTheRetentionLimit(true, objects);
        assertEquals(objects.subList(20, 25), CountingNieuws.removed);
        CountingNieuws.removed.clear();
        // The extra true turns this round: indexes 0 to 4 get the hook and indexes 5 to 24 do not.
        handler.removeFilesThatHitTheRetentionLimit(true, true, objects);
        assertEquals(objects.subList(0, 5), CountingNieuws.removed);
        CountingNieuws.removed.clear();
        // With false the hook runs on every one of the 25 objects.
        handler.removeFilesThatHitTheRetentionLimit(false, objects);
        assertEquals(objects, CountingNieuws.removed);
        CountingNieuws.removed.clear();
    }
}
