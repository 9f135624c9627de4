/*
 * Turns each incoming push message into a tap-to-open notification: the bundle's title and body
 * become the notification text, and the whole bundle is attached as the "push" extra of an intent
 * that opens MainActivity.
 */
package com.tellalio.android.argus.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {

        Context context = getApplicationContext();

        Intent intent = new Intent(context, MainActivity.class)
                .setAction(Intent.ACTION_VIEW).putExtra("push", data);

        String title = data.getString("title");
        String text = data.getString("body");

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification_template_icon_bg)
                        .setContentTitle(title == null ? "" : title)
                        .setContentText(text == null ? "" : text)
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context,
                                0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        int mId = 123;
        // Because the id is fixed, each new message replaces the previous notification instead of
        // adding another.
        mNotificationManager.notify(mId, mBuilder.build());
    }

}
