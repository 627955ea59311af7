/*
 * Runs one HTTP GET off the main thread, parses the whole response body as a single JSON object,
 * and hands the result to delegate.processFinish on the main thread. On any failure the delegate
 * receives null. Constructors that take an activity create a progress dialog on it, shown for the
 * duration of the request. The no-argument constructor has no dialog and leaves setting the
 * delegate to the caller.
 */
package com.melvotia.schoolapp;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import org.json.JSONObject;

public class JSONService extends AsyncTask<String, Void, JSONObject> {

    //    ATTRIBUTES
    public AsyncResponse delegate = null;
    /**
     * Stays null with the no-argument constructor. The pre- and post-execute steps check for null
     * before using it.
     */
    private ProgressDialog dialog = null;

//    CONSTRUCTORS
    public JSONService() { }
    /**
     * Each constructor pairs the activity that owns the dialog with the receiver of the result.
     * Here they are the same object, so the login screen handles its own response.
     */
    public JSONService(LoginActivity activity) {
        dialog = new ProgressDialog(activity);
        delegate = activity;
    }
    public JSONService(MainActivity activity) {
        dialog = new ProgressDialog(activity);
        delegate = activity;
    }
    /**
     * In the fragment overloads, the dialog is attached to the hosting MainActivity while the
     * fragment receives the result.
     */
    public JSONService(MainActivity activity, AssignmentFragment fragment) {
        dialog = new ProgressDialog(activity);
        delegate = fragment;
    }
    public JSONService(MainActivity activity, ContactFragment fragment) {
        dialog = new ProgressDialog(activity);
        delegate = fragment;
    }
    public JSONService(MainActivity activity, HomeFragment fragment) {
        dialog = new ProgressDialog(activity);
        delegate = fragment;
    }
    public JSONService(MainActivity activity, MessageDetailFragment fragment) {
        dialog = new ProgressDialog(activity);
        delegate = fragment;
    }
    public JSONService(MainActivity activity, MessageSendFragment fragment) {
        dialog = new ProgressDialog(activity);
        delegate = fragment;
    }
    public JSONService(MainActivity activity, MessagesListFragment fragment) {
        dialog = new ProgressDialog(activity);
        delegate = fragment;
    }
    public JSONService(MainActivity activity, NewsDetailFragment fragment) {
        dialog = new ProgressDialog(activity);
        delegate = fragment;
    }
    public JSONService(MainActivity activity, NewsFragment fragment) {
        dialog = new ProgressDialog(activity);
        delegate = fragment;
    }
    public JSONService(MainActivity activity, PointFragment fragment) {
        dialog = new ProgressDialog(activity);
        delegate = fragment;
    }
    public JSONService(MainActivity activity, SelectedStudentsFragment fragment) {
        dialog = new ProgressDialog(activity);
        delegate = fragment;
    }
    public JSONService(MainActivity activity, TrafficFragment fragment) {
        dialog = new ProgressDialog(activity);
        delegate = fragment;
    }
    public JSONService(MainActivity activity, UpdateFragment fragment) {
        dialog = new ProgressDialog(activity);
        delegate = fragment;
    }
    public JSONService(MainActivity activity, WeeklyProgFragment fragment) {
        dialog = new ProgressDialog(activity);
        delegate = fragment;
    }

//    PREEXECUTE
    @Override
    protected void onPreExecute(){
        if(this.dialog != null) {
            // The dialog message is a fixed text shown on every request that has a dialog.
            this.dialog.setMessage("لطفا چند لحظه صبر کنید");
            this.dialog.show();
        }
    }


    @Override
    protected JSONObject doInBackground(String... url) {
        JSONObject jsonObject = null;
        try {
            // Only the first argument is used; execute with no argument throws inside the try and
            // yields null.
            URL Url = new URL(url[0]);
            URLConnection connection = Url.openConnection();
            InputStream in = new BufferedInputStream(connection.getInputStream());
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. An empty body throws NoSuchElementException, which is caught
            // below.
            Scanner scanner = new Scanner(in).useDelimiter("\\A");
            try {
                jsonObject = new JSONObject(scanner.next());
            } finally {
                scanner.close(); // closes the connection's stream too
            }
        } catch (Exception e) {
            // Network errors, malformed URLs and invalid JSON all end here. They are logged and
            // the method returns null, so every delegate must handle a null result.
            Log.i("WCF Call Error: " , e.toString());
        }
        return jsonObject;
    }

//    POSTEXECUTE
    @Override
    protected void onPostExecute(JSONObject result){
        // The dialog is dismissed before the callback, so the delegate can start another task or
        // change screens without a stale dialog.
        if(this.dialog != null && this.dialog.isShowing()){dialog.dismiss();}
        if (delegate != null) delegate.processFinish(result);
    }
}
