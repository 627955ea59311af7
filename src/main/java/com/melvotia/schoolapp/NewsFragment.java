/*
 * Lists news in pages of pageLength rows. On attach it requests page pageNumber of NewsList with
 * the user and school ids from preferences. processFinish parses GetNewsListResult into rowItems,
 * which the adapter shares; it clears the list first on page 1, then notifies the adapter and
 * scrolls to the first row of the newest page. The more button raises pageNumber and fetches
 * again, so pages pile up in one list. Tapping a row opens NewsDetailFragment with that row's Id
 * under "newsId", the key that fragment reads.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends  TrackedFragment implements AsyncResponse  {

    Button moreNewsButton;
    /**
     * pageNumber starts at 1 and is sent as PN; pageLength is sent as PL and is also used to
     * compute the scroll position.
     */
    int pageNumber=1, pageLength=5;

    MainActivity activityCallback;
    NewsListViewAdapter adapter;
    /**
     * The adapter is given this same list instance, so rows added here appear after
     * notifyDataSetChanged.
     */
    List<NewsListRow> rowItems=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_news, container, false);
        moreNewsButton=(Button) view.findViewById(R.id.moreNewsButton);

        //set more news button click listener
        moreNewsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The increment comes before the fetch so that the URL asks for the next page; for
                // example, 1 becomes 2 and the request carries PN=2.
                pageNumber++;
                FetchNews(true);

            }
        });

        return view;
    }


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The first fetch starts here; the Context overload below only stores the callback.
        activityCallback = (MainActivity) activity;

        //Fetch data from service
        FetchNews(true);

    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.activityCallback = (MainActivity) context;
        }
    }




    /**
     * Fetch news from service
     */
    private void FetchNews(Boolean append) {
        getArguments();
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        int StId = sharedpreferences.getInt("UserId", -1);
        int ScId = sharedpreferences.getInt("SchoolId", -1);

        // The URL captures pageNumber before the reset below, so a reset affects only later
        // requests.
        String url = "https://service.school-portal.example/News.svc/NewsList?key=" + Constants.Key + "&ScId=" + ScId
                + "&StId=" + StId + "&PN=" + pageNumber + "&PL=" + pageLength;
        // Every call in this class passes true, so this branch is not reached from the code shown.
        if(!append) {
            // Reset page number variable when false is passed
            pageNumber = 1;
        }

        JSONService jsonService = new JSONService(activityCallback, this);
        jsonService.execute(url);

    }


    @Override
    public void processFinish(JSONObject output) {
        if (getView() == null) return; // the screen was left before the answer came
        try
        {
            if(output==null)
            {
                Toast.makeText(activityCallback, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();
            }
            else
            {
                if (!output.isNull("GetNewsListResult")) {
                    JSONArray jsonArray= output.getJSONArray("GetNewsListResult");


                    // The click listener is set again on each reply. It indexes rowItems by list
                    // position, so the order of rowItems must match the adapter's order.
                    ListView newsListView = (ListView) getView().findViewById(R.id.newsListView);
                    newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            NewsListRow rowObj = rowItems.get(position);

                            Integer newsId = rowObj.Id;

                            // 1. Bundling the argument data
                            Bundle args = new Bundle();
                            args.putInt("newsId", newsId);

                            // 2. instantiate News Detail Fragment
                            Fragment newFragment = new NewsDetailFragment();
                            newFragment.setArguments(args);

                            // 3. Switching to News Detail Fragment
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, newFragment)
                                    .commit();

                        }
                    });


                    // The adapter is created on the first reply that has a result and is kept in
                    // the field, so later pages reuse it and keep the list view bound to rowItems.
                    if(adapter == null){
                        adapter = new
                                NewsListViewAdapter(activityCallback, R.layout.listitem_news,
                                rowItems);

                        newsListView.setAdapter(adapter);
                    }


                    // start with an empty list when loading the first page
                    if(pageNumber == 1) {
                        rowItems.clear();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // A missing field throws JSONException. Rows added before the failure stay
                        // in rowItems, but notifyDataSetChanged is skipped.
                        NewsListRow item = new NewsListRow(
                                obj.getInt("Id"),
                                obj.getString("DateTime"),
                                obj.getString("Title"),
                                obj.getInt("VisitNumber"));

                        rowItems.add(item);
                    }


                    // An empty page 1 clears the list and shows a toast saying no news was found.
                    // An empty later page shows a toast saying there is no more news, while
                    // pageNumber stays raised, so the next press asks for the page after it.
                    if(jsonArray.length()==0)
                    {
                        if(pageNumber==1){
                            rowItems.clear();
                            Toast.makeText(activityCallback, "خبری برای نمایش یافت نشد.", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(activityCallback, "خبر بیشتری وجود ندارد.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // For example, on page 3 with length 5, the selection is (3-1)*5 = 10, the
                    // first row of the third page.
                    adapter.notifyDataSetChanged();
                    // Navigating to the desired page
                    newsListView.setSelection((pageNumber-1)*pageLength);
                }
            }

        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

    }


    /**
     * This screen uses only the JSONObject form of the reply.
     */
    @Override
    public void processFinish(List<String> output) {

    }


}
