package com.melvotia.schoolapp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

/**
 * Runs the app in Robolectric against the school web service replacement of stubs/server, on this
 * machine's ports 80 and 443 (the JVM's hosts file points the code's host names here).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static SchoolServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SchoolServer(Paths.get("stubs/server/school-data.json"), Paths.get("stubs/server/files"),
                Paths.get(System.getProperty("school.keystore")), System.getProperty("school.storepass").toCharArray());
        server.start(80, 443);
    }

    /** Runs the body with the server stopped, as when the phone gets no answer. */
    static void withoutServer(Runnable body) throws Exception {
        server.stop();
        try {
            body.run();
        } finally {
            startServer();
        }
    }

    static boolean httpsOnly;

    /** Stops the server's plain HTTP side for the rest of the test, so that only requests over https are answered. */
    static void httpsOnly() throws IOException {
        httpsOnly = true;
        server.stop();
        server.start(0, 443);
    }

    @After
    public void restorePlainHttp() throws IOException {
        if (!httpsOnly) return;
        httpsOnly = false;
        server.stop();
        server.start(80, 443);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetData() throws Exception {
        server.reload();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Saves the login of the data file's first student, as LoginActivity does. */
    static void saveLogin() {
        prefs().edit().putInt("UserId", 101).putBoolean("IsStudent", true).putInt("SchoolId", 1)
                .putString("UserTitle", "علی رضایی").putString("SchoolTitle", "دبیرستان نمونه فردوسی")
                .putString("UserMeliCode", "0012345678").commit();
    }

    /** Lets the main looper run until the condition holds (background requests answer meanwhile). */
    static void waitUntil(BooleanSupplier condition) {
        // Counted, not timed: Robolectric fakes the clock (and Thread.sleep called from here).
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                TimeUnit.MILLISECONDS.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Waits until every "please wait" dialog of a request has closed. */
    static void waitForRequests() {
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing()) return false;
            return true;
        });
    }

    static MainActivity startMain() {
        saveLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRequests();
        return main;
    }

    /** Clicks the view with that id on the current screen and waits for the screen's requests. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitForRequests();
    }

    static Fragment screen(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String title(Activity activity) {
        return activity.getActionBar().getTitle().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The view the list's adapter binds for that row. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Opens a screen with its requests held back, leaves it for Home by the menu, then lets the answers come. */
    static void leaveBeforeTheAnswer(MainActivity main, Runnable open) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        open.run();
        shadowOf(Looper.getMainLooper()).idle();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_mainMenu));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        waitForRequests();
        assertTrue(screen(main) instanceof HomeFragment);
    }

    /** Opens the activity that the given one started last, with its intent. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        waitForRequests();
        return next;
    }
}
