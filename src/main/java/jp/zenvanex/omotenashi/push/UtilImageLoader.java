/*
 * Downloads one image over HTTP on an AsyncTask worker thread and hands the decoded Bitmap, or
 * null, to a callback on the main thread. execute takes the URL, and only the first argument is
 * used.
 */
package jp.zenvanex.omotenashi.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.zenvanex.omotenashi.core.OmoteLog;

class UtilImageLoader extends AsyncTask<String, Void, Bitmap> {
    @Nullable
    final UtilImageLoader.CyPushImageLoaderCallback _callback;


    public UtilImageLoader(@Nullable UtilImageLoader.CyPushImageLoaderCallback callback) {
        _callback = callback;
    }


    @Override
    protected Bitmap doInBackground(String... params) {
        return getBitmapFromURL(params[0]);
    }


    @Override
    protected void onPostExecute(Bitmap result) {
        if (_callback != null) {
            _callback.callback(result);
        }
    }


    @Nullable
    public static Bitmap getBitmapFromURL(@NonNull String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The stream is closed and the connection released whether or not decoding succeeds.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            OmoteLog.w("Invalid image URL: %s", src);
            return null;
        }
    }

    /**
     * Receives the result in onPostExecute; the bitmap is null whenever the download or decoding
     * failed.
     */
    public interface CyPushImageLoaderCallback {
        void callback(@Nullable Bitmap bitmap);
    }

}
