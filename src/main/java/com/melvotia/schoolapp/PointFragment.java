/*
 * Lists the student's points in pages of pageLength rows from the PointsList service, using the
 * user and school ids stored in preferences. onAttach(Activity) starts the first fetch, and
 * processFinish parses GetPointsListResult into rowItems, which is shared with
 * PointsListViewAdapter. It clears the list on page 1, then notifies the adapter and scrolls to
 * the first new row. The more button raises pageNumber and fetches again, so pages build up in one
 * list. The rows have no click handling.
 */
package com.melvotia.schoolapp;

import android.app.Activity;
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

public class PointFragment extends   TrackedFragment implements AsyncResponse   {

    Button morePointButton;
    /**
     * pageNumber starts at 1 and goes into PN; pageLength goes into PL and into the scroll offset.
     */
    int pageNumber=1, pageLength=5;
    MainActivity activityCallback;
    PointsListViewAdapter adapter;
    List<PointsListRow> rowItems=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_point, container, false);
        morePointButton=(Button) view.findViewById(R.id.morePointButton);

        //set more point button click listener
        morePointButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pageNumber++;
                // The increment must come first so that the URL built in FetchPoints asks for the
                // next page.
                FetchPoints();

            }
        });

        return view;
    }


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws if the host is not a MainActivity; the Context overload checks the type
        // first and starts no fetch.
        activityCallback = (MainActivity) activity;

        //Fetch data from service
        FetchPoints();

    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.activityCallback = (MainActivity) context;
        }
    }




    /**
     * Fetch Points
     */
    private void FetchPoints()
    {
        getArguments();
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        int StId=sharedpreferences.getInt("UserId", -1);
        int ScId=sharedpreferences.getInt("SchoolId", -1);

        // For example, pageNumber 2 with pageLength 5 gives ...&PN=2&PL=5 at the end of the query.
        String url="https://service.school-portal.example/StudentPoint.svc/PointsList?key=" + Constants.Key
                + "&ScId=" + ScId + "&StId=" + StId + "&PN=" + pageNumber + "&PL=" + pageLength;
        JSONService jsonService = new JSONService(activityCallback,this);
        jsonService.execute(url);

    }


    @Override
    public void processFinish(JSONObject output ) {
        if (getView() == null) return; // the screen was left before the answer came
        try
        {
            if(output==null)
            {
                Toast.makeText(activityCallback, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();
            }
            else
            {

                // getJSONArray throws JSONException when the key is missing or null, so that case
                // ends in the catch below with no toast.
                JSONArray jsonArray= output.getJSONArray("GetPointsListResult");

                ListView pointsListView = (ListView) getView().findViewById(R.id.PointsListView);

                // The adapter is created once and kept, so the list view stays bound to the same
                // rowItems list across pages.
                if(adapter == null){
                    adapter =  new
                            PointsListViewAdapter(activityCallback,R.layout.listitem_point,
                            rowItems);

                    pointsListView.setAdapter(adapter);
                }


                // start with an empty list when loading the first page
                if(pageNumber == 1) {
                    rowItems.clear();
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // All five fields are required; Point and PointType are read as strings, so
                    // numeric values become text.
                    PointsListRow item = new PointsListRow(
                            obj.getInt("Id"),
                            obj.getString("QuizDate"),
                            obj.getString("LessonName"),
                            obj.getString("PointType"),
                            obj.getString("Point"));

                    rowItems.add(item);
                }

                // An empty page 1 shows a toast saying no points were found, and an empty later
                // page shows a toast saying no more points were found. pageNumber is not lowered.
                if(jsonArray.length()==0)
                {
                    if(pageNumber==1){
                        rowItems.clear();
                        Toast.makeText(activityCallback, "نمره ای برای نمایش یافت نشد.", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(activityCallback, "نمرات بیشتری یافت نشد", Toast.LENGTH_SHORT).show();
                    }
                }

                // After this refresh, the selection (pageNumber-1)*pageLength moves to the first
                // row of the newest page; for example, page 2 gives row 5.
                adapter.notifyDataSetChanged();
                // Navigating to the desired page
                pointsListView.setSelection((pageNumber-1)*pageLength);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

    }


    @Override
    public void processFinish(List<String> output) {

    }


}
