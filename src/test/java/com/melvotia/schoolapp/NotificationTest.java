/*
 * Drives the app's push-message handling under Robolectric. deliver builds the intent Firebase
 * would send, starts MyFirebaseMessagingService with it and reads what the shadow
 * NotificationManager collected. tap recovers the intent behind a posted notification. The tests
 * check three things: what is posted, where a tap leads with or without a saved login, and the
 * "GoTo" preference. Delivery leaves the message type there, and MainActivity opens that type's
 * screen and resets it to -1.
 */
package com.melvotia.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationTest extends AppTest {

    /** Hands a push message to the app's messaging service as Firebase does, and returns what was posted. */
    static List<Notification> deliver(int type, String versionCode) {
        // The gcm.notification.* extras form the notification part of the message, while "type"
        // and "versionCode" end up in its data payload.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "school")
                .putExtra("gcm.notification.tag", "مدرسه")
                .putExtra("gcm.notification.body", "پیام تازه ای رسیده است")
                .putExtra("type", Integer.toString(type));
        // A null versionCode leaves the key out entirely, so the payload has no versionCode at all
        // rather than an empty one.
        if (versionCode != null)
            message.putExtra("versionCode", versionCode);
        return deliver(message);
    }

    static List<Notification> deliver(Intent message) {
        // Runs create and then one onStartCommand, which the messaging service's base class turns
        // into a single onMessageReceived call.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Returns every notification posted so far, not only those from this call, so the counts
        // in the tests assume they start with none.
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static Intent tap(Notification notification) {
        // Robolectric records the Intent wrapped in the PendingIntent instead of sending it, so
        // the test can inspect where a tap would go.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationIsShownAndItsTapOpensTheScreenItNames() throws Exception {
        saveLogin();
        // With a saved login, the tap goes straight to MainActivity, which must land on the
        // assignments screen.
        List<Notification> posted = deliver(Constants.NotificationType.Assignment.getValue(), null);
        assertEquals(1, posted.size());
        assertEquals("مدرسه", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("پیام تازه ای رسیده است", shadowOf(posted.get(0)).getContentText());
        Intent tap = tap(posted.get(0));
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitForRequests();
        assertTrue(screen(main) instanceof AssignmentFragment);
        assertEquals("تکالیف", title(main));
        // Opening the screen consumes the pending type, leaving -1 behind.
        assertEquals(-1, prefs().getInt("GoTo", 0));
    }

    @Test
    public void messageOfDataAloneIsShownToo() {
        // Without a gcm.notification.body extra the message has no notification part, only the
        // data payload, yet one notification is still posted. For the second assertion to hold,
        // the raw type "6" must equal News.
        assertEquals(1, deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "school").putExtra("type", "6")).size());
        assertEquals(Constants.NotificationType.News.getValue(), prefs().getInt("GoTo", -1));
    }

    @Test
    public void tapOpensLoginWhenLoggedOut() {
        List<Notification> posted = deliver(Constants.NotificationType.News.getValue(), null);
        assertEquals(LoginActivity.class.getName(), tap(posted.get(0)).getComponent().getClassName());
        assertEquals(Constants.NotificationType.News.getValue(), prefs().getInt("GoTo", -1));
    }

    @Test
    public void updateIsShownOnlyForANewerVersion() {
        // The app's own version code posts nothing. The next count of exactly 1 also confirms
        // this, since posted notifications accumulate and "11" must rank as newer.
        assertTrue(deliver(Constants.NotificationType.Update.getValue(), Constants.VersionCode.toString()).isEmpty());
        assertEquals(1, deliver(Constants.NotificationType.Update.getValue(), "11").size());
        assertEquals(Constants.NotificationType.Update.getValue(), prefs().getInt("GoTo", -1));
    }

    @Test
    public void eachPendingTypeOpensItsScreenOnce() {
        // Each row holds a pending type, the fragment MainActivity should show for it, and the
        // expected title. A Message type falls back to the home screen.
        Object[][] types = {
                {Constants.NotificationType.Update, UpdateFragment.class, "آپدیت برنامه"},
                {Constants.NotificationType.News, NewsFragment.class, "اخبار"},
                {Constants.NotificationType.Quiz, PointFragment.class, "نمرات"},
                {Constants.NotificationType.RFID, TrafficFragment.class, "حضور و غیاب"},
                {Constants.NotificationType.Message, HomeFragment.class, "مدرسه من"}};
        for (Object[] type : types) {
            saveLogin();
            // Simulates an earlier delivery by writing the type straight into GoTo before the
            // activity starts.
            prefs().edit().putInt("GoTo", ((Constants.NotificationType) type[0]).getValue()).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitForRequests();
            assertEquals(type[1], screen(main).getClass());
            assertEquals(type[2], title(main));
            assertEquals(-1, prefs().getInt("GoTo", 0));
        }
    }
}
