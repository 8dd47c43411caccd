/*
 * Stores BaseObject subclasses in a local SQLite database whose tables are built by reflection
 * from each class's own declared fields plus those of its direct superclass. Writes either run at
 * once inside a transaction on the caller's thread, or go into a static queue that one background
 * worker drains, writing each batch in a single transaction and waiting on a shared lock object
 * when the queue is empty. Insert, update and delete statements are assembled as SQL text from
 * values read through getValueFromObjectWithFieldName. The constructor creates the queue, so it
 * must run before objects are queued; when the worker stops it sets the queue to null, and queued
 * objects are then ignored until the constructor runs again.
 */
package com.elrerel.defaultClasses;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrerel.callCollector.JSON;
import com.elrerel.schoolpraatspipenzo.dataClasses.Agenda;
import com.elrerel.schoolpraatspipenzo.dataClasses.BlogBericht;
import com.elrerel.schoolpraatspipenzo.dataClasses.BlogBerichtBestandObject;
import com.elrerel.schoolpraatspipenzo.dataClasses.BlogBerichtMediaItem;
import com.elrerel.schoolpraatspipenzo.dataClasses.ChatGesprek;
import com.elrerel.schoolpraatspipenzo.dataClasses.ChatGesprekBericht;
import com.elrerel.schoolpraatspipenzo.dataClasses.GroepNiveau;
import com.elrerel.schoolpraatspipenzo.dataClasses.InformatieHS;
import com.elrerel.schoolpraatspipenzo.dataClasses.MediaAlbum;
import com.elrerel.schoolpraatspipenzo.dataClasses.MediaItem;
import com.elrerel.schoolpraatspipenzo.dataClasses.Menu;
import com.elrerel.schoolpraatspipenzo.dataClasses.Nieuws;
import com.elrerel.schoolpraatspipenzo.dataClasses.PushBericht;
import com.elrerel.schoolpraatspipenzo.dataClasses.PushGroepen;
import com.elrerel.schoolpraatspipenzo.dataClasses.ScholenAccounts;
import com.elrerel.schoolpraatspipenzo.dataClasses.ScholenAccountsValues;
import com.elrerel.schoolpraatspipenzo.dataClasses.School;
import com.elrerel.schoolpraatspipenzo.dataClasses.Team;
import com.elrerel.schoolpraatspipenzo.dataClasses.Teksten;
import com.elrerel.schoolpraatspipenzo.dataClasses.Vacatures;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * The queue, worker thread and lock are static, so every instance shares one worker, while the
 * database handle belongs to each instance.
 */
public class Database extends SQLiteOpenHelper {
	/**
	 * Opened writable in the constructor; query and the transaction wrappers do nothing, or return
	 * null, when it is null or closed.
	 */
	private SQLiteDatabase actievedatabase;
	/**
	 * Shared between the queueing callers and the worker; null means no queue, which makes
	 * executeQueryWithObjectInDatabase a no-op and makes a running worker stop.
	 */
	private static List<BaseObject> data;
	/**
	 * Both are null whenever no worker is running; startRunnable creates them and cleanUp clears
	 * them.
	 */
	private static Thread thread;
	private static DatabaseRunnable runnable;
	/**
	 * Lock for the wait/notify handshake between callers and the worker, also held while the
	 * worker removes an item.
	 */
	private final static Object syncObject = new Object();

	public Database(Context context) {
		// Version 17: SQLiteOpenHelper runs onCreate for a new file, or onUpgrade for an older
		// stored version. A schema change needs a higher number here plus a matching step in
		// onUpgrade.
		super(context, "Schoolpraat", null, 17);
		// Opening here runs onCreate or onUpgrade synchronously on the constructing thread before
		// the constructor returns.
		actievedatabase = this.getWritableDatabase();

		// Write-ahead logging lets reads go on while the worker holds a write transaction.
		actievedatabase.enableWriteAheadLogging();
		// Each construction replaces the static queue with a new empty list. The worker reads the
		// field on every pass, so it moves on to the new list.
		data = Collections.synchronizedList(new ArrayList<BaseObject>(512));

	}

	/*----------------------------------------------------------
	 * addOrUpdateWithObjectInDatabaseForced
	 *
	 * Proces to add a object to the database, wil directly add it to the database
	 * ---------------------------------------------------------*/
	public static void addOrUpdateWithObjectInDatabaseForced(BaseObject object) {
		// Flags the database as in use for the duration of the write, and clears the flag
		// afterwards. A write that throws still ends the transaction.
		BaseModel.setDatabaseStillNeeded(true);
		// The existence check and the insert or update run in one transaction, so no other writer
		// can slip in between them.
		BaseModel.beginTransaction();
		try {
			// Unlike queued objects, getDatabaseAction is not consulted here; the object is always
			// added or updated, never deleted.
			addOrUpdateWithObjectInDatabasePrivate(object);
			BaseModel.setTransactionSuccessful();
		} finally {
			BaseModel.endTransaction();
			BaseModel.setDatabaseStillNeeded(false);
		}
	}

	/*----------------------------------------------------------
	 * executeQueryWithObjectInDatabase
	 * ---------------------------------------------------------*/
	public static void executeQueryWithObjectInDatabase(BaseObject object) {
		// The thread is started before the null check. If the queue was cleared by cleanUp, the
		// object is silently ignored; the queue is read once, so cleanUp can't clear it in between.
		startRunnable();
		List<BaseObject> queue = data;
		// equals-based check: an object already waiting is not queued twice. The queue keeps the
		// reference, so the field values written are those the object has when the worker drains
		// it.
		if (queue != null && queue.contains(object) == false) {
			queue.add(object);
			// Wakes the worker if it is waiting in its synchronized block; the notify is harmless
			// when the worker is busy.
			synchronized (syncObject) {
				syncObject.notify();
			}
		}
	}

	/*----------------------------------------------------------
	 * getIndexesToRemoveAndDeleteEntriesInDatabase
	 * ---------------------------------------------------------*/
	public static ArrayList<Integer> getIndexesToRemoveAndDeleteEntriesInDatabase(JSONArray inDatabaseArray, ArrayList<BaseObject> currentObjects, String field, Class<?> tableName) {
		// Takes the ids still valid, deletes the table's rows whose field is not among them, then
		// returns the positions in currentObjects whose field value is missing. Example: ids [3,7]
		// and current values [3,5,7] give "DELETE FROM X WHERE veldid NOT IN(3,7)" and return [1],
		// in ascending order.
		BaseModel.setDatabaseStillNeeded(true);
		String ids = getValideIds(inDatabaseArray);
		ArrayList<Integer> validIdsArraylist = getValideIdsArrayList(inDatabaseArray);
		// An empty array skips the delete, so no rows are removed, yet every index of
		// currentObjects is returned, because nothing is found in an empty valid list.
		if (ids.equals("") == false) {
			String deleteQuery = "DELETE FROM " + tableName.getSimpleName() + " WHERE " + field + " NOT IN(" + ids + ")";
			// The statement runs through executeQuery, which returns a cursor; it is closed at
			// once.
			Cursor dbCursor = BaseModel.executeQuery(deleteQuery);
			dbCursor.close();
		}
		BaseModel.setDatabaseStillNeeded(false);
		return getTeVerwijderenIndexen(currentObjects, field, validIdsArraylist);
	}

	/**
	 * Same as the method above, but the delete is limited to rows with the given kindid, leaving
	 * other kindid rows in place. The returned indexes are not filtered by kindid.
	 */
	public static ArrayList<Integer> getIndexesToRemoveAndDeleteEntriesInDatabaseWithKindid(JSONArray inDatabaseArray, ArrayList<BaseObject> currentObjects, String field, Class<?> tableName, int kindid) {
		BaseModel.setDatabaseStillNeeded(true);
		String ids = getValideIds(inDatabaseArray);
		ArrayList<Integer> validIdsArraylist = getValideIdsArrayList(inDatabaseArray);
		if (ids.equals("") == false) {
			String deleteQuery = "DELETE FROM " + tableName.getSimpleName() + " WHERE " + field + " NOT IN(" + ids + ") AND kindid = " + kindid;
			Cursor dbCursor = BaseModel.executeQuery(deleteQuery);
			dbCursor.close();
		}
		BaseModel.setDatabaseStillNeeded(false);
		return getTeVerwijderenIndexen(currentObjects, field, validIdsArraylist);
	}

	public static void onAppActive(){
		// Only flips the flag of a worker that still exists. After onAppClose the worker has
		// exited and cleared runnable, so this finds null; a new worker starts with the next
		// queued object.
		if(runnable != null){
			runnable.setAllowedToRun(true);
		}
	}

	public static void onAppClose(){
		// Wakes the worker through setAllowedToRun, so it leaves its loop and runs cleanUp. That
		// sets the queue to null, so later queued objects are ignored until the constructor runs
		// again.
		if(runnable != null){
			runnable.setAllowedToRun(false);
		}
	}
	/*----------------------------------------------------------
	 * onCreate
	 *
	 * Database
	 * ---------------------------------------------------------*/

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Built by hand rather than from a class, and seeded with exactly one row holding '' and
		// 0.
		database.execSQL("CREATE TABLE gekozenScholen(gekozenScholen TEXT,gekozenSchool INT(10))");
		database.execSQL("INSERT INTO gekozenScholen VALUES('',0)");
		// Each class gets a table named after its simple name, with veldid as primary key when
		// that field is an int or boolean, and an index on kindid. School and Teksten get no
		// index.
		createTableInDatabaseViaClass(Agenda.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(InformatieHS.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(MediaAlbum.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(MediaItem.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(Menu.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(Nieuws.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(PushGroepen.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(School.class, database, "veldid");
		createTableInDatabaseViaClass(Team.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(Teksten.class, database, "veldid");
		createTableInDatabaseViaClass(Vacatures.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(PushBericht.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(BlogBericht.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(BlogBerichtMediaItem.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(ChatGesprek.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(ChatGesprekBericht.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(ScholenAccounts.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(ScholenAccountsValues.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(GroepNiveau.class, database, "veldid","kindid");
		createTableInDatabaseViaClass(BlogBerichtBestandObject.class, database, "veldid", "kindid");
	}

	/*----------------------------------------------------------
	 * onOpen
	 *
	 * Database
	 * ---------------------------------------------------------*/

	@Override
	public void onOpen(SQLiteDatabase database) {
		super.onOpen(database);
	}

	/*----------------------------------------------------------
	 * onUpgrade
	 *
	 * Database
	 * ---------------------------------------------------------*/
	@Override
	public void onUpgrade(SQLiteDatabase database, int old, int newV) {
		// Every "old <= n" block moves the schema from version n to n+1, and all of them run in
		// order. Example: upgrading from 12 runs the steps for 12, 13, 14, 15 and 16.
		boolean hasCreateAllTable = false;
		if (old <= 1) {
			database.execSQL("ALTER TABLE " + InformatieHS.class.getSimpleName() + " ADD COLUMN schoolID INT(10)");
		}
		if (old <= 2) {
			// When old is 1, the step above has already added schoolID, so the column is looked up
			// first to avoid adding it twice. getColumnIndex reads the column list, so this works
			// even when the table has no rows.
			Cursor cursor = database.rawQuery("SELECT * FROM '" + InformatieHS.class.getSimpleName() + "' LIMIT 1", null);
			cursor.moveToFirst();
			if (cursor.getColumnIndex("schoolID") == -1) {
				database.execSQL("ALTER TABLE " + InformatieHS.class.getSimpleName() + " ADD schoolID INT(10)");
			}
			cursor.close();
			database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD isIngelogdOuder INT(10)");
			database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD isIngelogdDocent INT(10)");
		}
		if (old <= 4) {
			database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD wachtwoordOuder TEXT");
			database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD wachtwoordDocent TEXT");
			// Rows that existed before step 2 hold NULL in the login columns; this sets them to 0.
			database.execSQL("UPDATE " + School.class.getSimpleName() + " SET isIngelogdOuder = 0, isIngelogdDocent=0");
		}
		if (old <= 5) {
			database.execSQL("ALTER TABLE " + Menu.class.getSimpleName() + " ADD externeurl TEXT");
		}
		if (old <= 9) {
			// From version 9 or lower, the cached tables are dropped with all their rows instead
			// of being altered step by step.
			dropTableInDatabaseViaClass(Agenda.class, database);
			dropTableInDatabaseViaClass(InformatieHS.class, database);
			dropTableInDatabaseViaClass(MediaAlbum.class, database);
			dropTableInDatabaseViaClass(MediaItem.class, database);
			dropTableInDatabaseViaClass(Menu.class, database);
			dropTableInDatabaseViaClass(Nieuws.class, database);
			dropTableInDatabaseViaClass(PushGroepen.class, database);
			dropTableInDatabaseViaClass(School.class, database);
			dropTableInDatabaseViaClass(Team.class, database);
			dropTableInDatabaseViaClass(Teksten.class, database);
			dropTableInDatabaseViaClass(Vacatures.class, database);
			database.execSQL("DROP TABLE IF EXISTS gekozenScholen");
			database.execSQL("DROP TABLE IF EXISTS epochs");
			database.execSQL("DROP TABLE IF EXISTS " + MediaItem.class.getSimpleName() + "_epochs");
			// Recreates every table in its current form, including gekozenScholen with its seed
			// row and the kindid indexes.
			onCreate(database);
			//Tables recreated from the classes already contain all later columns
			hasCreateAllTable = true;
		}
		if (old <= 10) {
			// The ALTERs must be skipped after recreation: SQLite rejects ADD COLUMN for a column
			// that already exists, so the upgrade would fail.
			if(hasCreateAllTable == false) {
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD menu_nietactief_bg TEXT");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD menu_nietactief_tekst TEXT");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD menu_actief_bg TEXT");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD menu_actief_tekst TEXT");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD placeholder_kleur TEXT");

				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD placeholder_afbeelding TEXT");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD placeholder_afbeeldingApp TEXT");
				database.execSQL("UPDATE " + School.class.getSimpleName() + " SET epoch = 0");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD epochplaceholder_afbeelding INT(10)");

				database.execSQL("ALTER TABLE " + Nieuws.class.getSimpleName() + " ADD afbeeldingOnline2 TEXT");
				database.execSQL("ALTER TABLE " + Nieuws.class.getSimpleName() + " ADD afbeeldingOnline3 TEXT");
				database.execSQL("ALTER TABLE " + Nieuws.class.getSimpleName() + " ADD afbeelding2App TEXT");
				database.execSQL("ALTER TABLE " + Nieuws.class.getSimpleName() + " ADD afbeelding3App TEXT");
				database.execSQL("ALTER TABLE " + Nieuws.class.getSimpleName() + " ADD epochAfbeelding2 INT(10)");
				database.execSQL("ALTER TABLE " + Nieuws.class.getSimpleName() + " ADD epochAfbeelding3 INT(10)");

                database.execSQL("ALTER TABLE " + Agenda.class.getSimpleName() + " ADD kalender_accentkleur TEXT");

                // PushBericht first exists from this step, so databases below version 10 gain it
                // here.
                createTableInDatabaseViaClass(PushBericht.class, database, "veldid","kindid");
			}
		}
		if (old <= 11) {
			if(hasCreateAllTable == false) {
				createTableInDatabaseViaClass(BlogBericht.class, database, "veldid","kindid");
				createTableInDatabaseViaClass(BlogBerichtMediaItem.class, database, "veldid","kindid");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD blogger_module TEXT");
                database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD inlogvoorpush TEXT");
			}
		}
		if (old <= 12) {
			if(hasCreateAllTable == false) {
				createTableInDatabaseViaClass(ChatGesprek.class, database, "veldid","kindid");
				createTableInDatabaseViaClass(ChatGesprekBericht.class, database, "veldid","kindid");
				createTableInDatabaseViaClass(ScholenAccounts.class, database, "veldid","kindid");
				createTableInDatabaseViaClass(ScholenAccountsValues.class, database, "veldid","kindid");
			}
		}
		if (old <= 13) {
			if(hasCreateAllTable == false) {
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD overblijfvoorwaarden TEXT");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD overblijfregeling TEXT");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD groepsniveau_aantal INT");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD groepsniveau_1_titel TEXT");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD groepsniveau_1_inleiding TEXT");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD groepsniveau_2_titel TEXT");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD groepsniveau_2_inleiding TEXT");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD groepsniveau_3_titel TEXT");
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD groepsniveau_3_inleiding TEXT");

				database.execSQL("ALTER TABLE " + PushGroepen.class.getSimpleName() + " ADD groepsniveau_1 INT");
				database.execSQL("ALTER TABLE " + PushGroepen.class.getSimpleName() + " ADD groepsniveau_2 INT");
				database.execSQL("ALTER TABLE " + PushGroepen.class.getSimpleName() + " ADD groepsniveau_3 INT");

				createTableInDatabaseViaClass(GroepNiveau.class, database, "veldid","kindid");
			}
		}
		if (old <= 14) {
			if(hasCreateAllTable == false) {
				database.execSQL("ALTER TABLE " + School.class.getSimpleName() + " ADD whitelist TEXT");
			}
		}
		boolean createTableAlbume = false;
		if (old <= 15) {
			if(hasCreateAllTable == false) {
				createTableInDatabaseViaClass(BlogBerichtBestandObject.class, database, "veldid", "kindid");
				createTableAlbume = true;
			}
		}
		if(old <= 16){
			if(hasCreateAllTable == false && createTableAlbume == false){
				database.execSQL("ALTER TABLE " + BlogBerichtBestandObject.class.getSimpleName() + " ADD bestandepoch INT");
			}
		}
	}
	
	/*----------------------------------------------------------
	 * query
	 *
	 * Database
	 * ---------------------------------------------------------*/
	public Cursor query(String sql, String[] selectionArgs) {
		// Returns null for an empty string, a null or closed database, or a constraint error,
		// which is only printed. Any other SQLite exception reaches the caller. A returned cursor
		// is already on its first row, so an empty result shows as a cursor past the end, not as
		// null.
		if(sql.length() > 0){
			if(actievedatabase != null && actievedatabase.isOpen()){
				try {
					Cursor cursor = actievedatabase.rawQuery(sql, selectionArgs);
					if (cursor != null) {
						cursor.moveToFirst();
					}
					return cursor;
				} catch (SQLiteConstraintException error) {
					error.printStackTrace();
				}
			}
		}
		return null;
	}

	/*----------------------------------------------------------
	 * beginTransaction
	 *
	 * Database
	 * ---------------------------------------------------------*/
	public void beginTransaction() {

		if (actievedatabase != null && actievedatabase.isOpen()) {
			// IMMEDIATE mode: takes the write lock at once, while readers can still proceed under
			// write-ahead logging.
			actievedatabase.beginTransactionNonExclusive();
		}
	}

	/*----------------------------------------------------------
	 * setTransactionSuccessful
	 *
	 * Database
	 * ---------------------------------------------------------*/
	public void setTransactionSuccessful() {
		if (actievedatabase != null && actievedatabase.isOpen()) {
			actievedatabase.setTransactionSuccessful();
		}
	}

	/*----------------------------------------------------------
	 * endTransaction
	 *
	 * Database
	 * ---------------------------------------------------------*/
	public void endTransaction() {
		// Must pair with beginTransaction on the same thread; the changes are kept only if
		// setTransactionSuccessful was called after the begin, otherwise they roll back.
		if (actievedatabase != null && actievedatabase.isOpen()) {
			actievedatabase.endTransaction();
		}
	}

	/**
	 * Returns "name," for int, boolean, String, float, long and double fields and "" for any other
	 * type. This is the same type set addFieldValueToToevoegQuery handles, which keeps the column
	 * list and the value list aligned.
	 */
	private static String addFieldNameToToevoegQuery(Field field) {
		String returnwaarde = "";
		Class<?> fieldType = field.getType();
		if (fieldType.equals(int.class) || fieldType.equals(boolean.class)) { //Integer voor database boolean
			returnwaarde = field.getName() + ",";
		} else if (fieldType.equals(String.class)) {
			returnwaarde = field.getName() + ",";
		} else if (fieldType.equals(float.class) || fieldType.equals(long.class) || fieldType.equals(double.class)) {
			returnwaarde = field.getName() + ",";
		}
		return returnwaarde;
	}

	/**
	 * Example: an int field veldid with name "veldid" gives "veldid INTEGER primary key,".
	 * Booleans become INTEGER and long becomes REAL. A String main id gets no primary key, because
	 * the clause is only added in the int/boolean branch.
	 */
	private String addFieldToQuery(Field field, String name) {
		Class<?> fieldType = field.getType();
		String primaryKey = "";
		if (field.getName().equals(name)) {
			primaryKey = "primary key";
		}
		String returnwaarde = "";
		if (fieldType.equals(int.class) || fieldType.equals(boolean.class)) { //Integer voor database boolean
			returnwaarde = field.getName() + " INTEGER " + primaryKey + ",";
		} else if (fieldType.equals(String.class)) {
			returnwaarde = field.getName() + " TEXT,";
		} else if (fieldType.equals(float.class) || fieldType.equals(long.class) || fieldType.equals(double.class)) {
			returnwaarde = field.getName() + " REAL,";
		}
		return returnwaarde;
	}

	/**
	 * Produces "name = value," pieces. Booleans are written as the int from
	 * getBooleanValueFromMethod, and String values pass through BaseModel.escapeStringSQL before
	 * being placed.
	 */
	private static String addFieldToUpdateQuery(Field field, BaseObject c) {
		String returnWaarde = "";
		Class<?> fieldType = field.getType();
		if (fieldType.equals(int.class)) {
			returnWaarde = field.getName() + " = " + getIntValueFromMethod(field.getName(), c) + ",";
		} else if (fieldType.equals(boolean.class)) {
			returnWaarde = field.getName() + " = " + getBooleanValueFromMethod(field.getName(), c) + ",";
		} else if (fieldType.equals(String.class)) {
			returnWaarde = field.getName() + " = " + BaseModel.escapeStringSQL(getStringValueFromMethod(field.getName(), c)) + ",";
		} else if (fieldType.equals(float.class)) {
			returnWaarde = field.getName() + " = " + getFloatValueFromMethod(field.getName(), c) + ",";
		} else if (fieldType.equals(long.class)) {
			returnWaarde = field.getName() + " = " + getLongValueFromMethod(field.getName(), c) + ",";
		} else if (fieldType.equals(double.class)) {
			returnWaarde = field.getName() + " = " + getDoubleValueFromMethod(field.getName(), c) + ",";
		}
		return returnWaarde;
	}

	/**
	 * The type order matches addFieldNameToToevoegQuery, so each value lands in the same position
	 * as its column name.
	 */
	private static String addFieldValueToToevoegQuery(Field field, BaseObject c) {
		String returnwaarde = "";
		Class<?> fieldType = field.getType();
		if (fieldType.equals(int.class)) {
			returnwaarde = getIntValueFromMethod(field.getName(), c) + ",";
		} else if (fieldType.equals(boolean.class)) {
			returnwaarde = getBooleanValueFromMethod(field.getName(), c) + ",";
		} else if (fieldType.equals(String.class)) {
			returnwaarde = BaseModel.escapeStringSQL(getStringValueFromMethod(field.getName(), c)) + ",";
		} else if (fieldType.equals(float.class)) {
			returnwaarde = getFloatValueFromMethod(field.getName(), c) + ",";
		} else if (fieldType.equals(long.class)) {
			returnwaarde = getLongValueFromMethod(field.getName(), c) + ",";
		} else if (fieldType.equals(double.class)) {
			returnwaarde = getDoubleValueFromMethod(field.getName(), c) + ",";
		}
		return returnwaarde;
	}

	/**
	 * Looks up a row by the main id plus the class's extra select condition: a hit leads to an
	 * update, a miss to an insert.
	 */
	private static void addOrUpdateWithObjectInDatabasePrivate(BaseObject object) {
		// The main id must not be null; getClass on null throws, which the worker catches and then
		// skips the object. Only String ids are escaped; numbers go into the SQL as they are.
		Object id = getValueFromMethod(object.getNameOfTheMainIDFieldOfTheClass(), object);
		if(id.getClass().equals(String.class)){
			id = BaseModel.escapeStringSQL((String) id);
		}
		String query = "SELECT * FROM " + object.getClass().getSimpleName() + " WHERE " + object.getNameOfTheMainIDFieldOfTheClass() + " = " + id + " " + object.getExtraWhereForSelectQuery();
		Cursor cursor = BaseModel.executeQuery(query);
		// The cursor from executeQuery is used without a null check, unlike the write cursors
		// below.
		if (cursor.getCount() > 0) {
			String updateQuery = getUpdateQuery(object);
			BaseModel.logQuery(updateQuery);
			Cursor c = BaseModel.executeQuery(updateQuery);
			if(c != null){
				c.close();
			}
		} else {
			String toevoegQuery = getToevoegQuery(object);
			BaseModel.logQuery(toevoegQuery);
			Cursor c = BaseModel.executeQuery(toevoegQuery);
			if(c != null){
				c.close();
			}
		}
		cursor.close();
	}

	/**
	 * Overload for tables that need no index: the empty indexField skips index creation.
	 */
	private void createTableInDatabaseViaClass(Class<?> clazz, SQLiteDatabase database, String mainIdField) {
		createTableInDatabaseViaClass(clazz, database, mainIdField, "");
	}

	private void createTableInDatabaseViaClass(Class<?> clazz, SQLiteDatabase database, String mainIdField, String indexField) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append(clazz.getSimpleName());
		builder.append("(");
		// Columns come from the class's own declared fields, then its direct superclass's; fields
		// declared higher up the hierarchy are not included.
		loopFields(clazz.getDeclaredFields(), builder, mainIdField);

		if (clazz.getSuperclass() != null) {
			loopFields(clazz.getSuperclass().getDeclaredFields(), builder, mainIdField);
		}
		// If no field produced a column, the builder still ends in '(' and no table is created;
		// otherwise the trailing comma is replaced by ')'.
		if (builder.charAt(builder.length() - 1) != '(') {
			builder.delete(builder.length() - 1, builder.length()); //Verwijder de laatste ","
			builder.append(")");
			database.execSQL(builder.toString());
		}
		if(indexField.equals("") == false){
			createTableIndexInDatabaseViaClass(clazz, database, indexField);
		}
	}

	/**
	 * Example: Agenda with "kindid" gives "CREATE INDEX Agenda_kindid ON Agenda(kindid);".
	 */
	private void createTableIndexInDatabaseViaClass(Class<?> clazz, SQLiteDatabase database, String indexField) {
		StringBuilder builderIndex = new StringBuilder();
		builderIndex.append("CREATE INDEX ");
		builderIndex.append(clazz.getSimpleName());
		builderIndex.append("_");
		builderIndex.append(indexField);
		builderIndex.append(" ON ");
		builderIndex.append(clazz.getSimpleName());
		builderIndex.append("(");
		builderIndex.append(indexField);
		builderIndex.append(");");
		database.execSQL(builderIndex.toString());
	}

	private static void deleteWithObjectInDatabasePrivate(BaseObject object) {
		// The id is always written as a quoted literal with single quotes doubled. SQLite converts
		// it to a number when compared with an INTEGER column. The extra delete condition is
		// appended right after the closing quote, so it must begin with a space.
		String query = "DELETE FROM " + object.getClass().getSimpleName() + " WHERE " + object.getNameOfTheMainIDFieldOfTheClass() + " = '" + getValueFromMethod(object.getNameOfTheMainIDFieldOfTheClass(), object).toString().replace("'", "''") + "'" + object.getExtraWhereForDeleteQuery();
		BaseModel.logQuery(query);
		// Relies on executeQuery returning a cursor; a null would throw, which the worker catches.
		BaseModel.executeQuery(query).close();
	}

	private void dropTableInDatabaseViaClass(Class<?> clazz, SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + clazz.getSimpleName());
	}

	/**
	 * Parses the value's text with Integer.valueOf, so boolean fields must come back as a number
	 * such as 1 or "0". Text like "true" throws NumberFormatException. A null value gives 0.
	 */
	private static int getBooleanValueFromMethod(String field, final BaseObject c) {
		int data = 0;
		Object object = getValueFromMethod(field, c);
		if (object != null) {
			data = Integer.valueOf(object.toString());
		}
		return data;
	}

	/**
	 * Parsing through toString accepts both boxed numbers and numeric text; null gives 0.
	 */
	private static double getDoubleValueFromMethod(String field, final BaseObject c) {
		double data = 0;
		Object object = getValueFromMethod(field, c);
		if (object != null) {
			data = Double.valueOf(object.toString());
		}
		return data;
	}

	private static float getFloatValueFromMethod(String field, final BaseObject c) {
		float data = 0;
		Object object = getValueFromMethod(field, c);
		if (object != null) {
			data = Float.valueOf(object.toString());
		}
		return data;
	}

	/**
	 * Looks in the class first, then its direct superclass; returns null if the name is in
	 * neither, after printing the trace.
	 */
	private static Field getFieldFromObject(String fieldName, BaseObject c) {
		try {
			return c.getClass().getDeclaredField(fieldName);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			try{
				return c.getClass().getSuperclass().getDeclaredField(fieldName);
			}catch(SecurityException er){
				er.printStackTrace();
			}catch(NoSuchFieldException er){
				er.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Casts to Integer, so the getter must return an Integer for int fields; any other type throws
	 * ClassCastException. Null gives 0.
	 */
	private static int getIntValueFromMethod(String field, final BaseObject c) {
		int data = 0;
		Object object = getValueFromMethod(field, c);
		if (object != null) {
			data = (Integer) object;
		}
		return data;
	}

	/**
	 * The getter must return a Long for long fields; an Integer would throw ClassCastException
	 * here.
	 */
	private static long getLongValueFromMethod(String field, final BaseObject c) {
		long data = 0;
		Object object = getValueFromMethod(field, c);
		if (object != null) {
			data = (Long) object;
		}
		return data;
	}

	/**
	 * Null gives "" and an Integer is turned into its text; any other non-String value throws
	 * ClassCastException.
	 */
	private static String getStringValueFromMethod(String field, final BaseObject c) {
		String data = "";
		Object object = getValueFromMethod(field, c);
		if (object != null) {
			if(object.getClass().equals(Integer.class)){
				data = String.valueOf(object);
			}else{
				data = (String) object;
			}
		}
		return data;
	}

	/**
	 * Linear contains for each object. Example: values [3,5,7] against [3,7] give [1]. The field
	 * must read as an Integer through getIntValueFromMethod.
	 */
	private static ArrayList<Integer> getTeVerwijderenIndexen(ArrayList<BaseObject> currentObjects, String indexName, ArrayList<Integer> validids) {
		ArrayList<Integer> returnIndices = new ArrayList<Integer>();
		int count = currentObjects.size();
		for (int i = 0; i < count; i++) {
			if (validids.contains(getIntValueFromMethod(indexName, currentObjects.get(i))) == false) {
				returnIndices.add(i);
			}
		}
		return returnIndices;
	}

	/**
	 * Two identical field walks, one for names and one for values, keep the positions matched.
	 * Example: int veldid 4 and String titel give "INSERT INTO X ( veldid,titel ) VALUES
	 * (4,<escaped titel> )".
	 */
	private static String getToevoegQuery(final BaseObject c) {
		StringBuilder returnWaarde = new StringBuilder(2048);
		returnWaarde.append("INSERT INTO ");
		returnWaarde.append(c.getClass().getSimpleName());
		returnWaarde.append(" ( ");
		//Waarde - veldnaam toevoegen
		loopFieldsForToevoegQuery(c.getClass().getDeclaredFields(), "veldnaam", returnWaarde, c);
		if (c.getClass().getSuperclass() != null) {
			loopFieldsForToevoegQuery(c.getClass().getSuperclass().getDeclaredFields(), "veldnaam", returnWaarde, c);
		}
		// The comma is only trimmed when present; with no usable fields the list stays empty and
		// the statement is not valid SQL.
		if (returnWaarde.charAt(returnWaarde.length() - 1) == ',') {
			returnWaarde.delete(returnWaarde.length() - 1, returnWaarde.length());
		}
		returnWaarde.append(" ) VALUES (");
		//Waarde - waarde toevoegen
		loopFieldsForToevoegQuery(c.getClass().getDeclaredFields(), "veldwaarde", returnWaarde, c);
		if (c.getClass().getSuperclass() != null) {
			loopFieldsForToevoegQuery(c.getClass().getSuperclass().getDeclaredFields(), "veldwaarde", returnWaarde, c);
		}
		if (returnWaarde.charAt(returnWaarde.length() - 1) == ',') {
			returnWaarde.delete(returnWaarde.length() - 1, returnWaarde.length());
		}
		returnWaarde.append(" )");
		return returnWaarde.toString();
	}

	private static String getUpdateQuery(final BaseObject c) {
		StringBuilder returnWaarde = new StringBuilder(2048);
		returnWaarde.append("UPDATE ");
		returnWaarde.append(c.getClass().getSimpleName());
		returnWaarde.append(" SET ");
		//Waarde - waarde toevoegen
		loopFieldsForUpdateQuery(c.getClass().getDeclaredFields(), returnWaarde, c);

		if (c.getClass().getSuperclass() != null) {
			loopFieldsForUpdateQuery(c.getClass().getSuperclass().getDeclaredFields(), returnWaarde, c);
		}

		if (returnWaarde.charAt(returnWaarde.length() - 1) == ',') {
			returnWaarde.delete(returnWaarde.length() - 1, returnWaarde.length());
		}

		// Stays 0 when the main id field is not found in the class or its superclass, so the
		// update then targets id 0.
		Object id = 0;
		Field field = getFieldFromObject(c.getNameOfTheMainIDFieldOfTheClass(), c);
		if (field != null) {
			Class<?> fieldType = field.getType();
			if (fieldType.equals(int.class)) {
				id = getIntValueFromMethod(c.getNameOfTheMainIDFieldOfTheClass(), c);
			} else if (fieldType.equals(boolean.class)) {
				id = getBooleanValueFromMethod(c.getNameOfTheMainIDFieldOfTheClass(), c);
			} else if (fieldType.equals(String.class)) {
				id = BaseModel.escapeStringSQL(getStringValueFromMethod(c.getNameOfTheMainIDFieldOfTheClass(), c));
			} else if (fieldType.equals(float.class)) {
				id = getFloatValueFromMethod(c.getNameOfTheMainIDFieldOfTheClass(), c);
			} else if (fieldType.equals(long.class)) {
				id = getLongValueFromMethod(c.getNameOfTheMainIDFieldOfTheClass(), c);
			} else if (fieldType.equals(double.class)) {
				id = getDoubleValueFromMethod(c.getNameOfTheMainIDFieldOfTheClass(), c);
			}
		}
		returnWaarde.append(" WHERE ");
		returnWaarde.append(c.getNameOfTheMainIDFieldOfTheClass());
		returnWaarde.append(" = ");
		returnWaarde.append(id);
		return returnWaarde.toString();
	}

	private static Object getValueFromMethod(String valueOfField, BaseObject c) {
		// A null object gives null, which the typed readers turn into 0 or "".
		if (c != null) {
			return c.getValueFromObjectWithFieldName(valueOfField);
		} else {
			return null;
		}
	}

	/**
	 * Example: [3,7] becomes "3,7" for the NOT IN list; an empty array gives "".
	 */
	private static String getValideIds(JSONArray jsonarray) {
		StringBuilder temp = new StringBuilder(1024);
		int count = jsonarray.length();
		for (int i = 0; i < count; i++) {
			if (temp.length() > 0) {
				temp.append(",");
			}
			temp.append(JSON.getIntFromJSONArray(jsonarray, i));
		}
		return temp.toString();
	}

	private static ArrayList<Integer> getValideIdsArrayList(JSONArray jsonarray) {
		ArrayList<Integer> temp = new ArrayList<Integer>();
		int count = jsonarray.length();
		for (int i = 0; i < count; i++) {
			temp.add(JSON.getIntFromJSONArray(jsonarray, i));
		}
		return temp;
	}

	/**
	 * Names not starting with a letter, and static, native or transient fields, are skipped. The
	 * insert and update loops use the same filter, which keeps the generated statements matching
	 * the table's columns.
	 */
	private void loopFields(final Field[] fields, StringBuilder returnWaarde, String name) {
		for (Field field : fields) {
			if (Character.isLetter(field.getName().charAt(0))) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) == false && Modifier.isNative(modifiers) == false && Modifier.isTransient(modifiers) == false) {
					returnWaarde.append(addFieldToQuery(field, name));
				}
			}
		}
	}

	/**
	 * "veldnaam" appends column names, "veldwaarde" appends values; any other value appends
	 * nothing.
	 */
	private static void loopFieldsForToevoegQuery(final Field[] fields, String cases, StringBuilder returnWaarde, final BaseObject c) {
		for (Field field : fields) {
			if (Character.isLetter(field.getName().charAt(0))) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) == false && Modifier.isNative(modifiers) == false && Modifier.isTransient(modifiers) == false) {
					switch (cases) {
						case "veldwaarde":
							returnWaarde.append(addFieldValueToToevoegQuery(field, c));
							break;
						case "veldnaam":
							returnWaarde.append(addFieldNameToToevoegQuery(field));
							break;
					}
				}
			}
		}
	}

	/**
	 * Appends one "name = value," for each persisted field, main id included.
	 */
	private static void loopFieldsForUpdateQuery(final Field[] fields, StringBuilder returnWaarde, final BaseObject c) {
		for (Field field : fields) {
			if (Character.isLetter(field.getName().charAt(0))) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) == false && Modifier.isNative(modifiers) == false && Modifier.isTransient(modifiers) == false) {
					returnWaarde.append(addFieldToUpdateQuery(field, c));
				}
			}
		}
	}

	/**
	 * Only one worker thread at a time, also when several threads queue at once. cleanUp resets
	 * thread to null so that the next queued object starts a new one.
	 */
	private static synchronized void startRunnable() {
		if (thread == null) {
			runnable = new DatabaseRunnable();
			thread = new Thread(runnable, "DatabaseRunnable");
			thread.start();
		}
	}

	/**
	 * Worker loop: while allowed to run, drains the whole queue inside one transaction, then waits
	 * on syncObject until notified. It stops when the flag is cleared or the queue is null, and
	 * cleanUp then resets the shared static state.
	 */
	private static class DatabaseRunnable implements Runnable {
		/**
		 * Cleared by onAppClose, or by the worker itself when it finds the queue null.
		 */
		private boolean isAllowedToRun = true;

		public DatabaseRunnable() {
		}

		@Override
		public void run() {
			// The database stays flagged as in use for the worker's whole life, not only during
			// batches.
			BaseModel.setDatabaseStillNeeded(true);
			while (isAllowedToRun) {
				if (data != null) {
					if (data.size() > 0) {
						// The inner loop checks the size again each time, so objects queued while
						// a batch is running join the same transaction.
						BaseModel.beginTransaction();
						while (data.size() > 0) {
							BaseObject object;
							synchronized (syncObject) {
								object = data.remove(0);
							}
							// Actions other than delete, add or update are removed from the queue
							// without any write. An object whose write throws is skipped, so the
							// batch and the worker go on.
							try {
								if (object.getDatabaseAction().equals("DATABASE_ACTION_DELETE")) {
									deleteWithObjectInDatabasePrivate(object);
								} else if (object.getDatabaseAction().equals("DATABASE_ACTION_ADD") || object.getDatabaseAction().equals("DATABASE_ACTION_UPDATE")) {
									addOrUpdateWithObjectInDatabasePrivate(object);
								}
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
						// Commits the batch even if some writes failed, since those were caught
						// one by one above.
						BaseModel.setTransactionSuccessful();
						BaseModel.endTransaction();
					}
					// The size is checked while holding the lock that notify takes, so no notify
					// is missed between this check and wait.
					synchronized (syncObject) {
						if (data.size() == 0 && isAllowedToRun) {
							try {
								syncObject.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// A null queue means cleanUp or no construction yet: stop without waiting.
					isAllowedToRun = false;
				}
			}
			BaseModel.setDatabaseStillNeeded(false);
			// Runs on the worker thread after the loop, so a stopped worker always clears the
			// queue and its static references.
			cleanUp();
		}

		/**
		 * Notifies so a waiting worker checks the flag again: with false it leaves its loop; with
		 * true and an empty queue it goes back to waiting.
		 */
		public void setAllowedToRun(boolean isAllowedToRun) {
			this.isAllowedToRun = isAllowedToRun;
			if (data != null) {
				synchronized (syncObject) {
					syncObject.notify();
				}
			}
		}

		/**
		 * After this, startRunnable creates a new worker on the next queue call, but with the
		 * queue null that worker stops at once.
		 */
		private void cleanUp() {
			if (data != null) {
				data.clear();
			}
			data = null;
			thread = null;
			runnable = null;
		}
	}
}
