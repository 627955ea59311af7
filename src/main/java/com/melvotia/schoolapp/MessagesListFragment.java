/*
 * Shows the received messages page by page, optionally filtered by category. FetchMessages sends
 * one page request per call. processFinish(JSONObject) appends the rows to rowItems, which backs
 * the list adapter, and also fills the category spinner when the answer carries categories.
 * pageNumber is shared by the More button, the request URL and the response handling, which uses
 * it to decide whether to clear the rows and where to scroll. Tapping a row opens the message
 * detail, and the send button opens the compose screen with the current category.
 */
package com.melvotia.schoolapp;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesListFragment extends TrackedFragment implements AsyncResponse {

    MessagesListViewAdapter adapter;
    /**
     * pageNumber counts from 1, and each request asks for pageLength rows.
     */
    int pageNumber = 1;
    int pageLength = 5;

    Button moreMessageButton;

    /**
     * The adapter holds this same list, so rows are changed in place and the adapter is then
     * notified.
     */
    List<MessagesListRow> rowItems = new ArrayList<MessagesListRow>();

    Spinner categorySpinner;

    /**
     * Category ids parallel to the spinner titles, where index 0 is id 0 for the entry covering
     * all categories.
     */
    ArrayList<Integer> CategoryIdList;

    /**
     * -1 means no category was given, and only ids above 0 are sent as a filter.
     */
    int SelectedCategory = -1;
    String CategoryTitle = "";

    MainActivity activityCallback;

    public MessagesListFragment(){

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_messageslist, container, false);

        moreMessageButton = (Button) view.findViewById(R.id.moreMessageButton);
        Button sendMessageButton = (Button) view.findViewById(R.id.sendMessageButton);

        moreMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is raised before fetching, so after the first page the request carries
                // PN=2.
                pageNumber++;
                FetchMessages(true);
            }
        });

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the compose screen as a new message, not a reply, keeping the current
                // category.
                Bundle args = new Bundle();

                args.putInt("categoryId", SelectedCategory);
                args.putString("categoryTitle", CategoryTitle);
                args.putBoolean("isReply", false);

                MessageSendFragment msFragment = new MessageSendFragment();
                msFragment.setArguments(args);

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, msFragment).commit();

            }
        });

        return view;
    }

    /**
     * Reads the category arguments and requests the first page. The Context overload below reads
     * the arguments only, and only when the context is a MainActivity.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // set the instance of the activity for implementing callbacks
        activityCallback = (MainActivity)activity;

        Bundle bundle = getArguments();
        if (bundle != null) {
            SelectedCategory = bundle.getInt("categoryId", -1);
            CategoryTitle = bundle.getString("categoryTitle", "نامشخص");
        }

        FetchMessages(true);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof MainActivity) {
            // set the instance of the context for implementing callbacks
            activityCallback = (MainActivity)context;

            Bundle bundle = getArguments();
            if (bundle != null) {
                SelectedCategory = bundle.getInt("categoryId", -1);
                CategoryTitle = bundle.getString("categoryTitle", "نامشخص");
            }


        }
    }

    /**
     * Builds the page request from the stored school and user, the current page and the optional
     * category filter. The answer arrives in processFinish(JSONObject).
     */
    private void FetchMessages(Boolean append){

        Bundle bundle = getArguments();

        Activity activity = this.getActivity();
        SharedPreferences sharedpreferences = activity.getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);

        int studentId = sharedpreferences.getInt("UserId", -1);
        int schoolId = sharedpreferences.getInt("SchoolId", -1);

        String url = "https://backend.example/Messages.svc/ReceivedMessagesList?key=" + Constants.Key +
                "&ScId=" + schoolId + "&StId=" + studentId + "&PN=" + pageNumber + "&PL=" + pageLength;

        // A category id of 0 or -1 leaves the filter out, so the server is asked for every
        // category.
        if (SelectedCategory > 0)
            url += "&CI=" + SelectedCategory;

        if (!append)
            pageNumber = 1;

        // start JSON service job
        new JSONService(this.activityCallback, this).execute(url);
    }

    // Asynchronous JSONService job callback
    public void processFinish(JSONObject output){
        if (getView() == null) return; // the screen was left before the answer came

        try {
            if(output == null) {
                Toast.makeText(activityCallback, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();
            }
            else {


                // One answer may hold both categories and messages, and each key is handled on its
                // own.
                if (!output.isNull("GetCategoriesListResult")) {
                    JSONArray result = output.getJSONArray("GetCategoriesListResult");

                    CategoryIdList = new ArrayList<Integer>();
                    ArrayList<String> CategoryTitleList = new ArrayList<String>();
                    // Slot 0 is the entry for all categories, with id 0, so server categories
                    // start at index 1.
                    CategoryIdList.add(0,0);
                    CategoryTitleList.add(0, "همه موارد");

                    for (int i = 0; i < result.length(); i++) {

                        JSONObject jsonObjectRow = result.getJSONObject(i);

                        CategoryTitleList.add(jsonObjectRow.getString("Title"));
                        CategoryIdList.add(jsonObjectRow.getInt("Id"));

                    }

                    Spinner spinner = (Spinner) getView().findViewById(R.id.categoriesSpinner);
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activityCallback, R.layout.spinner_item, CategoryTitleList);

                    spinner.setAdapter(spinnerArrayAdapter);

                }

                if (!output.isNull("GetReceivedMessagesResult")) {
                    JSONArray result = output.getJSONArray("GetReceivedMessagesResult");

                    ListView messagesListView = (ListView) getView().findViewById(R.id.messagesListView);

                    // A tapped position indexes rowItems directly, because the adapter shows that
                    // same list in order.
                    messagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            MessagesListRow listRow = rowItems.get(position);
                            Integer itemId = listRow.Id;

                            Bundle args = new Bundle();

                            args.putInt("messageId", itemId);
                            args.putInt("categoryId", SelectedCategory);
                            args.putString("categoryTitle", CategoryTitle);
                            // The sender is passed on so that a reply from the detail screen can
                            // be addressed to them.
                            args.putInt("senderId", listRow.UserIdAsSender);

                            MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
                            messageDetailFragment.setArguments(args);

                            FragmentManager fragmentManager = getFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.content_frame, messageDetailFragment).commit();
                        }
                    });

                    // The adapter is built only once; later pages reuse it and its backing list.
                    if (adapter == null) {
                        // create the list adapter once, backed by rowItems
                        adapter = new MessagesListViewAdapter(activityCallback, R.layout.listitem_message, rowItems);
                        messagesListView.setAdapter(adapter);
                    }
                    // The first page replaces the existing rows, while later pages are appended
                    // after them.
                    if (pageNumber == 1) {
                        rowItems.clear();
                    }

                    for (int i = 0; i < result.length(); i++) {

                        JSONObject jsonObjectRow = result.getJSONObject(i);

                        MessagesListRow item = new MessagesListRow(jsonObjectRow.getInt("Id"), jsonObjectRow.getString("CategoryTitle"), jsonObjectRow.getString("DateTime"), "", jsonObjectRow.getString("SenderTitle"), jsonObjectRow.getInt("UserIdAsSender"), jsonObjectRow.getString("Title"));
                        rowItems.add(item);
                    }

                    // An empty first page clears the list and reports that there is nothing to
                    // show. An empty later page only reports that there are no more messages and
                    // keeps the rows already loaded.
                    if (result.length() == 0) {
                        if (pageNumber == 1) {
                            rowItems.clear();
                            Toast.makeText(activityCallback, "پیامی برای نمایش یافت نشد.", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(activityCallback, "پیام های بیشتری وجود ندارد.", Toast.LENGTH_SHORT).show();
                    }


                    adapter.notifyDataSetChanged();

                    // Scrolls to the first row of the newest page; for example, page 3 with 5 rows
                    // per page selects position 10.
                    messagesListView.setSelection((pageNumber - 1) * pageLength);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Asynchronous JSONService job callback
    public void processFinish(List<String> output){

    }
}
