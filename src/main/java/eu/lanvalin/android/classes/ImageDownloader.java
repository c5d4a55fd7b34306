/*
 * Downloads an image URL in the background, re-encodes it as PNG into a given file and reports the
 * result. doInBackground returns the file only when it exists afterwards and returns null on any
 * exception. onPostExecute updates the logo path stored through ActivationHelper and then tells
 * the listener whether a file was produced.
 */
package eu.lanvalin.android.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import eu.lanvalin.android.helper.ActivationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader extends AsyncTask<Void, Void, File> {

    private OnLogoDownloadCompleted downloadListener;
    private File imageFile;
    private String downloadUrl;
    private Context context;

    public ImageDownloader(String downloadUrl, File downloadFile, Context context, OnLogoDownloadCompleted listener) {
        this.downloadUrl = downloadUrl;
        this.imageFile = downloadFile;
        this.context = context;
        this.downloadListener = listener;
    }

    @Override
    protected File doInBackground(Void... params) {

        try {
            URL url = new URL(this.downloadUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            InputStream in = connection.getInputStream();

            // decodeStream yields null for a body it cannot decode. The following compress call
            // then throws, and the catch turns that into a null result.
            Bitmap image = BitmapFactory.decodeStream(in);

            FileOutputStream out = new FileOutputStream(this.imageFile);
            // PNG is lossless, so the quality argument of 90 has no effect on the output.
            image.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            // Frees the bitmap's pixels once they are on disk.
            image.recycle();

            if (this.imageFile.exists() && this.imageFile.isFile()) {
                return this.imageFile;
            }

            return null;

        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    protected void onPostExecute(final File file) {
        super.onPostExecute(file);

        // Success is judged by the returned file alone, not by the HTTP status.
        Boolean success = file != null && file.isFile();

        // With a listener, the logo path is stored only for a successful download. Without one,
        // the stored logo is set to null whatever the outcome.
        if (this.downloadListener != null) {

            if (file != null && file.isFile()) {

                ActivationHelper.setLogo(this.context, file.getAbsolutePath());

            }

        } else {
            ActivationHelper.setLogo(this.context, null);
        }

        if (this.downloadListener != null) {
            this.downloadListener.onLogoDownloadComplete(success);
        }

    }

    public interface OnLogoDownloadCompleted {
        void onLogoDownloadComplete(boolean isSuccess);
    }
}
