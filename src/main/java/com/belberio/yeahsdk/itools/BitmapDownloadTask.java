/*
 * Downloads one image on a background thread and gives it to a BitmapCallbackHandler.
 * doInBackground passes the arguments to download, which fetches params[0] over HTTP. download
 * decodes the response into the bitmap field and returns the string "true" or "false".
 * onPostExecute then runs handleResult on the UI thread, which reports onBitmap or onBegin.
 * callback must be assigned before execute, since both result paths and cancellation call it
 * without a null check.
 */
package com.belberio.yeahsdk.itools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.belberio.yeahsdk.handler.BitmapCallbackHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 在子线程中下载图片
 */
public class BitmapDownloadTask extends AsyncTask<String, Integer, String> {

    public BitmapCallbackHandler callback;

    /**
     * Written by download on the worker thread and read later by handleResult; AsyncTask delivers
     * the doInBackground result to onPostExecute after the background work ends.
     */
    private Bitmap bitmap;

    @Override
    protected String doInBackground(String... params) {
        return download(params);
    }

    @Override
    protected void onProgressUpdate(Integer... progresses) {
        logProgress(progresses);
    }

    @Override
    protected void onPreExecute() {
        YeahLog.i("downAsyncTaskonPreExecute() enter");
    }

    /**
     * Only params[0] is read, and any further URLs are ignored. A malformed URL returns "false"
     * before any connection is opened.
     */
    protected String download(String... params) {

        URL myFileUrl = null;
        try {
            myFileUrl = new URL(params[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            YeahLog.i("-->downAsyncTask" + e.getMessage());
            return "false";
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the data is not an image: that fails as well.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap == null ? "false" : "true";
        } catch (IOException e) {
            YeahLog.i("==>downAsyncTask" + e.getMessage());
            return "false";
        }
    }

    protected void logProgress(Integer... progresses) {
        YeahLog.i("downAsyncTaskonProgressUpdate(Integer... progresses) enter");
    }

    protected void handleResult(String result) {
        YeahLog.i("downAsyncTaskonPostExecute(Result result)" + result);
        // On failure the callback's onBegin is called, as after cancellation.
        if (result.equals("false")) {
            YeahLog.i("The network is not good");
            callback.onBegin();
        } else {
            callback.onBitmap(bitmap);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancellation, so handleResult does not
     * run in that case.
     */
    @Override
    protected void onCancelled() {
        YeahLog.i("downAsyncTaskonCancelled() called");
        callback.onBegin();
    }
}
