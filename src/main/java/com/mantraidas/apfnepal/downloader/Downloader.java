/*
 * Runs one file download as a background task. onPreExecute shows a progress dialog that cannot be
 * cancelled. doInBackground streams the link into a .part file beside the target and renames it
 * into place, and onProgressUpdate moves the bar. onPostExecute dismisses the dialog and passes
 * index, link and the outcome to the listener. The index is only carried through for the caller.
 */
package com.mantraidas.apfnepal.downloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixdanex.apfnepal.databasehandler.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one link to Utilities.getSDPathFromUrl(link) behind a progress dialog, then tells the
 * listener whether it completed. A failed download leaves no file behind.
 */
public class Downloader extends AsyncTask<Void, Integer, Boolean> {

	Activity activity;
	int index;
	String link;
	onDownloadCompleteListner listener;
	ProgressDialog pd;

	public Downloader(Activity activity, int index, String link,
			onDownloadCompleteListner listener) {
		this.activity = activity;
		this.index = index;
		this.link = link;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(activity);
		pd.setTitle("Downloading");
		pd.setMessage("Downloading file please wait..");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMax(100);
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Writing to a sibling .part file means the target name appears only once the whole body
		// is in, so a check for the target file never sees a partial download.
		File file = Utilities.getSDPathFromUrl(link);
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(link).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength is -1 when the server sends no length; then no progress is
			// published and the bar stays at 0.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				total += n;
				if (length > 0) {
					// total is a long, so total * 100 cannot overflow; for example, 50000 of
					// 200000 bytes gives 25.
					publishProgress((int) (total * 100 / length));
				}
			}
			out.close();
			in.close();
			return part.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// After a successful rename the .part file no longer exists, so this only removes
			// partial data left by an error or a non-OK answer.
			part.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		pd.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean completed) {
		pd.dismiss();
		listener.downloadListner(index, link, completed);
	}

	public interface onDownloadCompleteListner {
		public void downloadListner(int index, String link, boolean completed);
	}
}
