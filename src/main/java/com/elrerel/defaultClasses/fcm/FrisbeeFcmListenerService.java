/*
 * Turns Firebase data pushes into local notifications, an app icon badge count and in-app
 * broadcasts, and stores refreshed push tokens. onMessageReceived takes the text from "message" or
 * "alertBody" and strips the extension from the sound name to find a raw resource. It then picks a
 * notification channel (API 26+) or sets the sound itself (older), and shows a notification that
 * opens StartActivity with the push text and extra data. Both callbacks share the "Schoolpraat"
 * preferences: the message path keeps a running notification id there, and onNewToken stores the
 * current token there and reports a replaced one to the CallCollector. Each callback ends with a
 * local broadcast for listeners inside the app.
 */
package com.elrerel.defaultClasses.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.schoolpraatspipenzo.R;
import com.elrerel.schoolpraatspipenzo.StartActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The service keeps no fields, so the only state carried from one push to the next lives in
 * SharedPreferences.
 */
public class FrisbeeFcmListenerService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.i("Schoolpraat", "onMessageReceived: " + remoteMessage);
        // laat de melding alleen zien als hij niet null is en er een message(returnMessage) in gezet is:
        if (remoteMessage != null)
        {
            // check nog of er een bericht is meegestuurd in de push
            Map<String, String> data = remoteMessage.getData();
            Log.i("Schoolpraat", "onMessageReceived: " + data);
            if (data != null)
            {
                // The text falls back to "alertBody" when "message" is missing or empty; if both
                // are empty no notification is shown, but the badge and broadcast steps below
                // still run.
                String returnMessage = data.get("message");
                if (returnMessage == null || returnMessage.length() == 0)
                {
                    returnMessage = data.get("alertBody");
                }

                String badge = data.get("badge");
                if (badge == null || badge.length() == 0)
                {
                    badge = data.get("badge");
                }

                // haal de extensie van de geluidsnaam af:
                String pushSound = data.get("sound");
                // Only the part from the last dot on is dropped, e.g. "chat.caf" becomes "chat"
                // and "a.b.mp3" becomes "a.b", so the name can match a raw resource name, which
                // has no extension.
                if (pushSound != null && !pushSound.isEmpty() && pushSound.contains("."))
                    pushSound = pushSound.substring(0, pushSound.lastIndexOf("."));

                Log.i("Schoolpraat", "badge: " + badge + " pushSound: " + pushSound);

                Context context = getApplicationContext();
                if (returnMessage != null && returnMessage.length() > 0)
                {
                    SharedPreferences pref = context.getSharedPreferences("Schoolpraat", MODE_PRIVATE);

                    int soundIdentifier = 0;
                    // getIdentifier returns 0 when no raw resource has that name, so from here on
                    // 0 means no playable sound.
                    if (pushSound != null && !pushSound.isEmpty())
                        soundIdentifier = getResources().getIdentifier(pushSound, "raw", getPackageName());

                    Notification.Builder notificationBuilder;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        Log.i("Schoolpraat", "soundIdentifier: " + soundIdentifier + " pushSound: 2131361794 chat: 2131361792");
                        // On API 26 and up the channel, not setSound, decides the sound: the chat
                        // resource gets the chat channel, any other found resource shares the
                        // generic channel, and an unknown or missing name gets the silent channel.
                        if(soundIdentifier > 0)
                        {
                            if(soundIdentifier == R.raw.chat)
                            {
                                notificationBuilder = new Notification.Builder(context, "SCHOOLPRAATPIPENZO_CHAT_fixed");
                            }
                            else
                            {
                                notificationBuilder = new Notification.Builder(context, "SCHOOLPRAATPIPENZO_fixed");
                            }
                        }
                        else
                        {
                            notificationBuilder = new Notification.Builder(context, "SCHOOLPRAATPIPENZO_NO_SOUND_fixed");
                        }
                    }
                    else
                    {
                        notificationBuilder = new Notification.Builder(context);
                    }
                    
                    notificationBuilder.setContentTitle(context.getString(R.string.app_name));
                    notificationBuilder.setContentText(returnMessage);

                    notificationBuilder.setSmallIcon(getNotificationIcon());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        notificationBuilder.setColor(context.getResources().getColor(R.color.pushMeldingKleur));

                    // Onder API 26 het geluid zelf zetten, of expliciet op null als het geluid niet gevonden is.
                    // Vanaf API 26 bepaalt het hierboven gekozen channelID het geluid.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    {
                        // When "pushsound" is switched off (it defaults to on) or the push carried
                        // no sound name, setSound is not called at all.
                        if(pref != null && pref.getBoolean("pushsound", true) && pushSound != null && !pushSound.isEmpty())
                        {
                            if (soundIdentifier > 0)
                                notificationBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + soundIdentifier));
                            else
                                notificationBuilder.setSound(null);
                        }
                    }

                    // maak intent zodat je weer terug kan naar de appactiviteit:
                    Intent intent = new Intent(context, StartActivity.class);
                    // StartActivity gets the shown text and the raw "extraData" value, which is
                    // null when the push carried none.
                    intent.putExtra("KEY_PUSH_MESSAGE", returnMessage);
                    intent.putExtra("KEY_PUSH_DATA", data.get("extraData"));

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addNextIntent(intent);

                    // The id comes from "notificationId" and starts at 0; 5 is used only without
                    // preferences. Example: a stored 3 gives notify(3) and request code 3, then 4
                    // is saved, so the next push neither replaces this notification nor its
                    // PendingIntent extras.
                    int notificationNumber = 5;
                    if (pref != null)
                        notificationNumber = pref.getInt("notificationId", 0);

                    // The request code is that ID too, so each notification keeps a PendingIntent
                    // with the extras of its own push. From Android 12 the PendingIntent must say
                    // whether it is mutable.
                    notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(notificationNumber, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    // Pattern in milliseconds: start at once, vibrate 250, pause 375, vibrate 250.
                    notificationBuilder.setVibrate(new long[]{0, 250, 375, 250});

                    Notification notification = notificationBuilder.build();

                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (manager != null)
                    {
                        // build notification:
                        try
                        {
                            notification = notificationBuilder.build();
                        }
                        catch(Resources.NotFoundException e)
                        {
                            // resource niet gevonden: de eerder gebouwde notificatie wordt gebruikt
                        }

                        // Plain assignment replaces any flags the builder set and leaves only
                        // auto-cancel, so tapping the notification also removes it.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;

                        manager.notify(notificationNumber, notification);
                        if (pref != null)
                        {
                            // verander nummer in sharedPrefs:
                            SharedPreferences.Editor editor = pref.edit();
                            // The counter is only advanced when a NotificationManager was
                            // available; otherwise the same id is read again for the next push.
                            editor.putInt("notificationId", ++notificationNumber);
                            editor.apply();
                        }
                    }
                }

                // set badge:
                if (badge != null && badge.length() > 0)
                {
                    // The badge must be a decimal integer; otherwise Integer.valueOf throws
                    // NumberFormatException, which leaves this method before the broadcast below.
                    ShortcutBadger.applyCount(context, Integer.valueOf(badge));
                }

                // stuur een broadcast dat er een push is ontvangen.
                Intent intent = new Intent("PUSH_NOTIFICATION_RECEIVED");
                // Sent for every push that has a data map, also when no notification was shown, so
                // open screens can refresh.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onNewToken(String token)
    {
        // sla het nieuwe token op als dat nodig is:
        SharedPreferences sharedPreferences = getSharedPreferences("Schoolpraat", MODE_PRIVATE);
        if(sharedPreferences != null)
        {
            // The old token is the stored one, or the value under the older "pushID" key when none
            // is stored; an empty result means this is the first token.
            String oldToken = sharedPreferences.getString("PUSH_NOTIFICATION_REGISTRATION_ID", "");
            if(oldToken.isEmpty() && sharedPreferences.contains("pushID"))
            {
                oldToken = sharedPreferences.getString("pushID", "");
            }

            //store values
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // sla op dat de registratie gelukt is:
            editor.putBoolean("PUSH_NOTIFICATION_REGISTRATION_SUCCESSFUL", true);
            editor.putString("PUSH_NOTIFICATION_REGISTRATION_ID", token);

            // "pushID" is removed after its value was read above, so later refreshes only look at
            // the new key.
            if(sharedPreferences.contains("pushID"))
                editor.remove("pushID");
            editor.apply();

            // Only a replaced token is reported: the first registration saves the token but sends
            // no "50c" action.
            if(!oldToken.isEmpty())
            {
                HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("os", "android");
                parameters.put("deviceidnew", token);
                parameters.put("deviceidold", oldToken);

                // geef de tokenwijziging door via de CallCollector
                CallCollector.addAction("50c", parameters);
            }
        }

        // Sent even when the preferences could not be opened, so listeners always learn that
        // registration has finished.
        Intent intent = new Intent("PUSH_NOTIFICATION_REGISTRATION_COMPLETE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Vanaf Lollipop wordt het push-icoon gebruikt, daarvoor het gewone icoon.
     *
     * @return the resource id of the notification icon.
     */
    private int getNotificationIcon()
    {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_push : R.drawable.icon;
    }
}
