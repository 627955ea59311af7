/*
 * Shows the stored user's assignments page by page, appending each further page to one list. The
 * school and user ids come from shared preferences, and the page number and length go into the
 * query. JSONService hands the JSON reply to processFinish, which fills rowItems and refreshes the
 * adapter. Fetching starts when the fragment is attached to an Activity, before its view is built,
 * and runs again each time the more button raises pageNumber.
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

public class AssignmentFragment  extends TrackedFragment implements AsyncResponse {
    MainActivity activityCallback;
    AssignmentsListViewAdapter adapter;
    Button moreAssButton;
    /*
            هر زمانی که کاربر میخواهد تکلیف های بیشتری را دریافت کند دستور OnClick این دکمه
             صدا زده میشود و در این جا باعث افزایش مقدار PageNumber میشود.
              شماره صفحه جاری باید در این جا نگه داشته شود تا در دفعات بعد برای درخواست
               از سرور استفاده شود.
             */
    int pageNumber=1;
    /*
            PageLength طول صفحه هر فهرست را مشخص میکند.
             */
    int pageLength;
    /**
     * Backs the adapter; the same list object is kept for the fragment's life, so appended pages
     * show through one adapter.
     */
    List<AssignmentsListRow> rowItems;
    public AssignmentFragment(){
        pageLength = 5;
        rowItems = new ArrayList<AssignmentsListRow>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_assignment, container, false);
        moreAssButton = (Button)v.findViewById(R.id.moreAssButton);
        moreAssButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is raised before fetching, so the request asks for the next slice;
                // starting from 1, the third press asks for page 4.
                pageNumber++;
                FetchAssignments();
            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activityCallback = (MainActivity)activity;
        FetchAssignments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity){
            this.activityCallback = (MainActivity)context;
        }
    }

    private void FetchAssignments(){
        this.getArguments();
        SharedPreferences settings = getActivity().getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing id reads as -1 and is sent in the query as it is.
        int sId = settings.getInt("UserId",-1);
        int scId = settings.getInt("SchoolId",-1);
        new JSONService(activityCallback,this)
                .execute("https://service.portal.example/StudentAssignment.svc/AssignmentsList?ScId="+scId+"&StId="+sId+"&PN="+pageNumber+"&PL="+pageLength);
    }

    @Override
    public void processFinish(JSONObject output) {
        if (getView() == null) return; // the screen was left before the answer came

        try {
            if(output == null)
            {
                Toast.makeText(activityCallback, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();
            }
            else
            {
                JSONArray jsonPr=output.getJSONArray("GetListResult");
                ListView assignmentsList = (ListView)getView().findViewById(R.id.assignmentsListView);
                // The adapter is made on the first reply, because the list view exists only once
                // the view is built; later pages reuse it.
                if(adapter == null) {
                    adapter = new AssignmentsListViewAdapter(activityCallback, R.layout.listitem_assignment, rowItems);
                    assignmentsList.setAdapter(adapter);
                }
                // A page-1 reply replaces the list, so fetching page 1 again does not duplicate
                // rows; later pages append.
                if(pageNumber == 1)
                    rowItems.clear();
                for (int i = 0; i < jsonPr.length(); i++) {
                    JSONObject jsonObjectRow = jsonPr.getJSONObject(i);
                    // The server's Date field is stored as the row's DateTime.
                    AssignmentsListRow item = new AssignmentsListRow(jsonObjectRow.getInt("Id"),jsonObjectRow.getString("InsertDateTime"),jsonObjectRow.getString("Date"),jsonObjectRow.getString("Description"));
                    rowItems.add(item);
                }
                // An empty page 1 leaves an empty list and says nothing was found; an empty later
                // page only says there are no more, keeps the shown rows, and leaves pageNumber
                // raised.
                if(jsonPr.length()==0){
                    if(pageNumber == 1) {
                        rowItems.clear();
                        Toast.makeText(activityCallback, "تکلیفی برای نمایش یافت نشد.", Toast.LENGTH_SHORT).show();
                    }
                    else
                        Toast.makeText(activityCallback, "تکلیف بیشتری یافت نشد.", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
                // Scrolls to the first row of the newest page; for example, page 3 with length 5
                // selects position 10.
                assignmentsList.setSelection((pageNumber -1)*pageLength);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * String-list replies are not used by this screen.
     */
    @Override
    public void processFinish(List<String> output) {

    }
}
