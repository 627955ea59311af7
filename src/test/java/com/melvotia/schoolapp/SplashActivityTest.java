/*
 * Checks the screen the launcher opens and the navigation that starts from it. launch resolves the
 * manifest's launcher activity through the package manager instead of naming SplashActivity, so a
 * change of launcher entry shows up here. Screens are followed with click and follow from AppTest.
 * Analytics hits are read back from the log the Tracker stub writes under the "GAv4" tag.
 */
package com.melvotia.schoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SplashActivityTest extends AppTest {

    /** Opens the manifest's launcher activity, as the phone's launcher does, and prints its screen. */
    static Activity launch() throws Exception {
        // setPackage keeps resolution to this app's own activities.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        ResolveInfo launcher = context().getPackageManager().resolveActivity(intent, 0);
        // The resolved class is set on the intent, so the activity receives the same intent a
        // launcher would send.
        intent.setClassName(context(), launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        // The title and the visible texts go to standard output only as a record in the test log;
        // no assertion reads them.
        System.out.println("[" + title(activity) + "]");
        print(activity.getWindow().getDecorView());
        return activity;
    }

    static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so only texts a user would see
        // are printed, walking depth-first in child order.
        if (view instanceof TextView && view.isShown())
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }

    @Test
    public void launcherShowsTitleButtonsAndPingsTheServer() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        assertEquals(splash.getString(R.string.app_name), title(splash));
        // The decor view's direction covers the whole window, not only one layout.
        assertEquals(View.LAYOUT_DIRECTION_RTL, splash.getWindow().getDecorView().getLayoutDirection());
        // The ping leaves asynchronously, so the test polls the counter that the stub server's
        // /home/ping handler raises instead of checking once.
        waitUntil(() -> server.data().optInt("pings") > 0);
    }

    @Test
    public void aboutShowsVersionAndReturns() throws Exception {
        Activity splash = launch();
        click(splash, R.id.GoToAbout_Button);
        Activity about = follow(splash);
        // The version text is fixed here and has to be updated together with the app's version
        // name.
        assertEquals("نگارش 1.1", text(about, R.id.version_textView));
        click(about, R.id.GoToSplash_Button);
        assertTrue(follow(about) instanceof SplashActivity);
    }

    @Test
    public void contactReturns() throws Exception {
        Activity splash = launch();
        click(splash, R.id.GoToContact_Button);
        Activity contact = follow(splash);
        assertTrue(contact instanceof ContactActivity);
        click(contact, R.id.GoToSplash_Button);
        assertTrue(follow(contact) instanceof SplashActivity);
    }

    @Test
    public void loginButtonAsksForLoginWhenNoneIsSaved() throws Exception {
        Activity splash = launch();
        click(splash, R.id.GoToLogin_Button);
        assertTrue(follow(splash) instanceof LoginActivity);
    }

    @Test
    public void savedLoginOpensHomeAndIsTracked() throws Exception {
        saveLogin();
        Activity splash = launch();
        click(splash, R.id.GoToLogin_Button);
        Activity main = follow(splash);
        assertEquals("علی رضایی", text(main, R.id.studentTitle_txtView));
        assertEquals("دبیرستان نمونه فردوسی", text(main, R.id.schoolTitle_txtView));
        // With a saved login the button skips the login form. The Tracker stub logs the map in
        // insertion order, so the expected text lists category, action, label and value in the
        // order they were set.
        assertEquals("hit: {category=Old login, action=دبیرستان نمونه فردوسی, label=علی رضایی, value=101}",
                ShadowLog.getLogsForTag("GAv4").get(0).msg);
    }
}
