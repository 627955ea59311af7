/*
 * Shows the user's arrival, exit and late-arrival records one page at a time. The first page is
 * requested on attach. Each press of the more button increments pageNumber and requests the next
 * page with the same page length. processFinish adds the returned rows to rowItems (clearing them
 * first when on page 1), refreshes the shared adapter and scrolls to the first row of the newest
 * page. The request and the reply share pageNumber, so the reply is read against whatever page was
 * requested last.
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

public class TrafficFragment extends TrackedFragment implements AsyncResponse {

    Button moreTrafficButton;
    MainActivity activityCallback;

    /**
     * Page numbers start at 1 and are sent as PN. Page 1 is the value that tells processFinish to
     * clear old rows.
     */
    int pageNumber = 1; // for paging
    /**
     * Sent as PL, and also used to work out the scroll position after a page arrives.
     */
    int pageLength = 5; // for paging

    /**
     * The same list object is given to the adapter, so changes here show after
     * notifyDataSetChanged.
     */
    List<TrafficsListRow> rowItems = new ArrayList<TrafficsListRow>(); // for List
    TrafficsListViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_traffic, container, false);

        moreTrafficButton = (Button) v.findViewById(R.id.moreTrafficButton);
        // pageNumber is incremented before the request and never decremented, so after an empty or
        // failed page the next press asks for the page after it.
        moreTrafficButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // paging
                pageNumber++;
                FetchTraffics();
            }
        });

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activityCallback = (MainActivity) activity; // Hold a reference to the parent Activity so we can report back the task result

        // The first page is requested here, before the view exists.
        FetchTraffics();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only records the host when it is a MainActivity. No fetch starts from this path.
        if (context instanceof MainActivity) {

            this.activityCallback = (MainActivity) context; // Hold a reference to the parent Activity so we can report back the task result

        }
    }

    private void FetchTraffics() {

        Bundle bundle = this.getArguments();

        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);

        // Default to -1 when nothing is stored, and are sent as-is.
        int StudentId = sharedpreferences.getInt("UserId", -1);
        int SchoolId = sharedpreferences.getInt("SchoolId", -1);

        String url = "https://api.portal.example/Commuter.svc/GetList";
        // For example, SchoolId 7, StudentId 42 and page 2 give "&ScId=7&StId=42&PN=2&PL=5" after
        // the key.
        url += "?key=" + Constants.Key + "&ScId=" + SchoolId + "&StId=" + StudentId + "&PN=" + pageNumber + "&PL=" + pageLength;

        // call web service
        new JSONService(activityCallback, this).execute(url);
    }

    @Override
    public void processFinish(JSONObject output) {
        if (getView() == null) return; // the screen was left before the answer came

        try {

            if (output == null) {
                Toast.makeText(activityCallback, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();

            } else {

                // There is no isNull check here. A missing or non-array GetListResult throws
                // JSONException and lands in the catch, which leaves the list unchanged.
                JSONArray rows = output.getJSONArray("GetListResult");

                ListView trafficsListView = (ListView) getView().findViewById(R.id.TrafficsListView);

                // Created and attached once. Later pages reuse it.
                if (adapter == null) {
                    adapter = new TrafficsListViewAdapter(activityCallback, R.layout.listitem_traffic, rowItems);

                    // updating listview
                    trafficsListView.setAdapter(adapter);
                }

                // Clearing on page 1 means a repeated page-1 reply replaces the rows instead of
                // adding a second copy.
                if (pageNumber == 1) rowItems.clear(); // for pages

                for (int i = 0; i < rows.length(); i++) {

                    JSONObject jsonObjectRow = rows.getJSONObject(i);

                    // getString turns a JSON null into the text "null", which the adapter tests
                    // for when choosing which rows to show.
                    TrafficsListRow item = new TrafficsListRow(
                            jsonObjectRow.getString("Date"),
                            jsonObjectRow.getString("ArrivalTime"),
                            jsonObjectRow.getString("ExitTime"),
                            jsonObjectRow.getString("DelayedArrivalTime")
                    );

                    rowItems.add(item);
                }

                // An empty page 1 shows a "nothing found" style toast. An empty later page shows a
                // different toast and keeps the rows already loaded.
                if (rows.length() == 0) {
                    if (pageNumber == 1) {
                        rowItems.clear();
                        Toast.makeText(activityCallback, "موردی برای نمایش یافت نشد.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activityCallback, "مورد بیشتری یافت نشد", Toast.LENGTH_SHORT).show();
                    }
                }

                adapter.notifyDataSetChanged();
                // Scrolls to the first row of the newest page. For example, page 3 with length 5
                // selects position 10, and page 1 selects 0.
                trafficsListView.setSelection(((pageNumber - 1) * pageLength));
            }
        } catch (JSONException e) {
            // Only logged. Rows added before the failing one remain, but the adapter is not
            // notified.
            e.printStackTrace();
        }
    }

    @Override
    public void processFinish(List<String> output) {
    }
}
