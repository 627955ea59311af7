/*
 * Checks MainActivity's home screen against the stub server. It covers the header texts taken from
 * the saved login, the swap between the main menu and the info submenu, the fragment and action
 * bar title each menu button opens, and the photo's download and later reuse from internal
 * storage. It also covers when the push token is sent, and the options menu. Each test starts from
 * a saved login through startMain. student reads the server's live data, so a test sees what the
 * app wrote there.
 */
package com.melvotia.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

public class HomeFragmentTest extends AppTest {

    /**
     * Index 0 is the student saveLogin logs in as, whose Token field the app fills when it sends
     * the token.
     */
    static JSONObject student(int index) {
        return server.data().optJSONArray("students").optJSONObject(index);
    }

    @Test
    public void homeShowsTheStudentAndSwapsToTheInfoMenu() {
        MainActivity main = startMain();
        assertTrue(screen(main) instanceof HomeFragment);
        assertEquals("علی رضایی", text(main, R.id.studentTitle_txtView));
        assertEquals("دبیرستان نمونه فردوسی", text(main, R.id.schoolTitle_txtView));
        click(main, R.id.info_button);
        assertEquals(View.GONE, main.findViewById(R.id.main_menu).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.info_submenu).getVisibility());
        click(main, R.id.mainMenu_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_menu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.info_submenu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mainMenu_button).getVisibility());
    }

    @Test
    public void eachMenuButtonOpensItsScreenWithItsTitle() {
        // Each row holds a button id, the fragment class expected on screen and the expected
        // title; the four message buttons share MessagesListFragment and differ only in title.
        Object[][] buttons = {
                {R.id.schedule_button, WeeklyProgFragment.class, "برنامه هفتگی"},
                {R.id.news_button, NewsFragment.class, "اخبار"},
                {R.id.score_button, PointFragment.class, "نمرات"},
                {R.id.assignment_button, AssignmentFragment.class, "تکالیف"},
                {R.id.warning_button, MessagesListFragment.class, "پیام های انضباطی"},
                {R.id.money_button, MessagesListFragment.class, "پیام های مالی"},
                {R.id.like_button, MessagesListFragment.class, "پیام های تشویقی"},
                {R.id.session_button, MessagesListFragment.class, "پیام های جلسات"},
                {R.id.presents_button, TrafficFragment.class, "حضور و غیاب"},
                {R.id.connection_button, ContactFragment.class, "ارتباط با مدرسه"},
                {R.id.selectedstudents_button, SelectedStudentsFragment.class, "دانش آموزان برتر"},
                {R.id.update_button, UpdateFragment.class, "آپدیت برنامه"}};
        for (Object[] button : buttons) {
            // A fresh MainActivity for each button, so every click starts from the home screen and
            // not from the previous button's screen.
            MainActivity main = startMain();
            click(main, R.id.info_button);
            click(main, (Integer) button[0]);
            assertEquals(button[1], screen(main).getClass());
            assertEquals(button[2], title(main));
        }
    }

    static Bitmap photo(Activity main) {
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.User_imageView)).getDrawable()).getBitmap();
    }

    @Test
    public void photoIsDownloadedSavedAndShownAgainFromStorage() throws Exception {
        MainActivity main = startMain();
        // The photo file is named after the login's UserMeliCode plus ".png"; waiting for it means
        // the download and save both finished.
        waitUntil(() -> context().getFileStreamPath("0012345678.png").exists());
        Bitmap downloaded = photo(main);
        assertNotNull(downloaded);
        // With the server stopped, a new MainActivity can only take the photo from the saved file,
        // so an identical bitmap shows the stored copy is used.
        withoutServer(() -> {
            Bitmap stored = photo(Robolectric.buildActivity(MainActivity.class).setup().get());
            assertNotNull(stored);
            assertTrue(downloaded.sameAs(stored));
        });
    }

    @Test
    public void homeSendsANewTokenOnce() throws Exception {
        httpsOnly();
        String token = FirebaseInstanceId.getInstance().getToken();
        startMain();
        waitUntil(() -> prefs().getBoolean("TokenSent", false));
        assertEquals(token, student(0).optString("Token"));
        assertEquals(token, prefs().getString("Token", ""));
        // The server's token is cleared and the app started again; after the pause it is still
        // empty, so no second send happens once TokenSent is true.
        student(0).put("Token", "");
        startMain();
        // A plain sleep gives any background request time to reach the server, since there is no
        // state change to wait for when none is expected.
        TimeUnit.MILLISECONDS.sleep(300);
        assertEquals("", student(0).getString("Token"));
    }

    @Test
    public void homeSendsTheTokenAgainWhenItsSendingFailed() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        withoutServer(AppTest::startMain);
        // The default of true would pass only if the key were missing, so this shows the failed
        // send stored TokenSent as false.
        assertFalse(prefs().getBoolean("TokenSent", true));
        startMain();
        waitUntil(() -> prefs().getBoolean("TokenSent", false));
        assertEquals(token, student(0).optString("Token"));
    }

    @Test
    public void refreshedTokenIsSentOnlyWhenLoggedIn() throws Exception {
        httpsOnly();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The first refresh runs with no saved login: the token is stored locally but not sent,
        // and only the refresh after saveLogin reaches the server.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(token, prefs().getString("Token", ""));
        assertFalse(prefs().getBoolean("TokenSent", true));
        saveLogin();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        waitUntil(() -> prefs().getBoolean("TokenSent", false));
        assertEquals(token, student(0).optString("Token"));
    }

    @Test
    public void menuOpensHomeAndUpdateAndLogsOut() throws Exception {
        MainActivity main = startMain();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_checkUpdate));
        waitForRequests();
        assertTrue(screen(main) instanceof UpdateFragment);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_mainMenu));
        waitForRequests();
        assertTrue(screen(main) instanceof HomeFragment);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        // Logout removes the saved UserId and starts LoginActivity, which follow builds from the
        // started intent.
        assertFalse(prefs().contains("UserId"));
        assertTrue(follow(main) instanceof LoginActivity);
    }
}
