package com.melvotia.schoolapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // version code of app for which this notification is sent
        int versionCode = 1000;

        // notification type in case of being update type
        int type = 0;

        boolean showNotification = true;

        // get the message from firebase; a message of data alone has no notification part
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String msg = notification != null ? notification.getBody() : null;

        if (remoteMessage.getData().size() > 0) {

            // get notification info section
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            Map<String, String> data = remoteMessage.getData();

            if (data.containsKey("versionCode"))
                versionCode = Integer.parseInt(data.get("versionCode").toString());

            type = Integer.parseInt(data.get("type").toString());
        }

        // notification info section
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // distinguish appropriate notification version
        // for update type, only higher app version must notify (older versions must ignore notification)
        if (type == Constants.NotificationType.Update.getValue()) {
            if (versionCode <= Constants.VersionCode)
                showNotification = false;
        }

        if (showNotification) {
            sendNotification(msg, notification != null ? notification.getTag() : null, type);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String collapse_key, int type) {

        Intent intent;

        SharedPreferences sharedpreferences = getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        boolean userIsLogined = (sharedpreferences.getInt("UserId", -1) != -1);

        SharedPreferences.Editor editor = sharedpreferences.edit();
        // send notification type to activity in case of being update type
        editor.putInt("GoTo", type);
        editor.commit();

        if (userIsLogined)
            intent = new Intent(this, MainActivity.class);
        else
            intent = new Intent(this, LoginActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(collapse_key)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setTicker(messageBody)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }
}
