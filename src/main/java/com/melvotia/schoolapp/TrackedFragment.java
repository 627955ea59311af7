package com.melvotia.schoolapp;

import android.app.Fragment;
import android.content.Context;

/**
 * Base of the app's fragments: holds the application, whose tracker the fragments report to.
 */
public class TrackedFragment extends Fragment {

    AnalyticsApplication application;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        application = (AnalyticsApplication) context.getApplicationContext();
    }
}
