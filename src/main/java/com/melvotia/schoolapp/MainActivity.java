/*
 * Hosts the app's screens in one content frame and picks the first screen from a saved preference.
 * onCreate reads the "GoTo" integer from the user preferences. A value of -1 opens the home
 * screen; any other value is reset to -1 and mapped through Constants.GetNotificationEnum to a
 * screen. The options menu and each GoTo method swap fragments by replacing R.id.content_frame and
 * retitling the action bar through Common. Server replies arrive through processFinish, which only
 * reacts to a null JSON reply, by showing a toast.
 */
package com.melvotia.schoolapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import org.json.JSONObject;

public class MainActivity extends Activity implements AsyncResponse{
	/**
	 * Set to this in onCreate so the callbacks can use the activity as the Context for toasts.
	 */
	MainActivity mCurrentActivity ;
	SharedPreferences sharedpreferences=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mCurrentActivity= this;
		// Forces right-to-left layout for the whole window, matching the right-to-left titles set
		// on the action bar.
		getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		new Common().ActionBarSettings(getActionBar(), getString(R.string.app_name));
		
		sharedpreferences = getSharedPreferences(Constants.USER_PREFERENCES_NAME,Context.MODE_PRIVATE);
		
		// -1 is both the default when the key is absent and the value written back after use, so
		// it marks "no pending screen".
		int GoTo=sharedpreferences.getInt("GoTo",-1);
		
		if(GoTo==-1)
			GoToHomeFragment();
		else
		{
			// The key is reset with a synchronous commit before navigating, so a later launch
			// without a new value opens the home screen instead of repeating the same jump.
			SharedPreferences.Editor editor=sharedpreferences.edit();
			editor.putInt("GoTo", -1);
			editor.commit();
			
			// For example, a stored code that maps to News opens NewsFragment. Message codes and
			// unmatched values both land on the home screen.
			Constants.NotificationType nType=Constants.GetNotificationEnum(GoTo);
			switch(nType)
			{
			case Update:
				GoToUpdateFragment();
				break;
			case Assignment:
				GoToAssignmentFragment();
				break;
			case News:
				GoToNewsFragment();
				break;
			case Message:
				GoToHomeFragment();
				break;
			case Quiz:
				GoToQuizFragment();
				break;
			case RFID:
				GoToRFIDFragment();
				break;
			default:
				GoToHomeFragment();
				break;
			}
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		boolean isHandled;
		
	    switch (item.getItemId()) {
	        case R.id.action_mainMenu:
	            GoToHomeFragment();
	            isHandled=true;
	            break;
	        case R.id.action_checkUpdate:
	            GoToUpdateFragment();
	            isHandled=true;
	            break;
	        case R.id.action_logout:
	        {
	        			// Logout wipes every stored preference, including UserId, SchoolId and any
	        			// pending GoTo value, then starts LoginActivity; this activity is not
	        			// finished here.
	        			sharedpreferences.edit().clear().commit();
			            Intent myIntent = new Intent(this, LoginActivity.class);
			            startActivity(myIntent);
			            isHandled=true;
			}
			break;
	        default:
	        	// Unknown items go to the platform, so its default handling and return value
	        	// apply.
	        	isHandled = super.onOptionsItemSelected(item);
	            break;
	    }

	    return isHandled;
	}
	
	/**
	 * Every GoTo method follows the same steps: set the action bar title, build the fragment with
	 * an empty arguments bundle, then replace whatever occupies R.id.content_frame. No back-stack
	 * entry is added, so the previous screen is discarded.
	 */
	private void GoToHomeFragment()
	{
		new Common().ActionBarSettings(getActionBar(), getString(R.string.app_name));
		Fragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.commit();
	}
	
	private void GoToUpdateFragment()
	{
		new Common().ActionBarSettings(getActionBar(), "آپدیت برنامه");
		Fragment fragment = new UpdateFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.commit();
	}
	
	private void GoToAssignmentFragment()
	{
		new Common().ActionBarSettings(getActionBar(), "تکالیف");
		Fragment fragment = new AssignmentFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.commit();
	}
	
	private void GoToNewsFragment()
	{
		new Common().ActionBarSettings(getActionBar(), "اخبار");
		Fragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.commit();
	}
	
	/**
	 * The quiz screen is shown by PointFragment.
	 */
	private void GoToQuizFragment()
	{
		new Common().ActionBarSettings(getActionBar(), "نمرات");
		Fragment fragment = new PointFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.commit();
	}
	
	private void GoToMessageFragment()
	{
		new Common().ActionBarSettings(getActionBar(), "پیام ها");
		Fragment fragment = new MessagesListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.commit();
	}
	
	/**
	 * RFID notifications open TrafficFragment.
	 */
	private void GoToRFIDFragment()
	{
		new Common().ActionBarSettings(getActionBar(), "حضور و غیاب");
		Fragment fragment = new TrafficFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.commit();
	}

	@Override
	public void processFinish(JSONObject output) {
		// A null reply means the request produced no response. Any exception thrown while showing
		// the toast is printed and swallowed.
		if(output==null)
		{
			try
			{
				Toast.makeText(mCurrentActivity, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * List replies are ignored by this activity.
	 */
	@Override
	public void processFinish(List<String> output) {
		
	}
	
}
