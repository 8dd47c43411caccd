package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support library's TaskStackBuilder with create(Context), which the
 * support-v4 r7 on Maven Central lacks; it hands on to android.app.TaskStackBuilder.
 */
public class TaskStackBuilder {
    private final android.app.TaskStackBuilder builder;

    private TaskStackBuilder(Context context) {
        builder = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addNextIntent(Intent intent) {
        builder.addNextIntent(intent);
        return this;
    }

    /**
     * Unlike the support library, this always adds FLAG_IMMUTABLE.
     */
    public PendingIntent getPendingIntent(int requestCode, int flags) {
        // From API 31 a PendingIntent must say whether it is mutable.
        return builder.getPendingIntent(requestCode, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
