/*
 * Downloads the file at the URL passed to execute and offers it to the package installer; only the
 * first argument is read. onPreExecute shows a wait dialog, doInBackground copies the response in
 * 1024-byte chunks into external storage, and onPostExecute closes the dialog and then either
 * shows the no-answer toast or starts an ACTION_VIEW intent for the saved package.
 */
package com.melvotia.schoolapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the new version's package and hands it to the package installer.
 */
public class UpdateApp extends AsyncTask<String, Void, File> {

    private MainActivity activity;
    private ProgressDialog dialog;

    public UpdateApp(MainActivity activity) {
        this.activity = activity;
        this.dialog = new ProgressDialog(activity);
    }

    @Override
    protected void onPreExecute() {
        this.dialog.setMessage("لطفا چند لحظه صبر کنید");
        this.dialog.show();
    }

    @Override
    protected File doInBackground(String... params) {
        String url = params[0];
        // The name is guessed by URLUtil from the URL, so a later download with the same name
        // writes over the earlier file.
        File file = new File(Environment.getExternalStorageDirectory(), URLUtil.guessFileName(url, null, null));
        try {
            InputStream input = new URL(url).openStream();
            OutputStream output = new FileOutputStream(file);
            byte data[] = new byte[1024];
            int cnt;
            while ((cnt = input.read(data)) != -1) {
                output.write(data, 0, cnt);
            }
            output.close();
            input.close();
            return file;
        } catch (Exception e) {
            Log.e("UpdateApp", e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (file == null) {
            Toast.makeText(activity, "پاسخی از سرور دریافت نشد", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
