package com.elrerel.defaultClasses;

import android.database.Cursor;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.JSON;
import com.elrerel.listeners.BaseHandlerDataChangedListener;
import com.elrerel.listeners.CallCollectorListener;
import com.elrerel.listeners.HandlerListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseHandler {
    protected Map<Object, BaseObject> objects;

    protected int parentId;

    protected final Object syncObjectObjects = new Object();
    private List<HandlerListener> handlerListeners;
    protected final Object syncObjectHandlerListeners = new Object();

    protected String nameOfTheMainIDFieldOfTheClass;
    private List<BaseHandlerDataChangedListener> baseHandlerDataChangedListeners;
    protected final Object syncObjectbaseHandlerDataChangedListeners = new Object();
    protected CallCollectorListener callCollectorListener;


    public BaseHandler() {
        super();
        setup();
    }


    public BaseHandler(Class<?> classToLoadFromDatabase, String nameOfTheMainIDFieldOfTheClass) {
        super();
        setup();

        if (classToLoadFromDatabase != null && nameOfTheMainIDFieldOfTheClass != null) {
            loadFromDatabase(classToLoadFromDatabase, nameOfTheMainIDFieldOfTheClass);
        }
    }

    public BaseHandler(Class<?> classToLoadFromDatabase, String nameOfTheMainIDFieldOfTheClass, String whereClause) {
        super();
        setup();

        if (classToLoadFromDatabase != null && nameOfTheMainIDFieldOfTheClass != null && whereClause != null) {
            loadFromDatabase(classToLoadFromDatabase, nameOfTheMainIDFieldOfTheClass, whereClause);
        }
    }


    /**
     * Add the object to the list of objects and save the object to the local database.
     *
     * @param object the object that will be added
     */
    public void addObject(BaseObject object) {
        addObject(object, true);
    }

    /**
     * Add the object to the list of objects and save the object to the local database.
     *
     * @param object         the object that will be added
     * @param saveToDatabase if true the object will be saved to the local database
     */
    public void addObject(BaseObject object, boolean saveToDatabase) {
        // After instanceWillBeTerminated, objects is null and additions are silently dropped.
        if (objects != null) {
            synchronized (syncObjectObjects) {
                // A second object with the same ID replaces the first. The object is saved after
                // the lock is released.
                objects.put(object.getObjectID(), object);
            }

            if (saveToDatabase) {
                object.saveDataToDatabase();
            }
        }
    }

    /**
     * check if the object is in the list of objects based on the NameOfTheMainIDFieldOfTheClass, if not add it to the list of objects and save the object to the local database
     *
     * @param object the object that will be checked and possibly added
     */
    public void addObjectIfItsNew(BaseObject object) {
        if (!isObject(object)) {
            addObject(object);
        }
    }


    public HashMap<String, Object> getActionDataWithOnlyEpoch() {
        HashMap<String, Object> actionData = new HashMap<String, Object>(1);

        actionData.put("epoch", getHighestEpoch());

        return actionData;
    }

    /**
     * returns all objects that are inside the objects list
     */
    public List<BaseObject> getAllObjects() {
        // This copy is made without syncObjectObjects and without a null check, so it fails after
        // instanceWillBeTerminated has set objects to null.
        return new ArrayList<BaseObject>(objects.values());
    }

    public List<BaseObject> getAllObjectsCloned() {
        List<BaseObject> array = new ArrayList<BaseObject>();

        // The map's values are iterated holding syncObjectObjects, as in the sorted variant.
        synchronized (syncObjectObjects) {
            Iterator<BaseObject> iterator = objects.values().iterator();
            BaseObject object;

            while (iterator.hasNext()) {
                object = iterator.next();

                array.add(object);
            }
        }

        return array;
    }

    /**
     * list of objects will be sorted before the array is returned il will contain all objects inside the list of objects.
     */

    public List<BaseObject> getAllObjectsSorted() {
        if (objects != null) {
            synchronized (syncObjectObjects) {
                List<BaseObject> array = new ArrayList<BaseObject>(objects.values());

                Collections.sort(array);

                return array;
            }
        }
        else {
            return null;
        }
    }

    /**
     * this will return a sorted copy of the list of objects
     */
    public List<BaseObject> getAllObjectsSortedCloned() {
        if (objects != null) {
            synchronized (syncObjectObjects) {
                List<BaseObject> array = new ArrayList<BaseObject>();

                Iterator<BaseObject> iterator = objects.values().iterator();
                BaseObject object;

                while (iterator.hasNext()) {
                    object = iterator.next();

                    array.add(object);
                }

                Collections.sort(array);

                return array;
            }
        }
        else {
            return null;
        }
    }

    /**
     * returns the number of object in the objects list
     */
    public int getNumberOfObject() {
        if (objects != null) {
            return objects.size();
        }
        else {
            return 0;
        }
    }

    /**
     * Returns the wanted object from the list of objects via the provided id.
     * When no object is found with this id null will be returned.
     *
     * @param id the id of the object that you want
     */
    public BaseObject getObjectByID(int id) {
        if (objects != null) {
            synchronized (syncObjectObjects) {
                return objects.get(id);
            }
        }
        else {
            return null;
        }
    }

    /**
     * Returns the wanted object from the list of objects via the provided id.
     * When no object is found with this id null will be returned.
     *
     * @param id the id of the object that you want
     */
    public BaseObject getObjectByID(long id) {
        if (objects != null) {
            synchronized (syncObjectObjects) {
                return objects.get(id);
            }
        }
        else {
            return null;
        }
    }

    /**
     * Returns the wanted object based on the index of the list sorted array
     *
     * @param index the index of the object that has to be returned
     */
    public BaseObject getObjectByIndex(int index) {
        if (objects != null) {
            BaseObject result = null;

            synchronized (syncObjectObjects) {
                // getAllObjectsSorted takes the same lock again. Java monitors are reentrant, so
                // nesting it here does not deadlock.
                List<BaseObject> array = getAllObjectsSorted();

                // An index beyond the size returns null, but a negative index throws from
                // array.get.
                if (array != null && array.size() > index) {
                    result = array.get(index);
                }
            }

            return result;
        }

        return null;
    }

    /**
     * Returns the wanted object from the list of objects via the provided object.
     * When no object is found with this object null will be returned.
     *
     * @param object the object that you want
     */
    public BaseObject getObjectByObject(Object object) {
        if (objects != null) {
            synchronized (syncObjectObjects) {
                return objects.get(object);
            }
        }
        else {
            return null;
        }
    }

    /**
     * returns the objects where the key matches the provided keys
     */
    public ArrayList<BaseObject> getObjectsByIDs(String[] ids) {
        return getObjectsByIDs(ids, false);
    }

    /**
     * returns the objects where the key matches the provided keys
     */
    public ArrayList<BaseObject> getObjectsByIDs(String[] ids, boolean sorted) {
        ArrayList<BaseObject> arrayList = new ArrayList<BaseObject>();

        // A null array throws here, while null entries inside it are skipped.
        for (String id : ids) {
            if (id != null) {
                // Each ID string must parse as an int, or parseInt throws. An ID with no matching
                // object adds nothing.
                BaseObject object = objects.get(Integer.parseInt(id));
                if (object != null) {
                    arrayList.add(object);
                }
            }
        }

        if (sorted) {
            Collections.sort(arrayList);
        }

        return arrayList;
    }

    public void handleActionDefaultWay(String action, String notification) {
        handleActionDefaultWay(action, notification, null);
    }

    public void handleActionDefaultWay(String action, String notification, Object customObject) {
        // A null notification throws here. Anything other than exactly "ok", including "nok", is
        // reported as a failure.
        if (notification.equals("ok")) {
            if (customObject != null) {
                actionCompletedSuccesfully(action, notification, customObject);
            }
            else {
                actionCompletedSuccesfully(action, notification);
            }
        }
        else {
            if (customObject != null) {
                actionCompletedFailure(action, notification, customObject);
            }
            else {
                actionCompletedFailure(action, notification);
            }
        }
    }

    /**
     * this method has to be called just before the current instance will be terminated.
     */
    public void instanceWillBeTerminated() {
        // The map is cleared without notifying the objects or touching the database. After this
        // call most methods do nothing, or return null or 0.
        if (objects != null) {
            synchronized (syncObjectObjects) {
                objects.clear();
                objects = null;
            }
        }

        if (handlerListeners != null) {
            synchronized (syncObjectHandlerListeners) {
                for (HandlerListener handlerListener : handlerListeners) {
                    BaseModel.log("handlerListener: " + handlerListener);
                }

                handlerListeners.clear();
                handlerListeners = null;
            }
        }

        if (baseHandlerDataChangedListeners != null) {
            synchronized (syncObjectbaseHandlerDataChangedListeners) {
                for (BaseHandlerDataChangedListener baseHandlerDataChangedListener : baseHandlerDataChangedListeners) {
                    BaseModel.log("baseHandlerDataChangedListener: " + baseHandlerDataChangedListener);
                }

                baseHandlerDataChangedListeners.clear();
                baseHandlerDataChangedListeners = null;
            }
        }

        if (callCollectorListener != null) {
            // This unregisters the listener that setup registered through
            // setCallCollectorListener.
            CallCollector.removeCallCollectorListener(callCollectorListener);
            callCollectorListener = null;
        }

        nameOfTheMainIDFieldOfTheClass = null;
    }

    /**
     * Returns true if notification is equal to nok
     */
    public boolean isNotificationNOK(String notification) {
        if (notification != null) {
            return notification.equals("nok");
        }

        return false;
    }

    /**
     * Returns true when notification is equal to ok.
     */
    public boolean isNotificationOK(String notification) {
        if (notification != null) {
            return notification.equals("ok");
        }

        return false;
    }

    /**
     * This method checks if there is already an object in the objects list
     *
     * @param object
     */
    public boolean isObject(BaseObject object) {
        BaseObject obj = null;
        Field field;

        try {
            // The main ID field is looked up on the object's own class, then on its direct
            // superclass. Any field type other than int or long leaves obj null, so the method
            // returns false.
            try {
                field = object.getClass().getDeclaredField(object.getNameOfTheMainIDFieldOfTheClass());
            } catch (NoSuchFieldException e) {
                field = object.getClass().getSuperclass().getDeclaredField(object.getNameOfTheMainIDFieldOfTheClass());
            }

            if (field.getType().getSimpleName().equals("int")) {
                obj = getObjectByID(object.getID());
            }
            else if (field.getType().getSimpleName().equals("long")) {
                obj = getObjectByID(object.getLongID());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (obj == null) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Notifies the listeners that the data set has changed.
     */
    public void loadMoreData(Object moreActionData) {
        notifyDatasetHasChanged();
    }

    public void parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData(JSONObject actionData, String keyForObjectMetJSONArray, Class<?> objectFromJSONArray) {
        parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData(actionData, keyForObjectMetJSONArray, objectFromJSONArray, true);
    }

    public void parseJSONResponceForDatabaseAndObjectMetJSONArrayInActionData(JSONObject actionData, String keyForObjectMetJSONArray, Class<?> objectFromJSONArray, boolean validIDsExist) {
        Constructor<?> constructor = null;
        try {
            constructor = objectFromJSONArray.getConstructor(JSONObject.class, String.class);
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }

        if (constructor != null) {
            JSONArray jsonArray = JSON.getJSONArrayFromData(actionData, keyForObjectMetJSONArray);
            int length = jsonArray.length();
            JSONObject jsonObject;
            BaseObject obj;


            for (int i = 0; i < length; i++) {
                jsonObject = JSON.getJSONObjectFromJSONArray(jsonArray, i);
                // The lookup reads the ID as an int, so only objects stored under Integer keys are
                // matched. An object whose key is a Long is not found here, and a new instance is
                // built for it.
                obj = getObjectByID(JSON.getIntFromJSONObject(jsonObject, nameOfTheMainIDFieldOfTheClass));

                if (obj == null) {
                    try {
                        // The class must have a public (JSONObject, String) constructor; the
                        // String passed is the name of the main ID field. If creation throws, obj
                        // stays null and is not added.
                        obj = (BaseObject) constructor.newInstance(jsonObject, nameOfTheMainIDFieldOfTheClass);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    if (obj != null) {
                        addObject(obj);
                    }
                }
                else {
                    obj.updateObjectWithJSONObject(jsonObject);
                    obj.saveDataToDatabase();
                }
            }
        }

        // The validIDsExist flag decides whether pruning happens at all. With it set, a missing
        // "valideids" key clears the whole handler, while a present but empty array also clears
        // everything through removeObjectsWhereIDsNotInProvidedArray. Callers that send partial
        // data must pass false.
        if (JSON.hasKey(actionData, "valideids") && validIDsExist) {
            JSONArray validIDs = JSON.getJSONArrayFromData(actionData, "valideids");
            removeObjectsWhereIDsNotInProvidedArray(validIDs);
        }
        else if (!JSON.hasKey(actionData, "valideids") && validIDsExist) {
            //no valid ids were sent, remove all items of this class
            removeAllObjects();
        }
    }

    public BaseObject parseJSONResponceForDatabaseAndObjectMetJSONObjectInActionData(JSONObject actionData, String keyForObjectMetJSONObject, Class<?> objectFromJSONObject) {
        Constructor<?> constructor = null;
        try {
            constructor = objectFromJSONObject.getConstructor(JSONObject.class, String.class);
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }

        BaseObject obj = null;

        if (constructor != null) {
            JSONObject jsonObject = JSON.getJSONObjectFromData(actionData, keyForObjectMetJSONObject);
            obj = getObjectByID(JSON.getIntFromJSONObject(jsonObject, nameOfTheMainIDFieldOfTheClass));

            if (obj == null) {
                try {
                    obj = (BaseObject) constructor.newInstance(jsonObject, nameOfTheMainIDFieldOfTheClass);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                // If creation throws, obj stays null, is not added and is returned as null.
                if (obj != null) {
                    addObject(obj);
                }
            }
            else {
                obj.updateObjectWithJSONObject(jsonObject);
                obj.saveDataToDatabase();
            }
        }

        return obj;
    }

    public void removeAllObjects() {
        // The same flag brackets the row deletions. Each object is told it is being removed before
        // its row is deleted, and iterator.remove is used so the map can change while it is being
        // iterated.
        BaseModel.setDatabaseStillNeeded(true);
        BaseObject object;

        if (objects != null) {
            synchronized (syncObjectObjects) {
                Iterator<BaseObject> iterator = objects.values().iterator();

                while (iterator.hasNext()) {
                    object = iterator.next();
                    object.objectIsBeingRemoved(true);
                    object.removeFromDatabase();

                    iterator.remove();
                }
            }
        }

        BaseModel.setDatabaseStillNeeded(false);
    }

    public void removeBaseHandlerDataChangedListener(BaseHandlerDataChangedListener baseHandlerDataChangedListener) {
        if (baseHandlerDataChangedListeners != null) {
            synchronized (syncObjectbaseHandlerDataChangedListeners) {
                baseHandlerDataChangedListeners.remove(baseHandlerDataChangedListener);
            }
        }
    }



    /**
     * Calls removeFilesThatHitTheRetentionLimit() on the sorted objects.
     */
    public void removeFilesThatHitTheRetentionLimit(boolean saveEntireBitmap) {
        removeFilesThatHitTheRetentionLimit(saveEntireBitmap, getAllObjectsSortedCloned());
    }

    /**
     * Calls removeFilesThatHitTheRetentionLimit() on the sorted objects.
     */
    public void removeFilesThatHitTheRetentionLimit(boolean saveEntireBitmap, boolean checkFromTail) {
        removeFilesThatHitTheRetentionLimit(saveEntireBitmap, checkFromTail, getAllObjectsSortedCloned());
    }

    /**
     * Calls removeFilesThatHitTheRetentionLimit() on the provided objects.
     *
     * @param applyNoPhotoLimit if true, the first 20 objects are skipped
     * @param objects           that has to be checked
     */
    public void removeFilesThatHitTheRetentionLimit(boolean applyNoPhotoLimit, List<BaseObject> objects) {
        removeFilesThatHitTheRetentionLimit(applyNoPhotoLimit, false, objects);
    }

    /**
     * Calls removeFilesThatHitTheRetentionLimit() on the provided objects.
     *
     * @param applyNoPhotoLimit if true, 20 objects are skipped
     * @param checkFromTail     when this is true, the last 20 objects are skipped, otherwise the first 20
     * @param objects           that has to be checked
     */
    public void removeFilesThatHitTheRetentionLimit(boolean applyNoPhotoLimit, boolean checkFromTail, List<BaseObject> objects) {
        // A null or empty list returns at once, so the tail start index objects.size() - 1 is
        // never negative.
        if (objects == null || objects.size() == 0) {
            return;
        }

        int currentRetentionCount = 0;

        // When scanning from the tail, the counter starts at the last index and counts down, so it
        // holds each object's position from the end of the list, not its place in the iteration.
        // Example with 25 objects: the counter runs 24, 23 … 20, so the first five objects are
        // processed; at 19 the method returns and leaves the remaining 20 alone.
        if (checkFromTail) {
            currentRetentionCount = objects.size() - 1;
        }

        // When applyNoPhotoLimit is false the counter is never read, and every object in the list
        // is processed.
        for (BaseObject object : objects) {
            if (applyNoPhotoLimit) {
                // Moving forward, the counter is the iteration index. Objects 0 to 19 are skipped
                // by the continue below, and processing starts at the 21st object.
                if (currentRetentionCount >= 20) {

                    if (checkFromTail) {
                        currentRetentionCount--; //reverse when we started from tail
                    }
                    else {
                        currentRetentionCount++;
                    }
                }
                else {
                    if (checkFromTail) {
                        //the remaining objects are within the limit
                        return;
                    }
                    else {
                        currentRetentionCount++;
                        continue;
                    }
                }
            }

            object.removeFilesThatHitTheRetentionLimit();
        }
    }

    public void removeHandlerListener(HandlerListener handlerListener) {
        if (handlerListeners != null) {
            synchronized (syncObjectHandlerListeners) {
                handlerListeners.remove(handlerListener);
            }
        }
    }

    public void removeObject(Object object, boolean removeFromDatabase) {
        // The database-still-needed flag stays true for the whole removal and is reset to false at
        // the end, even when nothing was found.
        BaseModel.setDatabaseStillNeeded(true);

        if (object != null && removeFromDatabase) {
            BaseObject obj;

            // The key type picks which lookup runs, so a key must be passed with the same boxed
            // type it was stored under, or nothing is found.
            if (object.getClass().equals(Integer.class)) {
                obj = getObjectByID((Integer) object);
            }
            else if (object.getClass().equals(Long.class)) {
                obj = getObjectByID((Long) object);
            }
            else {
                obj = getObjectByObject(object);
            }

            if (obj != null) {
                // The object is notified before the map entry is dropped, and removeFromDatabase
                // runs last, after it is gone from memory.
                obj.objectIsBeingRemoved(removeFromDatabase);

                if (objects != null) {
                    synchronized (syncObjectObjects) {
                        // The object is removed using the caller's key, not the object's own ID,
                        // so the key type must match the stored key exactly.
                        objects.remove(object);
                    }
                }

                obj.removeFromDatabase();
            }
        }
        else if (object != null && objects != null) {
            synchronized (syncObjectObjects) {
                objects.remove(object);
            }
        }

        BaseModel.setDatabaseStillNeeded(false);
    }

    public void removeObjectByID(int id) {
        removeObject(Integer.valueOf(id), true);
    }

    public void removeObjectByID(int id, boolean removeFromDatabase) {
        if (objects != null) {
            synchronized (syncObjectObjects) {
                removeObject(id, removeFromDatabase);
            }
        }
    }

    public void removeObjectByID(long id) {
        removeObject(Long.valueOf(id), true);
    }

    public void removeObjectByID(long id, boolean removeFromDatabase) {
        if (objects != null) {
            synchronized (syncObjectObjects) {
                removeObject(id, removeFromDatabase);
            }
        }
    }

    public void removeObjectByObject(Object object) {
        removeObject(object, true);
    }

    public void removeObjectByObject(Object object, boolean removeFromDatabase) {
        if (objects != null) {
            synchronized (syncObjectObjects) {
                removeObject(object, removeFromDatabase);
            }
        }
    }

    public void removeObjectsWhereIDsNotInProvidedArray(JSONArray jsonArray) {
        // An empty array means no object is valid, so every object is removed, not none.
        if (jsonArray.length() > 0) {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ArrayList<Integer> removeIds = new ArrayList<Integer>();
            int length = jsonArray.length();

            for (int i = 0; i < length; i++) {
                ids.add(JSON.getIntFromJSONArray(jsonArray, i));
            }

            if (objects != null) {
                synchronized (syncObjectObjects) {
                    Set<Object> keys = objects.keySet();

                    for (Object key : keys) {
                        if (key.getClass().equals(Integer.class)) {
                            // Only Integer keys are checked, so objects stored under Long or other
                            // key types are never pruned here. IDs of zero or below are also kept,
                            // even when they are missing from the array.
                            if (!ids.contains((Integer) key) && (Integer) key > 0) {
                                //only positive ids are removed
                                removeIds.add((Integer) key);
                            }
                        }
                    }
                }
            }

            // removeObject runs only after the key loop ends, because removing from the map while
            // iterating keySet would invalidate that iteration.
            ids.clear();

            for (Integer id : removeIds) {
                removeObject(id, true);
            }

            removeIds.clear();
        }
        else {
            removeAllObjects();
        }
    }

    public void saveObjectsToDatabase() {
        if (objects != null) {
            synchronized (syncObjectObjects) {
                for (BaseObject object : objects.values()) {
                    object.saveDataToDatabase();
                }
            }
        }
    }

    public void saveObjectsToDatabaseForced() {
        if (objects != null) {
            synchronized (syncObjectObjects) {
                for (BaseObject object : objects.values()) {
                    object.saveDataToDatabaseForced();
                }
            }
        }
    }

    public void setHandlerListener(HandlerListener handlerListener) {
        // The contains check runs outside the lock, so two threads adding the same listener at
        // once can both add it.
        if (handlerListeners != null && !handlerListeners.contains(handlerListener)) {
            synchronized (syncObjectHandlerListeners) {
                handlerListeners.add(handlerListener);
            }
        }
    }

    public void setBaseHandlerDataChangedListener(BaseHandlerDataChangedListener baseHandlerDataChangedListener) {
        if (baseHandlerDataChangedListeners != null && !baseHandlerDataChangedListeners.contains(baseHandlerDataChangedListener)) {
            synchronized (syncObjectbaseHandlerDataChangedListeners) {
                baseHandlerDataChangedListeners.add(baseHandlerDataChangedListener);
            }
        }
    }

    protected void actionCompletedFailure(String action, String notification) {
        if (handlerListeners != null) {
            List<HandlerListener> array;

            synchronized (syncObjectHandlerListeners) {
                //create the array inside the lock, we dont want another thread getting in between
                array = new ArrayList<HandlerListener>(handlerListeners);
            }

            for (HandlerListener handlerListener : array) {
                if (handlerListener != null) {
                    handlerListener.onActionCompleted(action, notification, false, null);
                }
            }
        }

        notifyDatasetHasChanged();
    }

    protected void actionCompletedFailure(String action, String notification, Object customObject) {
        if (handlerListeners != null) {
            List<HandlerListener> array;

            synchronized (syncObjectHandlerListeners) {
                //create the array inside the lock, we dont want another thread getting in between
                array = new ArrayList<HandlerListener>(handlerListeners);
            }

            for (HandlerListener handlerListener : array) {
                if (handlerListener != null) {
                    handlerListener.onActionCompleted(action, notification, false, customObject);
                }
            }
        }

        notifyDatasetHasChanged();
    }

    protected void actionCompletedSuccesfully(String action, String notification) {
        if (handlerListeners != null) {
            List<HandlerListener> array;

            synchronized (syncObjectHandlerListeners) {
                //create the array inside the lock, we dont want another thread getting in between
                array = new ArrayList<HandlerListener>(handlerListeners);
            }

            for (HandlerListener handlerListener : array) {
                if (handlerListener != null) {
                    handlerListener.onActionCompleted(action, notification, true, null);
                }
            }
        }

        notifyDatasetHasChanged();
    }

    protected void actionCompletedSuccesfully(String action, String notification, Object customObject) {
        if (handlerListeners != null) {
            List<HandlerListener> array;

            synchronized (syncObjectHandlerListeners) {
                //create the array inside the lock, we dont want another thread getting in between
                array = new ArrayList<HandlerListener>(handlerListeners);
            }

            for (HandlerListener handlerListener : array) {
                if (handlerListener != null) {
                    handlerListener.onActionCompleted(action, notification, true, customObject);
                }
            }
        }

        notifyDatasetHasChanged();
    }

    /**
     * tells the handler listeners that the action could not be performed because there is no internet connection
     */
    protected void actionnoInternetConnection(String action) {
        if (handlerListeners != null) {
            List<HandlerListener> array;

            synchronized (syncObjectHandlerListeners) {
                //create the array inside the lock, we dont want another thread getting in between
                array = new ArrayList<HandlerListener>(handlerListeners);
            }

            for (HandlerListener handlerListener : array) {
                if (handlerListener != null) {
                    handlerListener.noInternetConnection(action);
                }
            }
        }
    }

    protected int getHighestEpoch() {
        if (objects != null) {
            synchronized (syncObjectObjects) {
                return getHighestEpoch(objects.values());
            }
        }

        return 0;
    }

    protected int getHighestEpoch(Collection<BaseObject> collection) {
        if (collection == null) {
            return 0;
        }

        int highestEpoch = 0;
        int tempEpoch;

        // This locks syncObjectObjects, which getHighestEpoch() already holds, so reentry is
        // allowed. The result is the largest value found across each object's own epoch and its
        // children's epoch, starting from 0. Example: epochs 5 and 9 with a child epoch of 12 give
        // 12.
        synchronized (syncObjectObjects) {
            for (BaseObject object : collection) {
                // Children are looked up by the int ID, so long-keyed objects pass whatever getID
                // returns.
                tempEpoch = getHighestEpochChild(object.getID());

                if (tempEpoch > highestEpoch) {
                    highestEpoch = tempEpoch;
                }

                if (object.getEpoch() > highestEpoch) {
                    highestEpoch = object.getEpoch();
                }
            }
        }


        return highestEpoch;
    }

    protected void loadFromDatabase(Class<?> classToLoadFromDatabase, String nameOfTheMainIDFieldOfTheClass) {
        loadFromDatabase(classToLoadFromDatabase, nameOfTheMainIDFieldOfTheClass, "");
    }

    protected void loadFromDatabase(Class<?> classToLoadFromDatabase, String nameOfTheMainIDFieldOfTheClass, String whereClause) {
        // The ID field name is set only the first time, so a later load with a different name
        // keeps the first name.
        if (this.nameOfTheMainIDFieldOfTheClass == null) {
            this.nameOfTheMainIDFieldOfTheClass = nameOfTheMainIDFieldOfTheClass;
        }

        // The table name is the class's simple name. whereClause is added to the end of the query
        // as raw text, so it must include its own WHERE keyword; an empty string loads every row.
        String query = "SELECT " + classToLoadFromDatabase.getSimpleName() + ".* FROM " + classToLoadFromDatabase.getSimpleName() + " " + whereClause;

        Cursor cursor = BaseModel.executeQuery(query);


        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                Constructor<?> constructor = null;
                try {
                    // The class must have a public (Cursor, String) constructor. If it is missing,
                    // the loop still walks every row but adds nothing.
                    constructor = classToLoadFromDatabase.getConstructor(Cursor.class, String.class);
                } catch (SecurityException e1) {
                    e1.printStackTrace();
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                }

                while (cursor.isAfterLast() == false) {
                    if (constructor != null) {
                        BaseObject object = null;

                        try {
                            object = (BaseObject) constructor.newInstance(cursor, nameOfTheMainIDFieldOfTheClass);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }

                        // Rows that are loaded are not saved again. A row whose construction
                        // failed is left out.
                        if (object != null) {
                            addObject(object, false);
                        }
                    }

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
    }

    protected void notifyDatasetHasChanged() {
        if (baseHandlerDataChangedListeners != null) {
            List<BaseHandlerDataChangedListener> array;

            synchronized (syncObjectbaseHandlerDataChangedListeners) {
                //create the array inside the lock, we dont want another thread getting in between
                array = new ArrayList<BaseHandlerDataChangedListener>(baseHandlerDataChangedListeners);
            }

            for (BaseHandlerDataChangedListener object : array) {
                //every listener gets its own sorted copy of the objects
                object.objectArrayHasChanged(getAllObjectsSortedCloned());
            }
        }
    }

    protected void setCallCollectorListener() {
        if (callCollectorListener != null) {

            CallCollector.addCallCollectorListener(callCollectorListener);
        }
    }

    /**
     * method will start a new thread that will start the call.
     *
     * @param runnable that will start the call to the service
     */
    protected void startCall(Runnable runnable) {
        String principalThreadName = "startCall";

        // Each call runs the runnable on a new thread, so completion callbacks arrive off the
        // calling thread.
        StartCallThread call = new StartCallThread(runnable, principalThreadName);
        call.start();
    }

    protected void setup() {
        // The map is keyed by Object, so an int ID is stored as an Integer and a long ID as a
        // Long; getObjectByID(int) never finds an entry stored under a Long key, or the reverse.
        // Every public method also takes syncObjectObjects, so a compound step like
        // iterate-then-remove stays whole, not only each single map call.
        objects = Collections.synchronizedMap(new HashMap<Object, BaseObject>(25));
        handlerListeners = new ArrayList<HandlerListener>(10);
        baseHandlerDataChangedListeners = new ArrayList<BaseHandlerDataChangedListener>(10);

        // This runs from the constructor, so callCollectorListener is only registered if it was
        // already set before this point.
        setCallCollectorListener();
    }

    protected int getHighestEpochChild(int parentId) {
        //default implementation always returns 0, override for more functionality
        return 0;
    }
}
