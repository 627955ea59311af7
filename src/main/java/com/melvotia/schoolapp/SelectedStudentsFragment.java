/*
 * Shows the logged-in user's list of selected students, loaded from a web service. When the
 * fragment attaches to its MainActivity it reads the user and school ids from shared preferences
 * and starts a JSONService request, passing itself as the listener. The reply comes back through
 * processFinish(JSONObject), which turns each row of GetListResult into a SelectedStudentListRow
 * in rowItems and refreshes the adapter that shows that same list. The return button leaves for
 * HomeFragment.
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
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectedStudentsFragment extends TrackedFragment implements AsyncResponse {

    /**
     * Set in onAttach and used as the Context for the request, the toasts and the adapter, so it
     * must be set before FetchList runs.
     */
    MainActivity activityCallback;
    /**
     * The adapter is built over this same list object, so adding rows here and then calling
     * notifyDataSetChanged is enough to update the screen.
     */
    List<SelectedStudentListRow> rowItems = new ArrayList<SelectedStudentListRow>(); // for List
    /**
     * Built on the first reply that has a GetListResult, then reused for later replies.
     */
    SelectedStudentListViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_selected_students, container, false);

        Button returnButton = (Button) v.findViewById(R.id.return_Button);
        // Resets the action bar title to the app name and replaces whatever is in content_frame
        // with a new HomeFragment that has an empty argument bundle.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Common aCommon = new Common();
                aCommon.ActionBarSettings(getActivity().getActionBar(), getString(R.string.app_name));

                Fragment mFragment = new HomeFragment();

                // Insert the fragment by replacing any existing fragment
                Bundle args = new Bundle();
                mFragment.setArguments(args);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, mFragment).commit();
            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity is not a MainActivity.
        this.activityCallback = (MainActivity) activity;

        // The request starts here, before onCreateView has inflated the list, and the reply is
        // later read through getView().
        FetchList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only sets the callback when the host is a MainActivity, and it does not start a fetch.
        if (context instanceof MainActivity) {

            this.activityCallback = (MainActivity) context;

        }
    }

    private void FetchList() {

        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Both ids default to -1 when no user is stored, and -1 is then sent to the server
        // unchanged.
        int StudentId = sharedpreferences.getInt("UserId", -1);
        int SchoolId = sharedpreferences.getInt("SchoolId", -1);

        String URL = "https://api.portal.example/SelectedStudents.svc/List";
        // For example, SchoolId 7 and StudentId 42 add "&ScId=7&StId=42" after the key.
        URL += "?key=" + Constants.Key + "&ScId=" + SchoolId + "&StId=" + StudentId;

        new JSONService(activityCallback, this).execute(URL);
    }

    @Override
    public void processFinish(JSONObject output) {
        if (getView() == null) return; // the screen was left before the answer came

        try {

            // A null reply only shows a toast. A reply whose GetListResult is missing or JSON null
            // falls through both branches and changes nothing.
            if (output == null) {
                Toast.makeText(this.activityCallback, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();

            } else if (!output.isNull("GetListResult")) {

                JSONArray rows = output.getJSONArray("GetListResult");

                ListView selectedStudentsListView = (ListView) getView().findViewById(R.id.SSListView);

                // The adapter is attached only once, so later replies reuse it instead of
                // resetting the ListView.
                if (adapter == null) {
                    adapter = new
                            SelectedStudentListViewAdapter(this.activityCallback, R.layout.listitem_selectedstudent, rowItems);

                    // updating listview
                    selectedStudentsListView.setAdapter(adapter);
                }

                // Each row must have Title, StudentName and ImagePath. If one is missing,
                // getString throws and the catch below is reached, so rows added before that point
                // stay in rowItems but the adapter is not notified.
                for (int i = 0; i < rows.length(); i++) {

                    JSONObject jsonObjectRow = rows.getJSONObject(i);

                    SelectedStudentListRow item = new SelectedStudentListRow(
                            jsonObjectRow.getString("Title"),
                            jsonObjectRow.getString("StudentName"),
                            jsonObjectRow.getString("ImagePath")
                    );

                    // Rows are appended to what is already in the list, and nothing in this class
                    // clears it.
                    rowItems.add(item);
                }

                // An empty array keeps the list as it is and shows a toast.
                if (rows.length() == 0) {
                    Toast.makeText(activityCallback, "داده ای برای نمایش یافت نشد.",
                            Toast.LENGTH_SHORT).show();
                }

                // Called once after the loop, so the list redraws a single time for the whole
                // batch.
                adapter.notifyDataSetChanged();

            }
        } catch (JSONException e) {
            // Parse errors are only logged. The user gets no toast.
            e.printStackTrace();
        }
    }

    @Override
    public void processFinish(List<String> output) {
    }
}
