/*
 * Shows one news item. When the fragment is attached it reads the item id from its arguments,
 * builds a NewsDetail request from that id and the user and school ids kept in shared preferences,
 * and runs a JSONService that reports back to this fragment. processFinish(JSONObject) then fills
 * the title, date, visit count and an HTML WebView from the GetNewsDetailResult object. The view
 * fields are set in onCreateView and read in processFinish, so the reply is expected after the
 * view exists. The return button swaps a fresh NewsFragment into content_frame.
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends  TrackedFragment implements AsyncResponse  {
    TextView txtTitle, txtDateTime, txtVisitNumber;
    WebView wvDesc;
    MainActivity activityCallback;
    /**
     * -1 stands for no id passed in the arguments, and it is sent as is in the request URL.
     */
    int NewsId=-1;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_news_detail, container, false);
        txtTitle=(TextView) view.findViewById(R.id.titleValue_textView);
        txtDateTime=(TextView) view.findViewById(R.id.dateTimeValue_textView);
        txtVisitNumber=(TextView) view.findViewById(R.id.visitValue_textView);
        wvDesc=(WebView) view.findViewById(R.id.descValue_webView);

        //set return button listener
        Button returnButton=(Button) view.findViewById(R.id.return_button);
        // Going back builds a new NewsFragment with empty arguments, so the list starts again from
        // its first page instead of restoring the earlier scroll position.
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 1. instantiate News Fragment
                Fragment newFragment = new NewsFragment();
                Bundle args = new Bundle();
                newFragment.setArguments(args);

                // 2. Switching to News Fragment
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, newFragment)
                        .commit();
            }


        });


        return view;
    }


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a MainActivity; the
        // Context overload below checks the type first.
        activityCallback = (MainActivity) activity;
        // Get layout arguments
        Bundle args = getArguments();
        if (args != null) {
            // The id must be read before the fetch below, because it becomes the id parameter of
            // the URL.
            NewsId = args.getInt("newsId", -1);

        }
        //Fetch data from service
        FetchNewsDetail();
    }

    public void onAttach(Context context) {
        super.onAttach(context);


        // This overload only stores the callback and the id; the request is started from the
        // Activity overload.
        if(context instanceof  MainActivity)
        {
            this.activityCallback=(MainActivity) context;
            // Get layout arguments
            Bundle args = getArguments();
            if (args != null) {
                NewsId = args.getInt("newsId", -1);

            }
        }


    }


    private void FetchNewsDetail() {
        // Missing preference keys fall back to -1, and those values are sent to the service
        // unchanged.
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        int StId=sharedpreferences.getInt("UserId", -1);
        int ScId=sharedpreferences.getInt("SchoolId", -1);

        // For example NewsId 12, ScId 3 and StId 40 give
        // ...NewsDetail?key=<Key>&ScId=3&StId=40&id=12.
        String url="https://service.school-portal.example/News.svc/NewsDetail?key=" + Constants.Key + "&ScId=" + ScId
                + "&StId=" + StId + "&id=" + NewsId;

        // The activity serves as context and this fragment as the AsyncResponse, so the reply
        // returns through processFinish(JSONObject).
        JSONService jsonService = new JSONService(activityCallback,this);
        jsonService.execute(url);
    }


    @Override
    public void processFinish(JSONObject output ) {
        try {
            // A null reply only shows a toast saying that no answer came from the server; the
            // views keep their old content.
            if (output==null) {
                Toast.makeText(activityCallback, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();
            }
            else  {
                // A missing or JSON-null result key is skipped without any message. A missing
                // field inside it throws JSONException, which is caught below, and fields set
                // before that point stay set.
                if (!output.isNull("GetNewsDetailResult")) {
                    JSONObject row = output.getJSONObject("GetNewsDetailResult");

                    txtTitle.setText(row.getString("Title"));
                    txtVisitNumber.setText(row.getString("VisitNumber")+" بازدید");
                    txtDateTime.setText(row.getString("DateTime"));

                    //if images exists correct the path
                    String desc = row.getString("Description");

                    if(desc!=null && desc.toLowerCase().contains("/uploads")){
                        desc = desc.replaceAll("(?i)/uploads", "http://www.school-portal.example/uploads");
                    }

                    // The right-aligned rtl wrapper makes the Persian text read from right to
                    // left.
                    String wvContent = "<div style=\"text-align:right; direction:rtl;\"> " + desc + " </div>";


                    // With a null base URL, relative paths would not resolve, which is why upload
                    // paths are made absolute above.
                    wvDesc.loadDataWithBaseURL(null,wvContent, "text/html", "utf-8", null);

                }


            }



        } catch (JSONException e) {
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
