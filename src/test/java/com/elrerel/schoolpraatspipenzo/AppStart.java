/*
 * Runs the app outside a device by handing the nested Run test to JUnitCore, so Robolectric
 * supplies Android. The exit code is 0 when the run succeeds. Run starts StartActivity and prints
 * the text of the content view's first child. If the system property "message" is set, it passes a
 * chat-sound push to FrisbeeFcmListenerService and prints each notification's channel, title and
 * text. It then starts StartActivity with each notification's last saved intent and prints that
 * screen too.
 */
package com.elrerel.schoolpraatspipenzo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.defaultClasses.fcm.FrisbeeFcmListenerService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the app under Robolectric, the Android host here. Not a
 * test; surefire leaves it alone.
 */
public class AppStart {
    public static void main(String[] args) {
        // The process exit code reports whether the run passed, so scripts can check it.
        System.exit(JUnitCore.runClasses(Run.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() {
            StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            show("screen", activity);
            // Set with -Dmessage=...; when empty, only the start screen is shown.
            String message = System.getProperty("message", "");
            if (!message.isEmpty()) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("message", message);
                data.put("sound", "chat.mp3");
                data.put("badge", "1");
                // The same data keys the service reads from a real push.
                Robolectric.setupService(FrisbeeFcmListenerService.class).onMessageReceived(new RemoteMessage(data));
                List<Notification> notifications = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
                for (Notification notification : notifications) {
                    System.out.println("notification on " + notification.getChannelId() + ": "
                            + notification.extras.getString(Notification.EXTRA_TITLE) + " - " + notification.extras.getString(Notification.EXTRA_TEXT));
                    Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
                    // The last saved intent is the one that opens StartActivity, so the new
                    // activity shows what tapping the notification would show.
                    show("screen after tapping it", Robolectric.buildActivity(StartActivity.class, intents[intents.length - 1]).setup().get());
                }
            }
        }

        private static void show(String what, StartActivity activity) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Assumes the content view's first child is a TextView; any other view makes the cast
            // throw.
            System.out.println(what + ": " + ((TextView) content.getChildAt(0)).getText());
        }
    }
}
