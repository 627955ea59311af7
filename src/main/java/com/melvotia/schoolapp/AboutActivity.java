/*
 * Shows the about screen in right-to-left layout, with a version label built from
 * Constants.VersionTitle and the shared action-bar settings under the app name, and opens
 * SplashActivity when its button is pressed.
 */
package com.melvotia.schoolapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends Activity{

    /**
     * Holds this activity so the click listener can pass it to the Intent, since inside the
     * anonymous listener this refers to the listener.
     */
    Activity mCurrentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mCurrentActivity=this;
        // Right-to-left layout
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        TextView tv = (TextView)findViewById(R.id.version_textView);
        tv.setText("نگارش "+Constants.VersionTitle);

        Common common = new Common();
        common.ActionBarSettings(getActionBar(),getString(R.string.app_name));

        Button buttonSplash = (Button) findViewById(R.id.GoToSplash_Button);
        buttonSplash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(mCurrentActivity, SplashActivity.class);
                startActivity(myIntent);
            }
        });
    }
}
