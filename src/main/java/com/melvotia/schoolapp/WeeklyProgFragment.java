/*
 * Fetches the stored user's weekly timetable from a web service and shows it as one list entry per
 * day. Attaching the fragment reads the school and user ids from shared preferences and starts a
 * JSONService request, with this fragment as its AsyncResponse receiver. processFinish then groups
 * the returned period rows by DaySort into DayInfo objects and turns each into a
 * WeeklyProgListRow. It hands these to a WeeklyProgListViewAdapter on the layout's ListView. The
 * return button swaps the content frame back to a HomeFragment.
 */
package com.melvotia.schoolapp;

import android.app.Activity;
import android.app.Fragment;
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
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class WeeklyProgFragment  extends TrackedFragment implements AsyncResponse {
    MainActivity activityCallback;

    /**
     * Shared with the adapter, which keeps this same list, so rows added here appear after
     * notifyDataSetChanged.
     */
    List<WeeklyProgListRow> rowItems = new ArrayList<WeeklyProgListRow>();
    WeeklyProgListViewAdapter adapter;

    public WeeklyProgFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_weekly_prog, container, false);
        Button returnButton = (Button)view.findViewById(R.id.return_Button);

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common c = new Common();
                c.ActionBarSettings(getActivity().getActionBar(), getString(R.string.app_name));

                // Replaces this screen in content_frame with a new HomeFragment with empty
                // arguments; the transaction is not added to the back stack.
                Fragment homeFragment = new HomeFragment();
                Bundle homeBundle = new Bundle();
                homeFragment.setArguments(homeBundle);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, homeFragment).commit();
            }
        });
        return view;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires a MainActivity host; any other activity makes this cast throw
        // ClassCastException.
        activityCallback = (MainActivity)activity;

        // The request starts at attach time, before onCreateView has built the list, so the result
        // handler looks the ListView up through getView() itself.
        FetchProg();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activityCallback = (MainActivity)context;

        }
    }

    private void FetchProg() {
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing id defaults to -1, which is then sent in the query as is.
        int userId = sharedpreferences.getInt("UserId", -1);
        int schoolId = sharedpreferences.getInt("SchoolId", -1);

        // StId carries the user id and ScId the school id.
        String url = "https://api.timetable.example/WeeklySchedule.svc/GetList?" +
                "key=" + Constants.Key +
                "&ScId=" + schoolId +
                "&StId=" + userId ;

        JSONService jsonService = new JSONService(activityCallback, this);
        jsonService.execute(url);
    }

    @Override
    public void processFinish(JSONObject output) {
        if (getView() == null) return; // the screen was left before the answer came
        try {
            if(output ==null){
                Toast.makeText(activityCallback, "\u067e\u0627\u0633\u062e\u06cc \u0627\u0632 \u0633\u0631\u0648\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f", Toast.LENGTH_SHORT).show();
            }else if(!output.isNull("GetListResult")){
                JSONArray result=output.getJSONArray("GetListResult");

                ListView progListView = (ListView)getView().findViewById(R.id.ProgListView);

                // LinkedHashMap keeps days in the order their first row arrives, not sorted by
                // DaySort; e.g. rows with DaySort 2, 1, 2 give day 2 first with two periods, then
                // day 1 with one.
                LinkedHashMap<Integer, DayInfo> dayInfoList = new LinkedHashMap<Integer, DayInfo>();

                for (int i = 0; i < result.length(); i++) {
                    JSONObject jsonObjectRow = result.getJSONObject(i);

                    int daySort = jsonObjectRow.getInt("DaySort");

                    DayInfo dayInfo;
                    Boolean dayExist = false;

                    if (dayInfoList.containsKey(daySort)){
                        dayInfo = dayInfoList.get(daySort);
                        dayExist = true;
                    }else{
                        dayInfo = new DayInfo();

                        dayInfo.DaySort = daySort;
                        // The day title comes from the first row of that day; DayName on later
                        // rows of the same day is not read.
                        dayInfo.DayTitle = jsonObjectRow.getString("DayName");
                    }

                    // The three lists grow together, so index i in each names the same period,
                    // which the adapter relies on.
                    dayInfo.LessonsList.add(jsonObjectRow.getString("LessonName"));
                    dayInfo.TeachersList.add(jsonObjectRow.getString("TeacherName"));
                    dayInfo.TimesList.add(jsonObjectRow.getString("TimeName"));

                    if (dayExist == false){
                        dayInfoList.put(daySort, dayInfo);
                    }
                }

                // Rows are added only after the whole array is parsed, so a JSONException in any
                // row leaves rowItems unchanged.
                List<DayInfo> list = new ArrayList<DayInfo>(dayInfoList.values());
                for (DayInfo di : list) {
                    WeeklyProgListRow item = new WeeklyProgListRow(di.DayTitle, di.TimesList, di.LessonsList, di.TeachersList);
                    rowItems.add(item);
                }

                if (adapter == null) {
                    adapter = new WeeklyProgListViewAdapter(activityCallback, R.layout.listitem_weeklyprog, rowItems);

                    progListView.setAdapter(adapter);
                }

                // An empty array still creates the adapter before this toast is shown.
                if (result.length() == 0)
                    Toast.makeText(activityCallback, "\u062f\u0627\u062f\u0647 \u0627\u06cc \u0628\u0631\u0627\u06cc \u0646\u0645\u0627\u06cc\u0634 \u06cc\u0627\u0641\u062a \u0646\u0634\u062f.", Toast.LENGTH_SHORT).show();

                adapter.notifyDataSetChanged();

            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processFinish(List<String> output) {

    }

    class DayInfo {
        int DaySort;
        String DayTitle;
        List<String> TeachersList = new ArrayList<String>();
        List<String> LessonsList = new ArrayList<String>();
        List<String> TimesList = new ArrayList<String>();
    }
}
