/*
 * Checks BaseObject through the School and Nieuws data classes in a fresh Robolectric app. It
 * covers filling fields from JSON and from a cursor, taking the id from the named field, and
 * copying or scaling a file before upload into the app's storage under class name and id. It also
 * covers removing an image file depending on two epochs. Database writes are polled with
 * AppTest.await, since they may show up only after the calls return.
 */
package com.elrerel.defaultClasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrerel.AppTest;
import com.elrerel.schoolpraatspipenzo.dataClasses.Nieuws;
import com.elrerel.schoolpraatspipenzo.dataClasses.School;
import com.elrerel.upload.Upload;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseObjectTest {
    @Before
    public void start() {
        AppTest.start();
    }

    @Test
    public void builtFromJsonAndFromCursorWithValuesAndIds() throws Exception {
        // veldid is named as the id field, so 12 becomes the ID, while wachtwoordOuder and
        // groepsniveau_aantal land in School's own fields.
        School school = new School(new JSONObject("{\"veldid\":12,\"epoch\":5,\"wachtwoordOuder\":\"geheim\",\"groepsniveau_aantal\":3}"), "veldid");
        assertEquals(12, school.getID());
        assertEquals(5, school.getEpoch());
        assertEquals("geheim", school.getWachtwoordOuder());
        assertEquals(3, school.getGroepsniveau_aantal());

        // The forced save writes the row. Reading it back through the cursor constructor must give
        // the same id and the same two values.
        school.saveDataToDatabaseForced();
        Cursor cursor = BaseModel.executeQuery("SELECT * FROM School");
        School fromCursor = new School(cursor, "veldid");
        cursor.close();
        assertEquals(12, fromCursor.getID());
        assertEquals("geheim", fromCursor.getWachtwoordOuder());
        assertEquals(3, fromCursor.getGroepsniveau_aantal());
    }

    @Test
    public void idGivenWithoutDatabaseLandsInTheBaseField() {
        // An anonymous subclass built from a bare id keeps that id, 7, in the base veldid field.
        assertEquals(7, new BaseObject(7, false) {}.getVeldid());
    }

    @Test
    public void processFileBeforeUploadCopiesTheFileAndSaves() throws Exception {
        File source = File.createTempFile("foto", ".jpg");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        Nieuws nieuws = new Nieuws(new JSONObject("{\"veldid\":4}"), "veldid");
        Upload upload = new Upload();

        String location = nieuws.processFileBeforeUpload(upload, "file://" + source.getAbsolutePath());
        assertEquals(BaseModel.getAbsolutePath() + "/Nieuws_4", location);
        assertEquals(location, upload.getFileToBeUploaded());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(location).toPath()));
        // A location that already holds the name is not copied again.
        assertEquals(location, nieuws.processFileBeforeUpload(null, location));
        // The call also saves the object, so a Nieuws row with veldid 4 appears after a while.
        AppTest.await(() -> {
            Cursor cursor = BaseModel.executeQuery("SELECT * FROM Nieuws WHERE veldid = 4");
            int count = cursor.getCount();
            cursor.close();
            return count == 1;
        });
    }

    @Test
    public void processFileBeforeUploadWritesAScaledJpegAndDropsTheCachedSource() throws Exception {
        File source = new File(BaseModel.getCacheDir(), "camera.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Nieuws nieuws = new Nieuws(new JSONObject("{\"veldid\":0}"), "veldid");
        Upload upload = new Upload();

        // The suffix _klein is appended to Nieuws_0, and the 200 by 100 PNG is written at the
        // given 50 by 40.
        String location = nieuws.processFileBeforeUpload(upload, source.getAbsolutePath(), "_klein", 50, 40, false);
        assertEquals(BaseModel.getAbsolutePath() + "/Nieuws_0_klein", location);
        assertEquals(location, upload.getFileToBeUploaded());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(location, options);
        assertEquals(50, options.outWidth);
        assertEquals(40, options.outHeight);
        byte[] jpeg = Files.readAllBytes(new File(location).toPath());
        // A JPEG starts with byte 0xFF then 0xD8. Read little-endian, those two bytes give 0xD8FF.
        assertEquals(0xD8FF, (jpeg[0] & 0xFF) | (jpeg[1] & 0xFF) << 8);
        // The source sat in the cache dir and is gone after the call.
        assertFalse(source.exists());
    }

    @Test
    public void removeFileWithEpochCheck() throws Exception {
        // The object only serves to call removeFileWithEpochCheck. The file is a real temp file,
        // so its removal can be seen.
        Nieuws nieuws = new Nieuws(new JSONObject("{\"veldid\":1}"), "veldid");
        File file = File.createTempFile("afbeelding", ".jpg");
        String path = file.getAbsolutePath();

        // Same epoch with a new location: kept.
        assertEquals(path, nieuws.removeFileWithEpochCheck(120, 120, path, "x"));
        assertTrue(file.exists());
        // Same epoch without a new location: removed.
        assertEquals("", nieuws.removeFileWithEpochCheck(120, 120, path, ""));
        assertFalse(file.exists());
        // A newer epoch always removes.
        assertTrue(file.createNewFile());
        assertEquals("", nieuws.removeFileWithEpochCheck(100, 120, path, "x"));
        assertFalse(file.exists());
        // A path that holds no file reads as empty.
        assertEquals("", nieuws.removeFileWithEpochCheck(120, 120, path, "x"));
    }
}
