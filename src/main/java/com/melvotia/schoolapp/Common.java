package com.melvotia.schoolapp;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers shared by the activities and fragments: action bar title, tracking, remote and local files.
 */
public class Common {

    public void ActionBarSettings(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    public void SendInfoForTracking(Tracker tracker, String category, String action, String label, int value) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    // Asks the server for the file's headers only; true when it answers 200.
    public boolean FileExistInUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.i("FileExistInUrl", e.toString());
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    // Saves the bitmap under the given name in the app's own files.
    public void SaveImage(Context context, Bitmap bitmap, String name) {
        try {
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean CheckFileExists(Context context, String name) {
        return context.getFileStreamPath(name).exists();
    }

    public Bitmap LoadImageBitmap(Context context, String name) {
        try {
            FileInputStream in = context.openFileInput(name);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Makes user text safe to put into a query string.
    public String GetCorrectedString(String text) {
        return Uri.encode(text);
    }
}
