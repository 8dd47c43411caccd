/*
 * Tests FrisbeeFcmListenerService under Robolectric. The service is fed RemoteMessages built from
 * data maps, and the notifications it posts are read back from the shadow NotificationManager. The
 * tests check that the channel follows the "sound" key, that "alertBody" stands in for a missing
 * "message", and that the notification counter in the "Schoolpraat" preferences gives each push
 * its own id. They also check the extras of the intent that opens StartActivity, the local
 * broadcast sent even when nothing is posted, and how a new token is stored and reported to a stub
 * CallCollectorServer.
 */
package com.elrerel.defaultClasses.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elrerel.AppTest;
import com.elrerel.defaultClasses.DefaultValues;
import com.elrerel.schoolpraatspipenzo.R;
import com.elrerel.schoolpraatspipenzo.StartActivity;
import com.elrerel.stubs.CallCollectorServer;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrisbeeFcmListenerServiceTest {
    private StartActivity activity;
    private FrisbeeFcmListenerService service;

    @Before
    public void start() {
        activity = AppTest.start();
        service = Robolectric.setupService(FrisbeeFcmListenerService.class);
    }

    /**
     * Pairs up the arguments in order, so data("a", "1", "b", "2") gives {a=1, b=2}. An odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> data(String... keysAndValues) {
        Map<String, String> data = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    private List<Notification> notifications() {
        // The shadow records every notification the service posted.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void pushWithChatSoundPostsNotificationOnTheChatChannel() {
        service.onMessageReceived(new RemoteMessage(data("message", "Nieuw chatbericht", "sound", "chat.mp3", "badge", "2", "extraData", "{\"id\":5}")));

        Notification notification = notifications().get(0);
        // The sound chat.mp3 selects the chat channel.
        assertEquals("SCHOOLPRAATPIPENZO_CHAT_fixed", notification.getChannelId());
        assertEquals(service.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nieuw chatbericht", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the one that opens StartActivity, carrying the push text and
        // extraData.
        Intent intent = intents[intents.length - 1];
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Nieuw chatbericht", intent.getStringExtra("KEY_PUSH_MESSAGE"));
        assertEquals("{\"id\":5}", intent.getStringExtra("KEY_PUSH_DATA"));
        // After one push the stored counter is 1, so the next push gets a new id.
        assertEquals(1, service.getSharedPreferences("Schoolpraat", Context.MODE_PRIVATE).getInt("notificationId", 0));
    }

    @Test
    public void channelFollowsTheSoundAndTextFallsBackToAlertBody() {
        service.onMessageReceived(new RemoteMessage(data("alertBody", "Stil bericht")));
        // An unknown sound file falls back to the channel without sound, the same as a push with
        // no sound at all.
        service.onMessageReceived(new RemoteMessage(data("message", "Met geluid", "sound", "onbekend.mp3")));

        // Each push gets the next id, so the second does not replace the first.
        assertEquals(2, notifications().size());
        // The first push was posted under id 0 and the second under id 1.
        Notification silent = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("SCHOOLPRAATPIPENZO_NO_SOUND_fixed", silent.getChannelId());
        assertEquals("Stil bericht", silent.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("SCHOOLPRAATPIPENZO_NO_SOUND_fixed", shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1).getChannelId());
        // Tapping the older one opens its own message.
        Intent[] intents = shadowOf(silent.contentIntent).getSavedIntents();
        assertEquals("Stil bericht", intents[intents.length - 1].getStringExtra("KEY_PUSH_MESSAGE"));
    }

    @Test
    public void pushWithoutMessagePostsNothingButIsBroadcast() {
        // An array, so the anonymous receiver can change the count.
        final int[] received = new int[1];
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("PUSH_NOTIFICATION_RECEIVED"));

        // An empty message posts no notification.
        service.onMessageReceived(new RemoteMessage(data("message", "", "badge", "1")));
        // LocalBroadcastManager delivers on the main looper, so the looper must run its pending
        // work before the count is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(notifications().isEmpty());
        assertEquals(1, received[0]);
    }

    @Test
    public void newTokenIsStoredAndAChangeIsPostedToTheServer() throws Exception {
        // Port 0 lets the stub server pick a free port.
        final CallCollectorServer server = new CallCollectorServer(0, new File("."));
        DefaultValues.BASE_URL_CALL_COLLECTOR = server.getUrl();
        try {
            SharedPreferences preferences = service.getSharedPreferences("Schoolpraat", Context.MODE_PRIVATE);
            // With no earlier token, the first one is only stored; the later await for exactly one
            // action shows nothing was posted for it.
            service.onNewToken("eerste");
            assertEquals("eerste", preferences.getString("PUSH_NOTIFICATION_REGISTRATION_ID", ""));

            service.onNewToken("tweede");
            AppTest.await(() -> server.getActions().size() == 1);
            // The posted action carries the new token as deviceidnew and the stored one as
            // deviceidold.
            assertEquals(data("action", "50c", "os", "android", "deviceidnew", "tweede", "deviceidold", "eerste"), server.getActions().get(0));

            // A token kept under the old key counts as the old token, and the key goes.
            preferences.edit().clear().putString("pushID", "oud").commit();
            service.onNewToken("derde");
            AppTest.await(() -> server.getActions().size() == 2);
            assertEquals("oud", server.getActions().get(1).get("deviceidold"));
            assertTrue(!preferences.contains("pushID"));
            assertEquals("derde", preferences.getString("PUSH_NOTIFICATION_REGISTRATION_ID", ""));
        } finally {
            // Stops the stub server even when an assertion fails.
            server.stop();
        }
    }
}
