package com.melvotia.schoolapp;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base of the app's fragments: holds the application, whose tracker the fragments report to.
 */
public class TrackedFragment extends Fragment {

    AnalyticsApplication application;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        application = (AnalyticsApplication) activity.getApplication();
    }
}
