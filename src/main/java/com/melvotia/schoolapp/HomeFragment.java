/*
 * Builds the home screen for the logged-in user and routes each menu button to another screen in
 * the shared content frame. Names and titles come from the user preferences written at login. The
 * user image is loaded from a local file, trying the png name first and then the jpg name. If
 * neither exists, a JSON request asks for the image path, processFinish starts a download to the
 * png name, and downloadFinished reloads the view. Each time the view is created, the current
 * Firebase token is also checked and sent to the notification service when it is new or not yet
 * marked as sent.
 */
package com.melvotia.schoolapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends TrackedFragment implements AsyncDownloadResponse, AsyncResponse{

    /**
     * Set by both onAttach overloads; used as the context for the file checks and bitmap loads in
     * UserImageSettings and downloadFinished.
     */
    Context mContext;
    /**
     * The cast means this fragment can only attach to a MainActivity, otherwise a
     * ClassCastException is thrown. That activity owns the progress dialogs of the JSONService and
     * DownloadAsync tasks started here.
     */
    MainActivity mCurrentActivity;
    /**
     * Exactly one of these two menus is meant to be visible; the info button and the main-menu
     * button swap them.
     */
    TableLayout mainMenu, infoSubmenu;
    ImageView userImageView;
    /**
     * Filled from the "UserMeliCode" preference by UserImageSettings. processFinish and
     * downloadFinished reuse it as the file name, so they rely on UserImageSettings having run
     * first.
     */
    String userImageName;

//    Override of fragment methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // InitViews runs before FireBaseTokenSettings. Both read preferences through
        // getActivity(), so the fragment must already be attached.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        InitViews(view);
        FireBaseTokenSettings();
        return view;
    }

    /**
     * Both overloads fill the same two fields, so whichever one the platform calls leaves them set
     * before onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCurrentActivity = (MainActivity)activity;
        mContext = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mCurrentActivity = (MainActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

//    private methods

    private void InitViews(View view) {
        // The "---" defaults are shown when login has not yet stored the titles.
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.USER_PREFERENCES_NAME, Context.MODE_PRIVATE);
        TextView studentTitleTextView = (TextView) view.findViewById(R.id.studentTitle_txtView);
        TextView schoolTitleTextView = (TextView) view.findViewById(R.id.schoolTitle_txtView);
        studentTitleTextView.setText(sharedpreferences.getString("UserTitle", "---"));
        schoolTitleTextView.setText(sharedpreferences.getString("SchoolTitle", "---"));
        mainMenu = (TableLayout) view.findViewById(R.id.main_menu);
        infoSubmenu = (TableLayout) view.findViewById(R.id.info_submenu);
        userImageView = (ImageView) view.findViewById(R.id.User_imageView);
        UserImageSettings(userImageView, sharedpreferences);
        final Button scheduleButton = (Button) view.findViewById(R.id.schedule_button);
        final Button newsButton = (Button) view.findViewById(R.id.news_button);
        final Button infoButton = (Button) view.findViewById(R.id.info_button);
        final Button scoreButton = (Button) view.findViewById(R.id.score_button);
        final Button warningButton = (Button) view.findViewById(R.id.warning_button);
        final Button moneyButton = (Button) view.findViewById(R.id.money_button);
        final Button likeButton = (Button) view.findViewById(R.id.like_button);
        final Button sessionButton = (Button) view.findViewById(R.id.session_button);
        final Button assignmentButton = (Button) view.findViewById(R.id.assignment_button);
        final Button trafficButton = (Button) view.findViewById(R.id.presents_button);
        final Button connectionButton = (Button) view.findViewById(R.id.connection_button);
        final Button selectedStudentsButton = (Button) view.findViewById(R.id.selectedstudents_button);
        final Button updateButton = (Button) view.findViewById(R.id.update_button);
        // Declared final so the info and main-menu listeners can toggle its visibility; it is only
        // visible while the info submenu is open.
        final Button mainMenuButton = (Button) view.findViewById(R.id.mainMenu_button);

        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigating listener follows the same steps: set the action bar title,
                // attach an empty argument Bundle, and replace the content frame. The transaction
                // is committed without addToBackStack, so the replaced home screen is not restored
                // by popping the fragment back stack.
                new Common().ActionBarSettings(getActivity().getActionBar(), scheduleButton.getText().toString());
                Bundle args = new Bundle();
                Fragment wpFragment = new WeeklyProgFragment();
                wpFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, wpFragment).commit();
            }
        });
        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Common().ActionBarSettings(getActivity().getActionBar(), newsButton.getText().toString());
                Bundle args = new Bundle();
                Fragment newsFragment = new NewsFragment();
                newsFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, newsFragment).commit();
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the main grid, then shows the info submenu and the button that leads back
                // to it. The main-menu listener below does the exact reverse.
                mainMenu.setVisibility(View.GONE);
                infoSubmenu.setVisibility(View.VISIBLE);
                mainMenuButton.setVisibility(View.VISIBLE);
            }
        });
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a fixed title instead of the button text, as the assignment and contact
                // buttons also do.
                new Common().ActionBarSettings(getActivity().getActionBar(), "نمرات");
                Bundle args = new Bundle();
                Fragment pointFragment = new PointFragment();
                pointFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, pointFragment).commit();
            }
        });
        assignmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Common().ActionBarSettings(getActivity().getActionBar(), "تکالیف");
                Bundle args = new Bundle();
                Fragment assFragment = new AssignmentFragment();
                assFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, assFragment).commit();
            }
        });
        warningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Common().ActionBarSettings(getActivity().getActionBar(), "پیام های " + warningButton.getText().toString());
                Bundle args = new Bundle();
                // The four message buttons differ only in the category number passed here (warning
                // 4, money 3, like 5, session 6) and in their own button text. The title is a
                // fixed prefix followed by that text.
                args.putInt("categoryId", 4);
                args.putString("categoryTitle", warningButton.getText().toString());
                Fragment mlFragment = new MessagesListFragment();
                mlFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, mlFragment).commit();
            }
        });
        moneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Common().ActionBarSettings(getActivity().getActionBar(), "پیام های " + moneyButton.getText().toString());
                Bundle args = new Bundle();
                args.putInt("categoryId", 3);
                args.putString("categoryTitle", moneyButton.getText().toString());
                Fragment mlFragment = new MessagesListFragment();
                mlFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, mlFragment).commit();
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Common().ActionBarSettings(getActivity().getActionBar(), "پیام های " + likeButton.getText().toString());
                Bundle args = new Bundle();
                args.putInt("categoryId", 5);
                args.putString("categoryTitle", likeButton.getText().toString());
                Fragment mlFragment = new MessagesListFragment();
                mlFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, mlFragment).commit();
            }
        });
        sessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Common().ActionBarSettings(getActivity().getActionBar(), "پیام های " + sessionButton.getText().toString());
                Bundle args = new Bundle();
                args.putInt("categoryId", 6);
                args.putString("categoryTitle", sessionButton.getText().toString());
                Fragment mlFragment = new MessagesListFragment();
                mlFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, mlFragment).commit();
            }
        });
        trafficButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Common().ActionBarSettings(getActivity().getActionBar(), trafficButton.getText().toString());
                Bundle args = new Bundle();
                Fragment trafficFragment = new TrafficFragment();
                trafficFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, trafficFragment).commit();
            }
        });
        connectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Common().ActionBarSettings(getActivity().getActionBar(), "ارتباط با مدرسه");
                Bundle args = new Bundle();
                Fragment contactFragment = new ContactFragment();
                contactFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, contactFragment).commit();
            }
        });
        selectedStudentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Common().ActionBarSettings(getActivity().getActionBar(), selectedStudentsButton.getText().toString());
                Bundle args = new Bundle();
                Fragment selectedStudentFragment = new SelectedStudentsFragment();
                selectedStudentFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, selectedStudentFragment).commit();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Common().ActionBarSettings(getActivity().getActionBar(), updateButton.getText().toString());
                Bundle args = new Bundle();
                Fragment updateFragment = new UpdateFragment();
                updateFragment.setArguments(args);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, updateFragment).commit();
            }
        });
        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenu.setVisibility(View.VISIBLE);
                infoSubmenu.setVisibility(View.GONE);
                mainMenuButton.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Lookup order is png, then jpg, then a network request. If "UserMeliCode" was never stored,
     * the name is "---", so the files checked are "---.png" and "---.jpg".
     */
    private void UserImageSettings(ImageView userImageView, SharedPreferences sharedpreferences) {
        String extn1 = ".png";
        String extn2 = ".jpg";
        userImageName = sharedpreferences.getString("UserMeliCode", "---");
        Common common = new Common();
        if (common.CheckFileExists(mContext, userImageName + extn1))
        {
            userImageView.setImageBitmap(common.LoadImageBitmap(mContext, userImageName + extn1));
        }
        else if (common.CheckFileExists(mContext, userImageName + extn2))
        {
            userImageView.setImageBitmap(common.LoadImageBitmap(mContext, userImageName + extn2));
        }
        else
        {
            // The response comes back on the main thread in processFinish(JSONObject). A missing
            // "UserId" preference puts -1 into the request path.
            new JSONService(mCurrentActivity, HomeFragment.this).execute("https://service.school.example/User.svc/ImagePath/" + Constants.Key + "/" + sharedpreferences.getInt("UserId", -1));
        }
    }

//    Implemented methods of interfaces

    public @Override void downloadFinished(boolean result) {
        // Runs only when DownloadAsync reports success. The png name is always used because
        // processFinish always saves the file under that name.
        if (result) {
            // Reload the image view using the downloaded image
            userImageView.setImageBitmap(new Common().LoadImageBitmap(mContext, userImageName + ".png"));
        }
    }
    /**
     * The list-based callback of AsyncResponse is not used by this fragment.
     */
    public @Override void processFinish(List<String> output) { }

    /**
     * JSONService passes null when the request or the parsing fails, so the null check skips that
     * case. A missing or null "GetImagePathResult", or an empty path, also leaves the current
     * image unchanged. Otherwise the path is downloaded to userImageName + ".png" and
     * downloadFinished follows.
     */
    public @Override void processFinish(JSONObject output) {
        try {
            if (output != null && !output.isNull("GetImagePathResult")) {
                String path = output.getString("GetImagePathResult");
                if (path != null && path.length() > 0) {
                    new DownloadAsync(mCurrentActivity, this, userImageName + ".png").execute(path);
                }
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

//    get firebase token

    private void FireBaseTokenSettings() {
        // The token is only read here; a null or empty token means nothing is stored or sent
        // during this view creation.
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        if (firebaseInstanceId != null)
        {
            String currentToken = FirebaseInstanceId.getInstance().getToken();
            if (currentToken != null && !currentToken.isEmpty())
            {
                final SharedPreferences sharedpreferences = getActivity().getSharedPreferences(Constants.USER_PREFERENCES_NAME, mCurrentActivity.MODE_PRIVATE);
                String savedToken = sharedpreferences.getString("Token", "");
                Boolean tokenSent = sharedpreferences.getBoolean("TokenSent", false);
                // The token is sent when nothing is saved, when the saved token differs from the
                // current one, or when TokenSent is false. Example: saved "abc", current "abc",
                // TokenSent true means skip; current "abd" means send.
                if (savedToken == null || savedToken.isEmpty() || (savedToken != null && !savedToken.isEmpty() && (!currentToken.equals(savedToken) || tokenSent == false)))
                {
                    Log.i("xxx", "44");
                    Log.i("xxx", "55");
                    // The new token is stored with TokenSent reset to false before the request
                    // starts. commit writes synchronously, so while the flag stays false the
                    // condition above fires again on the next view creation.
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("Token", currentToken);
                    editor.putBoolean("TokenSent", false);
                    editor.commit();
                    Log.i("xxx", "66 " +tokenSent);
                    int studentId = sharedpreferences.getInt("UserId", -1);
                    int schoolId = sharedpreferences.getInt("SchoolId", -1);
                    // The no-argument constructor creates no progress dialog, so the send runs
                    // without blocking the screen. The delegate is set by hand to a
                    // TokenSentResponse that is given these preferences.
                    JSONService tokenService = new JSONService();
                    tokenService.delegate = new MyFirebaseInstanceIDService.TokenSentResponse(sharedpreferences);
                    // A missing "SchoolId" or "UserId" preference sends -1 for that parameter.
                    tokenService.execute("https://service.school.example/Notification.svc/AddToken?key=" + Constants.Key + "&token=" + currentToken + "&ScId=" + schoolId + "&StId=" + studentId);
                }
            }
        }
    }
}
