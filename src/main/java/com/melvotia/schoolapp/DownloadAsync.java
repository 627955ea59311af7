/*
 * Downloads a file or an image on a background thread while a progress dialog shows, then reports
 * success to the fragment that started it. The HomeFragment constructor sets bitmap mode: the url
 * is tried with .png and then with .jpg, the image is decoded, and onPostExecute saves it under
 * the given name. The MessageDetailFragment constructor sets file mode: the url is streamed as it
 * is to external storage, under a name guessed from the url. The delegate is told only when
 * downloadResult is true.
 */
package com.melvotia.schoolapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAsync extends AsyncTask<String, Void, Bitmap> {

    private ProgressDialog dialog;

    private Context context;

    public AsyncDownloadResponse delegate = null;//Call back interface

    private String SavedFileName;
    /**
     * Written by doInBackground and read by onPostExecute; it starts false, so any failed step
     * reads as no download.
     */
    private Boolean downloadResult;
    /*
    true: the image is decoded to a bitmap and saved under SavedFileName.
    false: the file is streamed to external storage.
            */
    private Boolean SaveByBitmap;
    /*
    The image url comes without extension; try .png first, then .jpg.
             */
    private Boolean MustCheckExtensions = false;

    public DownloadAsync(MainActivity activity, HomeFragment hFragment,String savedFileName){
        this.context=activity;
        this.dialog = new ProgressDialog(context);
        /*
        This fragment object is for CallBack method.
                    */
        this.delegate = hFragment;

        this.SavedFileName=savedFileName;

        downloadResult = false;
        SaveByBitmap = true;
        MustCheckExtensions = true;
    }
    /**
     * MustCheckExtensions keeps its false default here, and file mode does not read it.
     */
    public DownloadAsync(MainActivity activity, MessageDetailFragment mFragment){
        this.context=activity;
        this.dialog = new ProgressDialog(context);
        /*
        This fragment object is for CallBack method.
                    */
        this.delegate = mFragment;

        downloadResult = false;
        SaveByBitmap = false;
    }
    @Override
    protected void onPreExecute() {
        this.dialog.setMessage("لطفا چند لحظه صبر کنید");
        this.dialog.show();
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bmp = null;
        if (!SaveByBitmap){
            try {
                String url = params[0];
                // A url that FileExistInUrl rejects skips the download and leaves downloadResult
                // false without logging an error.
                if(new Common().FileExistInUrl(url)) {
                    // The file goes into the root of external storage, named by
                    // URLUtil.guessFileName from the url; for example, a url ending in
                    // /a/report.pdf gives report.pdf.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + URLUtil.guessFileName(url, null, null);
                    Log.i("rr", path);
                    Log.i("rr", url);
                    URL url2 = new URL(url);

                    URLConnection conexion = url2.openConnection();
                    conexion.connect();

                    // download the file
                    InputStream input = new BufferedInputStream(url2.openStream());
                    OutputStream output = new FileOutputStream(path);

                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream,
                    // while total counts the bytes written.
                    byte data[] = new byte[1024];

                    long total = 0;
                    int cnt;

                    while ((cnt = input.read(data)) != -1) {
                        total += cnt;
                        output.write(data, 0, cnt);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    downloadResult = true;
                }

            } catch (Exception e) {
                Log.e("YourApp", "Well that didn't work out so well...");
                Log.e("YourApp", e.getMessage());
            }
        }
        else
        {
            try{
                String url = params[0];
                Boolean Result= false;
                // Png is tried before jpg, so the png wins when both exist; when neither exists,
                // Result stays false and no bitmap is fetched.
                if(MustCheckExtensions) {
                    if(new Common().FileExistInUrl(url+".png"))
                    {
                        Result=true;
                        url = url + ".png";
                    }
                    else if(new Common().FileExistInUrl(url+".jpg"))
                    {
                        Result=true;
                        url = url + ".jpg";
                    }
                }
                else
                {
                    if(new Common().FileExistInUrl(url)) {
                        Result = true;
                        Log.i("d", "7");
                    }
                }
                if(Result) {
                    InputStream in = new java.net.URL(url).openStream();
                    bmp = BitmapFactory.decodeStream(in);
                    in.close();
                    downloadResult = bmp != null; // data that is no image is no download
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // In bitmap mode the image is saved under SavedFileName before the delegate hears of
        // success; after a failure no callback is made.
        if (downloadResult) {
            if(SaveByBitmap) {
                new Common().SaveImage(context, result, SavedFileName);
            }
            delegate.downloadFinished(downloadResult);
        }

        // The dialog closes whether or not the download succeeded.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

    }
}
