/*
 * Loads page content for the stored school and user from the web service and shows it as
 * right-to-left HTML in a WebView. The fetch starts when the fragment is attached to an Activity.
 * JSONService then hands the JSON reply to processFinish, which writes into the WebView that
 * onCreateView set up. The return button resets the action bar and swaps a new HomeFragment into
 * content_frame.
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
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends TrackedFragment implements AsyncResponse {

    MainActivity activityCallback;
    WebView webView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact, container, false);

        Button returnButton = (Button) v.findViewById(R.id.return_Button);
        webView=(WebView) v.findViewById(R.id.content_webView);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common common = new Common();
                // Resets the action bar to the app name before swapping in the home screen.
                common.ActionBarSettings(getActivity().getActionBar(),getString(R.string.app_name));

                Fragment fragment = new HomeFragment();
                // HomeFragment gets an empty argument bundle rather than no bundle at all.
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            }
        });
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activityCallback = (MainActivity)activity;
        FetchPage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity){
            this.activityCallback = (MainActivity)context;
        }
    }
    /*
    فراخوانی وب سرویس
             */
    private void FetchPage(){
        SharedPreferences settings = getActivity().getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        int sId = settings.getInt("UserId",-1);
        int scId = settings.getInt("SchoolId",-1);
        // The query carries the shared key from Constants, both stored ids (-1 when missing) and a
        // fixed type of 1.
        String QueryString = "https://service.portal.example/WebsitePage.svc/Content?key="+ Constants.Key +"&ScId="+scId+"&StId="+sId+"&type=1";
        new JSONService(activityCallback,this).execute(QueryString);
    }
    @Override
    public void processFinish(JSONObject output) {

        try {
            if(output == null)
            {
                Toast.makeText(activityCallback, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // A missing or JSON-null result leaves the WebView as it was, while an empty
                // string is replaced by a not-found message.
                if (!output.isNull("GetContentResult")){
                    String result = output.getString("GetContentResult");
                    if(result == null || result.length() == 0) {
                        result = "داده ای برای نمایش یافت نشد.";
                    }
                    // Site-relative /uploads paths, in any letter case, are made absolute, because
                    // the WebView loads this HTML with no base URL.
                    String htmlText = "<div style=\"text-align:right; direction:rtl; font-size:15pt;\"> "+result.replaceAll("(?i)/uploads","http://www.portal.example/uploads")+" </div>";
                    webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * String-list replies are not used here.
     */
    @Override
    public void processFinish(List<String> output) {

    }
}
