package com.elrerel.schoolpraatspipenzo;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.Database;
import com.elrerel.image.ImageManager;
import com.elrerel.sound.SoundManager;

/**
 * De start van de app: geeft BaseModel de activity, de context en de database, maakt de
 * notificatiekanalen van de pushberichten en toont het bericht van een aangeklikte push.
 */
public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every creation, so BaseModel always holds the most recent activity.
        BaseModel.setActivity(this);
        // The database is opened once per app, not again for each activity that opens, which
        // would leave the earlier one open and start a new write queue.
        if (BaseModel.getContext() != getApplicationContext()) {
            // The application context is one object for the whole process. This branch runs once
            // per process.
            BaseModel.setContext(getApplicationContext());
            BaseModel.setDatabase(new Database(getApplicationContext()));
        }
        // A channel's sound is fixed once it exists. Creating an existing id again only updates
        // its name, so repeating this on each creation is harmless.
        createNotificationChannels();

        TextView messageView = new TextView(this);
        String message = getIntent().getStringExtra("KEY_PUSH_MESSAGE");
        // Without the push extra, the app name is shown.
        messageView.setText(message != null ? message : getString(R.string.app_name));
        setContentView(messageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Database.onAppActive();
    }

    @Override
    protected void onDestroy() {
        Database.onAppClose();
        ImageManager.onAppClose();
        SoundManager.reset();
        // The app-wide managers are closed before the activity itself is torn down.
        super.onDestroy();
    }

    /**
     * Vanaf API 26 bepaalt het kanaal het geluid: het chatgeluid, het standaardgeluid of geen.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, so older versions return here.
            return;
        }
        NotificationManager manager = getSystemService(NotificationManager.class);
        NotificationChannel chat = new NotificationChannel("SCHOOLPRAATPIPENZO_CHAT_fixed", "Chat", NotificationManager.IMPORTANCE_HIGH);
        chat.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.chat),
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        manager.createNotificationChannel(chat);
        manager.createNotificationChannel(new NotificationChannel("SCHOOLPRAATPIPENZO_fixed", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        NotificationChannel noSound = new NotificationChannel("SCHOOLPRAATPIPENZO_NO_SOUND_fixed", getString(R.string.app_name) + " (stil)", NotificationManager.IMPORTANCE_DEFAULT);
        // A null sound makes this channel silent.
        noSound.setSound(null, null);
        manager.createNotificationChannel(noSound);
    }
}
