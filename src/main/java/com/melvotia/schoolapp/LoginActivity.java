/*
 * Login screen that sends the entered username and password through JSONService and reacts to the
 * result in processFinish. A valid login stores the user and school ids, titles and "UserMeliCode"
 * in the user preferences, which the home screen reads later. It then records an analytics event
 * and opens MainActivity. A rejected login shows the server's message and records a failure event.
 */
package com.melvotia.schoolapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements AsyncResponse {

//    ATTRIBUTES
    LoginActivity mCurrentActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mCurrentActivity = this;
        // Forces right-to-left layout for the whole window regardless of the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        new Common().ActionBarSettings(getActionBar(), getString(R.string.app_name));
        final Button loginButton = (Button) findViewById(R.id.login_button);
        final EditText username_editText = (EditText) findViewById(R.id.username_editText);
        final EditText password_editText = (EditText) findViewById(R.id.password_editText);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.encode escapes each value, so a slash or space in the username or password
                // cannot split or break its path segment.
                new JSONService(mCurrentActivity).execute("https://service.school.example/User.svc/StudentLogin/" + Constants.Key + "/"
                                                          + Uri.encode(username_editText.getText().toString()) + "/"
                                                          + Uri.encode(password_editText.getText().toString()));
            }
        });
    }

//    getJSONSObject
    public @Override void processFinish(JSONObject output) {
        try {
            // A null output means the request or the JSON parsing failed in JSONService.
            if (output == null) {
                Toast.makeText(LoginActivity.this, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();
            } else {
                // Any missing key here, or in the reads below, throws JSONException. It is caught
                // at the end, so nothing is shown and no screen opens.
                JSONObject result = output.getJSONObject("StudentLoginResult");
                boolean loginIsValid = result.getBoolean("LoginIsValid");
                if (loginIsValid) {
                    SharedPreferences sharedpreferences = getSharedPreferences(Constants.USER_PREFERENCES_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putInt("UserId", result.getInt("UserId"));
                    editor.putBoolean("IsStudent", true);
                    editor.putInt("SchoolId", result.getInt("SchoolId"));
                    editor.putString("UserTitle", result.getString("UserTitle"));
                    editor.putString("SchoolTitle", result.getString("SchoolTitle"));
                    editor.putString("UserMeliCode", result.getString("UserMeliCode"));
                    // commit writes synchronously, so the stored values are in place before
                    // MainActivity starts and its home screen reads them.
                    editor.commit();
                    Tracking("Successful login", result.getString("SchoolTitle"), result.getString("UserTitle"), result.getInt("UserId"));

                    Intent myIntent = new Intent(LoginActivity.this, MainActivity.class);
                    // finish() is not called, so this screen stays on the back stack under
                    // MainActivity.
                    LoginActivity.this.startActivity(myIntent);
                } else {
                    Toast.makeText(LoginActivity.this, result.getString("Message"), Toast.LENGTH_SHORT).show();
                    // A failed login has no user data, so placeholder values "-" and -1 fill the
                    // tracking fields.
                    Tracking("Failed login", "-", "-", -1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

//    getJSONSArray
    public @Override void processFinish(List<String> output) { }

//    Tracking
    private void Tracking(String column1, String column2, String column3, int userId)
    {
        // The cast requires the app's application class to be AnalyticsApplication; otherwise a
        // ClassCastException is thrown.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        new Common().SendInfoForTracking(mTracker, column1, column2, column3, userId);
    }
}
