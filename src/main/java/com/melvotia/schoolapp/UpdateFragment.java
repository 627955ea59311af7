/*
 * Checks the server for a newer app version and offers it for download. onCreateView reads the
 * stored updateExist flag. If the flag is set it shows View1 (the download view) at once;
 * otherwise checkUpdate sends the app's version code and processFinish either stores the update
 * path and shows View1, or shows View2. The download button clears the stored flag and path, sends
 * a tracking event and starts UpdateApp with the path. The return button goes to HomeFragment.
 */
package com.melvotia.schoolapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFragment extends TrackedFragment implements AsyncResponse {

    Context mContext;
    /**
     * Used as the context for JSONService, UpdateApp and the toasts.
     */
    MainActivity mCurrentActivity;
    LinearLayout view1Layout;
    LinearLayout view2Layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_update, container, false);

        // Declared final so the download click listener can capture it.
        final SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        view1Layout = (LinearLayout) v.findViewById(R.id.View1);
        view2Layout = (LinearLayout) v.findViewById(R.id.View2);

        Button downloadButton = (Button) v.findViewById(R.id.download_button);
        Button returnButton = (Button) v.findViewById(R.id.return_button);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty path means there is nothing to download, so the press does nothing.
                String updatePath = sharedpreferences.getString("updatePath", "");

                if (updatePath.length() != 0) {

                    SharedPreferences.Editor preferencesEditor = sharedpreferences.edit();
                    // The flag and path are cleared before the download starts, so coming back to
                    // this screen checks the server again instead of showing the download view.
                    preferencesEditor.putBoolean("updateExist", false);
                    preferencesEditor.putString("updatePath", "");
                    // commit writes to storage synchronously before tracking and the download
                    // begin.
                    preferencesEditor.commit();

                    // Tracking
                    Tracking("Update", sharedpreferences.getString("SchoolTitle", ""), sharedpreferences.getString("UserTitle", ""), sharedpreferences.getInt("UserId", -1));

                    // download update
                    new UpdateApp(mCurrentActivity).execute(updatePath);
                }

            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GoToHomeFragment();

            }
        });

        // Defaults to false, so with nothing stored the server is asked.
        boolean updateExist = sharedpreferences.getBoolean("updateExist", false);

        // A stored flag shows the download view without any network call.
        if (updateExist) {
            view1Layout.setVisibility(View.VISIBLE);
            view2Layout.setVisibility(View.GONE);

        } else {
            // Runs after the layouts are assigned, so processFinish can toggle them.
            checkUpdate();
        }

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.mContext = activity;
        // Throws ClassCastException if the host is not a MainActivity.
        mCurrentActivity = (MainActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mContext = context;
        mCurrentActivity = (MainActivity) getActivity();
    }

    private void checkUpdate() {

        // For example, VersionCode 12 adds "&VC=12" after the key.
        String url = "https://api.portal.example/VersionUpdate.svc/CheckUpdate?key=" + Constants.Key
                + "&VC=" + Constants.VersionCode.toString();

        new JSONService(mCurrentActivity, this).execute(url);
    }

    @Override
    public void processFinish(JSONObject output) {
        if (getView() == null) return; // the screen was left before the answer came

        try {

            // On a null reply, or when CheckUpdateResult is missing or null, neither layout is
            // changed.
            if (output == null) {
                Toast.makeText(mCurrentActivity, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();

            } else if (!output.isNull("CheckUpdateResult")) {

                JSONObject updateItem = output.getJSONObject("CheckUpdateResult");

                // A missing UpdateIsAvailable throws and is caught below, leaving the views as
                // they are.
                boolean UpdateIsAvailable = updateItem.getBoolean("UpdateIsAvailable");

                if (UpdateIsAvailable) {

                    SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);

                    // Shared preferences
                    SharedPreferences.Editor preferencesEditor = sharedpreferences.edit();
                    preferencesEditor.putBoolean("updateExist", true);
                    // If CurrentVersionFilePath is missing, getString throws before commit, so the
                    // updateExist flag set on the line above is never saved.
                    preferencesEditor.putString("updatePath", updateItem.getString("CurrentVersionFilePath"));
                    preferencesEditor.commit();

                    // The download view is shown right away for the path just saved.
                    view1Layout.setVisibility(View.VISIBLE);
                    view2Layout.setVisibility(View.GONE);

                } else {
                    // No update: only View2 is shown.
                    view2Layout.setVisibility(View.VISIBLE);
                    view1Layout.setVisibility(View.GONE);
                }

            }
        } catch (JSONException e) {
            // Only logged. The user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    public void processFinish(List<String> output) {
    }

    /**
     * Resets the action bar title and replaces content_frame with a new HomeFragment that has an
     * empty argument bundle.
     */
    private void GoToHomeFragment() {

        Common aCommon = new Common();
        aCommon.ActionBarSettings(getActivity().getActionBar(), getString(R.string.app_name));

        Fragment mFragment = new HomeFragment();

        // Insert the fragment by replacing any existing fragment
        Bundle args = new Bundle();
        mFragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, mFragment).commit();
    }

    /**
     * Sends nothing when application is null. Otherwise it passes the category, action, label and
     * user id to Common.SendInfoForTracking in that order.
     */
    private void Tracking(String cat, String act, String lbl, int uId) {

        if (application != null) {

            Tracker mTracker = application.getDefaultTracker();

            Common common = new Common();
            common.SendInfoForTracking(mTracker, cat, act, lbl, uId);
        }
    }
}
