/*
 * Entry screen with buttons that lead to the About, Contact and login screens. In onCreate it
 * forces a right-to-left layout, sets the action bar title and wires the buttons. It then fires a
 * background HTTP request to a ping URL and ignores the result. The login button goes straight to
 * MainActivity when a user id is stored, and records an analytics event when it does. Otherwise it
 * opens LoginActivity.
 */
package com.melvotia.schoolapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SplashActivity extends Activity {

    /**
     * Holds this activity so the anonymous click listeners can use it as the Intent context,
     * because inside them "this" is the listener.
     */
    Activity mCurrentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mCurrentActivity = this;

        // Force right-to-left layout
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        Common aCommon = new Common();
        aCommon.ActionBarSettings(getActionBar(), getString(R.string.app_name));

        // Buttons are wired before the ping starts. The ping runs on an AsyncTask, so it does not
        // hold up the screen.
        SetButtonsEvents();

        // Plain http is used, and nothing is done with the outcome.
        new CallUrl().execute("http://scheduler.vendor.example/home/ping");
    }

    private void SetButtonsEvents() {

        // findViewById returns null if activity_splash lacks one of these ids, and
        // setOnClickListener would then throw.
        Button buttonAbout = (Button) findViewById(R.id.GoToAbout_Button);
        Button buttonContact = (Button) findViewById(R.id.GoToContact_Button);
        Button buttonLogin = (Button) findViewById(R.id.GoToLogin_Button);

        buttonAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(mCurrentActivity, AboutActivity.class);
                startActivity(myIntent);
            }
        });

        buttonContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(mCurrentActivity, ContactActivity.class);
                startActivity(myIntent);
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // login shared preferences for system users
                SharedPreferences sharedpreferences = getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);

                // A user counts as logged in when a UserId other than -1 is stored. For example, a
                // stored 42 leads to MainActivity, while a missing key gives -1 and leads to
                // LoginActivity.
                boolean isLogin = sharedpreferences.getInt("UserId", -1) != -1 ? true : false;

                if (isLogin) {

                    // Main Activity
                    Intent myIntent = new Intent(mCurrentActivity, MainActivity.class);
                    // The splash is not finished, so Back returns to it.
                    startActivity(myIntent);

                    // Tracking --> old direct login
                    Tracking(sharedpreferences,"Old login");

                } else {

                    // The login screen is responsible for storing UserId, which sends later
                    // presses down the branch above.
                    Intent myIntent = new Intent(mCurrentActivity, LoginActivity.class);
                    startActivity(myIntent);
                }
            }
        });
    }

    /**
     * Reads the stored titles and id, defaulting to "--" and -1, and passes them to
     * Common.SendInfoForTracking in the order category, school title, user title, user id.
     */
    private void Tracking(SharedPreferences sharedpreferences, String category) {

        // The cast requires the app's Application class to be AnalyticsApplication, otherwise it
        // throws ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) this.getApplication();
        Tracker mTracker = application.getDefaultTracker();

        String UserTitle = sharedpreferences.getString("UserTitle", "--");
        int UserId = sharedpreferences.getInt("UserId", -1);
        String SchoolTitle = sharedpreferences.getString("SchoolTitle", "--");

        Common common = new Common();
        common.SendInfoForTracking(mTracker, category, SchoolTitle, UserTitle, UserId);
    }

    /**
     * Fire-and-forget GET. It takes a URL, opens a connection and returns nothing to the UI.
     */
    class CallUrl extends AsyncTask<String, Void, Void> {

        private Exception exception;

        @Override
        protected Void doInBackground(String... strings) {

            HttpURLConnection urlConnection = null;

            try {
                // Only the first URL passed to execute is used.
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Calling getInputStream is what sends the request and waits for the response. The
                // body is never read.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            } catch (MalformedURLException e) {
                // Both failure kinds are only logged, and the task still returns normally.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // urlConnection stays null when the URL constructor or openConnection threw, so
                // the null check avoids a second exception.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        protected void onPostExecute() {

        }
    }
}
