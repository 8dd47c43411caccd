package com.elrerel.defaultClasses;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.elrerel.callCollector.JSON;
import com.elrerel.download.Download;
import com.elrerel.image.ImageManager;
import com.elrerel.upload.Upload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Deze klasse is de basis klasse waar de algemene api methods zijn geimplementeerd
 */
public class BaseObject implements Comparable<BaseObject>{
    
    /*
     * variabelen
     */
    /** Geeft aan welke database action dit object heeft */
    private String databaseAction;
    /** Geeft aan welke naam de main id field heeft */
    protected String nameOfTheMainIDFieldOfTheClass = "veldid";
    
    /** 
     * In alle applicaties hebben de database objecten de volgende naamgeving: kindid, veldid, intID, epoch
     */
    /** geeft de epoch van dit object op basis van epoch voor the server */
    protected int epoch;
    /** geeft de int id van het object */
    protected int intID;
    /** geeft de kindid van het object */
    protected int kindid;
    /** geeft de long id van het object */
    protected long longID;
    /** geeft de veld id van het object */
    protected int veldid;
    
    /*
     * constructors
     */
    /**
     * Initializeer de basis klasse
     */
    public BaseObject(){
        
    }
    
    /**
     * Initializeer de basis klasse
     * @param cursor De cursor die met daarin de gegevens voor deze klasse
     */
    public BaseObject(Cursor cursor) {
        // Only columns named exactly like a field are copied, and only fields declared in the
        // concrete class and its direct superclass are scanned.
        fillVarsWithCursorData(cursor);
    }

    /**
     * Initializeer de basis klasse
     * @param cursor De cursor die met daarin de gegevens voor deze klasse
     * @param idFieldNameOfTheClass De naam van de id field van deze klasse
     */
    public BaseObject(Cursor cursor, String idFieldNameOfTheClass) {
        setNameOfTheMainIDFieldOfTheClass(idFieldNameOfTheClass);
        fillVarsWithCursorData(cursor);
    }

    /**
     * Initializeer de basis klasse
     * @param id De daadwerkelijke waarde die gezocht moet worden of opgeslagen moet worden
     * @param nameOfTheMainIDFieldOfTheClass De naam van het id element dat gebruikt moet worden bij de queries
     * @param withDatabase Geeft aan of gekeken moet worden of zoniet voor deze waarde in de database
     */
    public BaseObject(Object id, String nameOfTheMainIDFieldOfTheClass, boolean withDatabase) {
        // The id field name must be set before initialising, because the database query and the
        // setter lookup both use it.
        setNameOfTheMainIDFieldOfTheClass(nameOfTheMainIDFieldOfTheClass);
        initiateWithoutCursor(id, withDatabase);
    }

    /**
     * Initializeer de basis klasse
     * @param id De daadwerkelijke id waarde die gezocht moet worden of opgeslagen moet worden
     * @param withDatabase Geeft aan of gekeken moet worden of zoniet voor deze waarde in de database
     * 
     */
    public BaseObject(Object id, boolean withDatabase) {
        // Uses the default id field name "veldid" unless a subclass changed it in a field
        // initialiser.
        initiateWithoutCursor(id, withDatabase);
    }

    /**
     * Initializeer de basis klasse
     * @param nameOfTheMainIDFieldOfTheClass De naam van de id field van deze klasse
     */
    public BaseObject(String nameOfTheMainIDFieldOfTheClass) {
        setNameOfTheMainIDFieldOfTheClass(nameOfTheMainIDFieldOfTheClass);
    }
    
    /**
     * Initializeer de basis klasse
     * @param jsonObject De json object die met daarin de gegevens voor deze klasse
     */
    public BaseObject(JSONObject jsonObject) {
        // Any exception is printed and swallowed, so the object keeps its default values and the
        // constructor never fails.
        try {
            loadDataWithJSONObject(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializeer de basis klasse
     * @param jsonObject De json object die met daarin de gegevens voor deze klasse
     * @param idFieldNameOfTheClass De naam van de id field van deze klasse
     */
    public BaseObject(JSONObject jsonObject, String idFieldNameOfTheClass) {
        // The name is set first because loadDataWithJSONObject reads the id through the getter
        // named after it.
        setNameOfTheMainIDFieldOfTheClass(idFieldNameOfTheClass);
        try {
            loadDataWithJSONObject(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /** 
     * Implementatie van comparable
     * @param baseObject het object waartegen wordt gecontroleerd
     * @return -1 als de epoch van het eigen object groter is, 1 als de epoch van het andere object groter is, 0 als de epoch van beide objecten gelijk is
     */
    @Override
    public int compareTo(BaseObject baseObject) {
        // Sorts in descending epoch order, newest first: epochs 5 and 9 order as 9 then 5.
        if(this.epoch > baseObject.getEpoch()) {
            return -1;
        } 
        else if(this.epoch < baseObject.getEpoch()) {
            return 1;
        }
        return 0;
    }
    
    /*
     * Getters
     */
    /**
     * Haalt de database actie op
     * @return De database actie die op dit object moet worden uitgevoerd
     */
    public String getDatabaseAction() {
        return databaseAction;
    }
    
    /**
     * Haalt de id van dit object op
     * @return de intID van dit object
     */
    public int getID() {
        return intID;
    }
    
    /**
     * Haalt de epoch van dit object op
     * @return de epoch represntatie van dit object
     */
    public int getEpoch() {
        return epoch;
    }
    
    /**
     * Haalt de kindid van dit object op
     * @return de kindid represntatie van dit object
     */
    public int getKindid() {
        return kindid;
    }
    
    /**
     * Haalt de intID van dit object op
     * @return de intID represntatie van dit object
     */
    public int getIntID() {
        return intID;
    }
    
    /**
     * Haalt de longID van dit object op
     * @return de longID represntatie van dit object
     */
    public long getLongID() {
        return longID;
    }
    
    /**
     * Haalt de naam van het main id veld op
     * @return de naam van het main id veld van deze klasse
     */
    public String getNameOfTheMainIDFieldOfTheClass() {
        return nameOfTheMainIDFieldOfTheClass;
    }
    
    /**
     * Haalt de daadwerkelijke id van het object
     * @return het id waarde van het object
     */
    public Object getObjectID() {
        // Returns the boxed intID, never longID, even for objects whose id is a long.
        return getID();
    }
    
    /**
     * Haalt de waarde op van de field in dit object
     * @param fieldName de naam van de field
     * @return de waarde van de gevraagde field
     */
    public Object getValueFromObjectWithFieldName(String fieldName) {
        // Reads through the "get" + name getter, not the field itself, and gives null when no such
        // getter exists.
        return getValueFromMethod(fieldName);
    }
    
    /**
     * Haalt de veldid van dit object op
     * @return de veldid represntatie van dit object
     */
    public int getVeldid() {
        return veldid;
    }
    
    /*
     * database functies
     */
    /**
     * Haalt dit object uit the app database
     */
    public void removeFromDatabase() {
        // The action is stored on the object before the call because Database reads it from this
        // object.
        setDatabaseAction("DATABASE_ACTION_DELETE");
        Database.executeQueryWithObjectInDatabase(this);
    }
    /**
     * Slaat dit object op in the app database
     */
    public void saveDataToDatabase() {
        setDatabaseAction("DATABASE_ACTION_ADD");
        Database.executeQueryWithObjectInDatabase(this);
        // The download hook runs only after the row has been written.
        startDownloadIfneeded();
    }
    
    /**
     * Slaat dit object geforceerd op in the app database
     */
    public void saveDataToDatabaseForced() {
        // No database action is set here; the forced path decides add or update itself.
        Database.addOrUpdateWithObjectInDatabaseForced(this);
        startDownloadIfneeded();  
    }
    
    /**
     * Deze functie geeft dit object een serie van database queries mee voor delete queries
     * @return extra where queries
     */
    public String getExtraWhereForDeleteQuery() {
        //ter overschrijving
        return "";
    }

    /**
     * Deze functie geeft dit object een serie van database queries mee voor select queries
     * @return extra where queries
     */
    public String getExtraWhereForSelectQuery() {
        //ter overschrijving
        return "";
    }
    
    /*
     * setters
     */
    /**
     * Zet de database actie om uit te voeren op dit object
     * @param databaseAction De database actie die op dit object moet worden uitgevoerd
     */
    public void setDatabaseAction (String databaseAction) {
        this.databaseAction = databaseAction;
    }
    
    /**
     * Zet de epoch van dit object
     * @param epoch de epoch represntatie van dit object
     */
    public void setEpoch(int epoch) {
        this.epoch = epoch;
    }
    
    /**
     * Zet de kindid van dit object
     * @param kindid de kindid represntatie van dit object
     */
    public void setKindid(int kindid) {
        this.kindid = kindid;
    }
    
    /**
     * Zet de intID van dit object
     * @param intID de intID represntatie van dit object
     */
    public void setIntID(int intID) {
        this.intID = intID;
    }
    
    /**
     * Zet de longID van dit object
     * @param longID de longID represntatie van dit object
     */
    public void setLongID(long longID) {
        this.longID = longID;
    }
    
    /**
     * Zet de waarde van de gevraagde naam veld
     * @param value waarde
     * @param fieldName fieldnaam
     */
    public void setStringValueForFieldName(String value, String fieldName) {
        /* Zoek het veld met de opgegeven naam */
        Field field = null;
        // Only fields declared in the concrete class are searched first; a match there shadows one
        // with the same name in the superclass.
        for(Field existingField :  getClass().getDeclaredFields()) {
            /* Alleen als de opgegeven veld naam overeenComen */
            if(existingField.getName().equals(fieldName)) {
                /* Bewaar het gevonden veld */
                field = existingField;
                break;
            }
        }
        if(field == null) {
            // Only one superclass level is searched, so fields of deeper ancestors are never
            // found.
            for(Field existingField :  getClass().getSuperclass().getDeclaredFields()) {
                /* Alleen als de opgegeven veld naam overeenComen */
                if(existingField.getName().equals(fieldName)) {
                    /* Bewaar het gevonden veld */
                    field = existingField;
                    break;
                }
            }
        }
        // An unknown field name is ignored without any error.
        if(field != null) {
            /* Zet de waarde op de gevonden veld */
            setStringValueInField(field, value);
        }
    }
    
    /**
     * Zet de veldid van dit object
     * @param veldid de veldid represntatie van dit object
     */
    public void setVeldid(int veldid) {
        this.veldid = veldid;
    }
    
    /*
     * Public functies
     * */
    /**
     * Update de gegevens van een bestaande frisbee object met basis van een json object
     * @param jsonObject het json object die nieuwe gegevens bevat voor deze klasse
     */
    public void updateObjectWithJSONObject(JSONObject jsonObject) {
        try {
            loadDataWithJSONObject(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*
     * Protected functies
     * */
    /**
     * Voeg de methode met de bijbehorende cachekey toe aan een cache
     * @param cacheKey De cachekey waaronder de methode moet worden opgeslagen
     * @param method De method die moet worden opgeslagen onder de opgegeven cachekey
     */
    protected void addMethodToCache(String cacheKey, Method method) {
        // methods worden standaard niet opgeslagen
    }
    
    /**
     * Haal de methode met de bijbehorende cachekey op uit de cache
     * @param cacheKey De cachekey waaronder de methode is opgeslagen
     * @return De opgeslagen methode, of null als er geen is
     */
    protected Method getMethodViaCache(String cacheKey) {
        // methods worden standaard niet opgeslagen
        return null;
    }
    
    /**
     * Haal standaard bestandsnaam
     * @return de naam van het bestand
     */
    protected String getDefaultFileName() {
        return getDefaultFileName("");
    }
    
    /**
     * Haal de standaard bestandsnaam op
     * @param prefix tekst die achter de standaard naam wordt geplakt
     * @return de naam van het bestand
     */
    protected String getDefaultFileName(String prefix) {
        // The parameter is appended after the id: class Foto with veldid 12 and prefix "_klein"
        // gives "Foto_12_klein".
        return getClass().getSimpleName() + "_" + veldid + prefix;
    }
    
    /**
     * Keer terug als dit object is verwijderd
     * @param isRemoved de waarde of het object is verwijderd
     */
    public void objectIsBeingRemoved(boolean isRemoved) {
        // Overschrijven
    }
    
    /**
     * Start handmatig een download van dit object
     */
    public void startDownloadHandmatig() {
        // Overschrijven
    }
    
    /**
     * Start een download van dit object
     */
    protected void startDownload() {
        // Te overschrijven
    }
    
    /**
     * Haal de gegevens uit het json object en zet ze in de variabelen
     * @param jsonObject het json object die nieuwe gegevens bevat voor deze klasse
     */
    protected void loadDataWithJSONObject(JSONObject jsonObject) {
        /* Loop de velden, zoals bij de cursor, en zet de waarden uit het json object */
        for(Field field : getClass().getDeclaredFields()) {
            setValueInFieldFromJSONObject(jsonObject, field);
        }
        for(Field field : getClass().getSuperclass().getDeclaredFields()) {
            setValueInFieldFromJSONObject(jsonObject, field);
        }

        /* Haal de naam van de id op en controleer zonodig het datatype */
        Object objectID = getValueFromMethod(nameOfTheMainIDFieldOfTheClass);
        // The id getter must return a non-null value here; an Integer goes to intID, a Long to
        // longID, and any other type sets neither.
        if(objectID.getClass().equals(Integer.class)) {
            intID = (Integer) objectID;
        } 
        else if(objectID.getClass().equals(Long.class)) {
            longID = (Long) objectID;
        }
    }
    
    /**
     * Verwerk bestanden die moeten worden geuploaded voordat geUpload wordt
     * @param upload the upload waarin de gegevens worden meegegeven
     * @param fileLocation de geselecteerde file
     * @return de filelocation nadat de file is verwerkt
     */
    protected String processFileBeforeUpload(Upload upload, String fileLocation) {
        if(fileLocation != null && !fileLocation.isEmpty()) {
            String fileName = getDefaultFileName();

            // A location that already contains the default name counts as processed and is
            // returned unchanged, so repeated calls do not copy again.
            if(!fileLocation.contains(fileName)) {
                try {
                    Activity activity = BaseModel.getActivity();
                    // Without an activity nothing is copied and the original location is returned.
                    if(activity!=null) {
                        //schrijf de gegevens naar buiten
                        FileOutputStream fileOutputStream = BaseModel.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
                        InputStream inputStream = null;

                        try {
                            //Neem de inputStream op van de content resolver
                            inputStream = activity.getContentResolver().openInputStream(Uri.parse(fileLocation));
                            if(inputStream != null && fileOutputStream != null) {
                                // Copies in 8 KB chunks until read returns -1 at end of stream.
                                byte[] buffer = new byte[8192];
                                int bytesRead;

                                while((bytesRead = inputStream.read(buffer)) != -1){
                                    fileOutputStream.write(buffer, 0, bytesRead);
                                }

                                fileOutputStream.flush();
                            }
                        } finally {
                            // Both streams are closed, also when opening or copying fails.
                            if(inputStream != null) {
                                inputStream.close();
                            }
                            fileOutputStream.close();
                        }
                        // haal de image op met de fileUri
                        File bitmapFile = new File(fileLocation);
                        File cacheDir = BaseModel.getCacheDir();
                        if(bitmapFile.isFile() && cacheDir != null) {
                            String filePath = bitmapFile.getParent();
                            String cacheDirAbsolutePath = cacheDir.getAbsolutePath();
                            // Deletes the source only when it lies directly in the cache
                            // directory, not in a subfolder of it.
                            if(filePath.equals(cacheDirAbsolutePath)) {
                                // If the activity returns a reference to an image which is in cache delete this image
                                bitmapFile.delete();
                            }
                        }

                        // Update de file locatie
                        fileLocation = BaseModel.getAbsolutePath() + "/" + fileName;

                        // Whe er een upload is
                        if(upload != null) {
                            // Set the fileLocation in the upload
                            upload.setFileToBeUploaded(fileLocation);
                        }

                        // Only objects with a positive veldid are saved; saving also starts the
                        // download hook.
                        if(veldid > 0) {
                            saveDataToDatabase();
                        }                
                    }
                } 
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }   
            }
        }
        return fileLocation;
    }
    
    /**
     * Verwerk file
     * @param upload upload
     * @param fileLocation te uploadFileLocatie
     * @param prefix naam prefix
     * @param width breedte
     * @param height hoogte
     * @return de filelocation nadat de file is verwerkt
     */
    protected String processFileBeforeUpload(Upload upload, String fileLocation, String prefix, int width, int height) {
        // Defaults to scaling and JPEG quality 80.
        return processFileBeforeUpload(upload, fileLocation, prefix, width, height, true, 80);
    }

    /**
     * Verwerk file
     * @param upload upload
     * @param fileLocation te uploadFileLocatie
     * @param prefix naam prefix
     * @param width breedte
     * @param height hoogte
     * @param scale de foto moet worden geschaald
     * @return de filelocation nadat de file is verwerkt
     */
    protected String processFileBeforeUpload(Upload upload, String fileLocation, String prefix, int width, int height, boolean scale) {
        // Keeps JPEG quality 80 and lets the caller choose whether to scale.
        return processFileBeforeUpload(upload, fileLocation, prefix, width, height, scale, 80);
    }

    /**
     * Verwerk file
     * @param upload upload
     * @param fileLocation te uploadFileLocatie
     * @param prefix naam prefix
     * @param width breedte
     * @param height hoogte
     * @param scale de foto moet worden geschaald
     * @param quality de jpeg kwaliteit
     * @return de filelocation nadat de file is verwerkt
     */
    protected String processFileBeforeUpload(Upload upload, String fileLocation, String prefix, int width, int height, boolean scale, int quality) {
        // Controleer of er wel een bestandje is om te verwerken
        if(fileLocation != null && !fileLocation.isEmpty()) {
            // Haal de filenaam op
            String fileName = getDefaultFileName(prefix);

            // As in the plain variant, a location already holding the prefixed name is returned
            // untouched.
            if(!fileLocation.contains(fileName)) {
                try {
                    //schrijf de gegevens naar buiten
                    FileOutputStream fileOutputStream = BaseModel.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);

                    // Neem de bitmap op
                    Bitmap bitmap = ImageManager.fetchBitmapScaled(fileLocation, width, height, scale); 
                    if(bitmap != null) {
                        // Bitmap.compress takes a quality from 0 to 100 and writes the JPEG
                        // straight into the private file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                    }
                    // flush en close de fileStream
                    fileOutputStream.flush();
                    fileOutputStream.close();

                    // haal de image op met de fileUri
                    File bitmapFile = new File(fileLocation);
                    File cacheDir = BaseModel.getCacheDir();

                    if(bitmapFile.isFile() && cacheDir != null) {
                        String filePath = bitmapFile.getParent();
                        String cacheDirAbsolutePath = cacheDir.getAbsolutePath();
                        // Only a source sitting directly in the cache directory is deleted;
                        // originals elsewhere are kept.
                        if(filePath.equals(cacheDirAbsolutePath)) {
                            // If the activity returns a reference to an image which is in cache delete this image
                            bitmapFile.delete();
                        }
                    }

                    // Verander de fileLocation
                    fileLocation = BaseModel.getAbsolutePath() + "/" + fileName;

                    // Whe er een upload is
                    if(upload != null) {
                        // Set the fileLocation in the upload
                        upload.setFileToBeUploaded(fileLocation);
                    }
                    
                    // Same rule as the plain variant: saving, and with it the download hook,
                    // happens only for a positive veldid.
                    if(veldid > 0) {
                        saveDataToDatabase();
                    }
                } 
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileLocation;
    }
    
    /**
     * Verwerk het bestand voordat het wordt geüpload
     * @param upload de data die wordt geüpload
     */
    public void processFileBeforeUpload(Upload upload) {
        // Overschrijven
    }
    
    /**
     * Verwerk het bestand nadat er een upload is geweest
     * @param upload de data die  nadien is geüpload
     */
    public void handleUploadedFile(Upload upload) {
        // Overschrijven
    }
    
    /**
     * Verwerk het bestand nadat er een download is geweest
     * @param download de data die nodig is voor het downloaden
     */
    public void handleDownloadedFile(Download download) {
        // overschrijven
    }
    
    /**
     * Verwijder het bestaande bestand als de epoch nieuwer is of er geen nieuw bestand is
     * @param oldEpoch de oude epoch
     * @param newEpoch de nieuwe epoch
     * @param existingFileLocation bestaande bestandslocatie
     * @param newFileLocation nieuwe bestandslocatie
     * @return de bestandslocatie, of een lege string als het bestand is verwijderd
     */
    protected String removeFileWithEpochCheck(int oldEpoch, int newEpoch, String existingFileLocation, String newFileLocation) {
        // A path that no longer points to a file is treated as empty, so removeFile leaves it
        // alone.
        if(existingFileLocation != null && !existingFileLocation.isEmpty()) {
            File existingFile = new File(existingFileLocation);
            
            if(!existingFile.isFile()) {
                existingFileLocation = "";
            }
        }
        
        // A newer epoch always drops the old file; with an equal or older epoch it is dropped only
        // when no new location is given. Old 100, new 120: removed. Old and new 120 with new
        // location "x": kept.
        if(newEpoch > oldEpoch) {
            existingFileLocation = removeFile(existingFileLocation);
        }
        else {
            if(newFileLocation == null || newFileLocation.isEmpty()) {
                existingFileLocation = removeFile(existingFileLocation);
            }
        }
        
        return existingFileLocation;
    }

    /**
     * Verwijder het bestand op de opgegeven locatie
     * @param fileLocation bestandslocatie
     * @return een lege string, of de opgegeven waarde als die leeg of null was
     */
    protected String removeFile(String fileLocation) {
        // Null stays null and an empty string stays empty; only a non-empty path is handled.
        if(fileLocation != null && !fileLocation.equals("")) {
            File file = new File(fileLocation);
            if(file.isFile()) {
                file.delete();
            }
            // The result is empty even when no file existed at that path.
            fileLocation = "";
        }

        return fileLocation;
    }
    
    /**
     * Verwijder files die de limiet voor bewaren hebben overschreden
     */
    public void removeFilesThatHitTheRetentionLimit() {
        // Overschrijven
    }
    
    /*
     * Private functies
     * */
    /**
     * Haal de gegevens uit de cursor en zet ze in de variabelen
     * @param cursor de cursor die de resultaten van een query bevat voor deze klasse
     */
    private void fillVarsWithCursorData(Cursor cursor) {
        /* Loop de veld en stel zonodig de waarde versie in */
        for(Field field : getClass().getDeclaredFields()) {
            /* Haal de index van de veld naam op */
            int index = cursor.getColumnIndex(field.getName());
            setValueInFieldFromCursor(cursor, index, field);
        }

        /* Loop de veld en stel zonodig de waarde versie in */
        for(Field field : getClass().getSuperclass().getDeclaredFields()) {
            /* Haal de index van de veld naam op */
            int index = cursor.getColumnIndex(field.getName());
            setValueInFieldFromCursor(cursor, index, field);
        }
    }
    
    /**
     * Haal de gevraagde methode op
     * @param fieldName de naam van het veld
     * @param method het voorvoegsel van de methode, zoals get of set
     * @param typeOfParameter het type van de parameter, of null als er geen parameter is
     * @return de gevonden methode, of null
     */
    private Method getMethod(String fieldName, String method, Class<?> typeOfParameter) {
        /* Als de opgegeven veld naam niet 'null' is */
        if(fieldName != null && method != null) {
            // The key is prefix plus field name, for example "setveldid"; the parameter type is
            // not part of the key.
            String cacheKey = method + fieldName;
            Method cachedMethod = getMethodViaCache(cacheKey);
            if(cachedMethod != null) {
                return cachedMethod;
            }
            
            /* bouw de naam van de methode op */
            String methodName = method + BaseModel.getStringWithFirstLetterUpperCase(fieldName);

            /* Haal de class naam van de veld op */
            Class<?> classObject = getClass();

            /* Loop zolang de classObject niet gelijk is aan 'null' */
            while(classObject != null) {
                try {
                    /* Haal de gevraagde methode op */
                    Method requestedMethod;
                    if(typeOfParameter == null) {
                        requestedMethod = classObject.getDeclaredMethod(methodName);
                    }
                    else {
                        requestedMethod = classObject.getDeclaredMethod(methodName, typeOfParameter);
                    }
                    
                    // The base cache does nothing; a subclass can override both cache methods to
                    // keep lookups.
                    addMethodToCache(cacheKey, requestedMethod);
                    
                    return requestedMethod;
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                catch (NoSuchMethodException e) {
                    /* There's nothing to do */
                }
                // A NoSuchMethodException moves the search to the parent class.
                classObject = classObject.getSuperclass();
            }
        }

        return null;
    }
    
    /**
     * Haal de waarde van de gekozen field
     * @param fieldName De naam van de field waarvan de waarde moet worden opgehaald
     * @return De waarde van de gekozen field
     */
    private Object getValueFromMethod(String fieldName) {
        Object value = null;

        Method method = getMethod(fieldName, "get", null);

        if(method != null) {
            try {
                // Any reflection failure is logged with the method name and leaves the result
                // null.
                value = method.invoke(this);
            } catch (IllegalArgumentException e) {
                BaseModel.log("functienaam: " + method.getName() + " " + this);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                BaseModel.log("functienaam: " + method.getName() + " " + this);
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                BaseModel.log("functienaam: " + method.getName() + " " + this);
                e.printStackTrace();
            }
        }
        return value;
    }
    
    /**
     * Initieer de gegevens zonder dat er een cursor wordt meegegeven
     * @param id de id waarvoor dit object kan bestaan
     * @param withDatabase geeft aan of de gegevens uit de database moeten worden gehaald
     */
    private void initiateWithoutCursor(Object id, boolean withDatabase) {
        if(withDatabase) {
            loadDataFromDatabase(id);
        }
        else {
            try {
                // The id field is looked up in the concrete class, then in its direct superclass,
                // as the other field loops do.
                Field field;
                try {
                    field = getClass().getDeclaredField(nameOfTheMainIDFieldOfTheClass);
                } catch (NoSuchFieldException e) {
                    field = getClass().getSuperclass().getDeclaredField(nameOfTheMainIDFieldOfTheClass);
                }
                
                Method method = getMethod(nameOfTheMainIDFieldOfTheClass, "set", field.getType());
                if(method != null) {
                    /* Haal de datatype van de id veld op */
                    Class<?> instanceOfField = field.getType();
                    
                    /* Maak de casting obv het opgegeven type */
                    if(instanceOfField.equals(int.class)) {
                        // The id is converted through toString and parsed; a value that does not
                        // parse throws NumberFormatException, which is not caught here.
                        method.invoke(this, Integer.valueOf(id.toString()));
                    } 
                    else if(instanceOfField.equals(boolean.class)) {
                        method.invoke(this, Boolean.valueOf(id.toString()));
                    } 
                    else if(instanceOfField.equals(String.class)) {
                        method.invoke(this, id.toString());
                    } 
                    else if(instanceOfField.equals(float.class)) {
                        method.invoke(this, Float.valueOf(id.toString()));
                    } 
                    else if(instanceOfField.equals(long.class)) {
                        method.invoke(this, Long.valueOf(id.toString()));
                    } 
                    else if(instanceOfField.equals(double.class)) {
                        method.invoke(this, Double.valueOf(id.toString()));
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Haal de gegevens uit the app database en verwerk ze in de variabelen van dit object
     * @param id de id waarvoor dit object kan bestaan
     */
    private void loadDataFromDatabase(Object id) {
        /* Bouw de query, met geëscapete aanhalingstekens in de id */
        String query = "SELECT * FROM " + getClass().getSimpleName() + " WHERE " + nameOfTheMainIDFieldOfTheClass + " = '" + id.toString().replace("'", "''") + "'";
        /* en voer de query uit */
        Cursor cursor = BaseModel.executeQuery(query);

        // Only the first row is used, even when the query matches several.
        cursor.moveToFirst();

        // With no match the fields keep their defaults.
        if(cursor.getCount() > 0) {
            /* Vul de variabelen met spel gegevens */
            fillVarsWithCursorData(cursor);
        }
        cursor.close();
    }
    
    /**
     * Zet de naam van de hoofd id veld
     * @param nameOfTheMainIDFieldOfTheClass de naam van het id element dat als eerste wordt benaderd bij de queries
     */
    private void setNameOfTheMainIDFieldOfTheClass(String nameOfTheMainIDFieldOfTheClass) {
        // Null or empty keeps the current name, by default "veldid".
        if(nameOfTheMainIDFieldOfTheClass != null && !nameOfTheMainIDFieldOfTheClass.equals("")) {
            this.nameOfTheMainIDFieldOfTheClass = nameOfTheMainIDFieldOfTheClass;
        }
    }
    
    /**
     * Zet de waarde van een String veld
     * @param field De field waarvan de waarde gezet moet worden
     * @param value De waarde die voor de opgegeven field gezet moet worden
     */
    private void setStringValueInField(Field field, String value) {
        Method method = getMethod(field.getName(), "set", field.getType());

        /* Als de waarde niet 'null' is */
        if(method != null){
            try {
                method.invoke(this, value);
            } 
            catch (IllegalArgumentException e) {
                BaseModel.log(this + " " + field.getName() + ":" + field.getType().getSimpleName() + " args: " + value);
                e.printStackTrace();
            } 
            catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Haal de gegevens uit de cursor en zet ze automatisch in de variabelen voor dit object
     * @param cursor de cursor waaruit de gegevens gehaald kunnen worden
     * @param index de index van de veld waarvoor dit object kan bestaan
     * @param field de field waarvan de waarde gezet moet worden
     */
    private void setValueInFieldFromCursor(Cursor cursor, int index, Field field) {
        /* Als er een index is */
        if(index > -1) {
            // Needs a public or declared setter named "set" + field name that takes exactly the
            // field's type.
            Method method = getMethod(field.getName(), "set", field.getType());
            /* Als de waarde niet 'null' is */
            if(method != null) {
                Class<?> instanceOfField = field.getType();
                Object parameter = null;

                // Only these six types are converted; for any other type the parameter stays null,
                // and a primitive setter then throws IllegalArgumentException, which is caught.
                if(instanceOfField.equals(int.class)) {
                    parameter = cursor.getInt(index);
                } 
                else if(instanceOfField.equals(boolean.class)) {
                    // Any non-zero value counts as true.
                    parameter = (cursor.getInt(index) == 0) ? false : true;
                } 
                else if(instanceOfField.equals(String.class)) {
                    parameter = cursor.getString(index);
                } 
                else if(instanceOfField.equals(float.class)) {
                    parameter = cursor.getFloat(index);
                }
                else if(instanceOfField.equals(long.class)) {
                    parameter = cursor.getLong(index);
                } 
                else if(instanceOfField.equals(double.class)) {
                    parameter = cursor.getDouble(index);
                }
                
                try {
                    method.invoke(this, parameter);
                } 
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } 
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                } 
                catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Haal de waarde uit het json object zet ze automatisch in de variabelen voor dit object
     * @param jsonObject json object  waaruit de gegevens gehaald kunnen worden
     * @param field de field waarvan de waarde gezet moet worden
     */
    protected void setValueInFieldFromJSONObject(JSONObject jsonObject, Field field) {
        // Controleer of de id leeg of niet is
        if(!jsonObject.isNull(field.getName())) {
            Method method = getMethod(field.getName(), "set", field.getType());
            // Als de waarde niet 'null' is
            if(method != null) {
                Class<?> instanceOfField = field.getType();
                Object parameter = null;

                // Each type is read through the matching JSON helper, keyed by the field name.
                if(instanceOfField.equals(int.class)) {
                    parameter = JSON.getIntFromJSONObject(jsonObject, field.getName());
                } 
                else if(instanceOfField.equals(boolean.class)) {
                    parameter = JSON.getBooleanFromJSONObject(jsonObject, field.getName());
                } 
                else if(instanceOfField.equals(String.class)) {
                    parameter = JSON.getStringFromJSONObject(jsonObject, field.getName());
                } 
                else if(instanceOfField.equals(float.class)) {
                    parameter = JSON.getFloatFromJSONObject(jsonObject, field.getName());
                }
                else if(instanceOfField.equals(long.class)) {
                    parameter = JSON.getLongFromJSONObject(jsonObject, field.getName());
                } 
                else if(instanceOfField.equals(double.class)) {
                    parameter = JSON.getDoubleFromJSONObject(jsonObject, field.getName());
                }

                try {
                    method.invoke(this, parameter);
                }
                catch (IllegalArgumentException e) {
                    BaseModel.log(this + " " + field.getName() + ":" + field.getType().getSimpleName() + " args: " + parameter);
                    e.printStackTrace();
                }
                catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Controleer of dit object een download nodig heeft en start deze eventueel
     */
    private void startDownloadIfneeded() {
        // Voer een download uit
        startDownload();
    }
}
