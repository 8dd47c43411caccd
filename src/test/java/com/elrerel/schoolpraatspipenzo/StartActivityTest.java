/*
 * Starts StartActivity through Robolectric with an intent that carries a push message and push
 * data. It then checks what that start leaves behind: one row in the gekozenScholen table read
 * through BaseModel, three notification channels (the chat one with a sound, the no-sound one
 * without), and the message text in the first child of the content view.
 */
package com.elrerel.schoolpraatspipenzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void startOpensDatabaseCreatesChannelsAndShowsPushedMessage() {
        Intent intent = new Intent().putExtra("KEY_PUSH_MESSAGE", "Morgen vrij").putExtra("KEY_PUSH_DATA", "x");
        // setup() takes the activity through create, start and resume, so all start-up work is
        // done before the checks run.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();

        Cursor cursor = BaseModel.executeQuery("SELECT gekozenSchool FROM gekozenScholen");
        assertEquals(1, cursor.getCount());
        cursor.close();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("SCHOOLPRAATPIPENZO_CHAT_fixed").getSound());
        assertNotNull(manager.getNotificationChannel("SCHOOLPRAATPIPENZO_fixed"));
        assertNull(manager.getNotificationChannel("SCHOOLPRAATPIPENZO_NO_SOUND_fixed").getSound());
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("Morgen vrij", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
