/*
 * Stateless static helpers shared by the screens. They build a spinner dialog, post the
 * network-error alert to the UI thread, and download the raw image bytes that AsyncImageLoader
 * caches.
 */
package com.formssi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JalvadorUtil {

	/**
	 * A spinner dialog that the caller shows and hides.
	 */
	public static ProgressDialog createProgressDialog(Context context, String title, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * Tells the user, through the activity's handler on the main thread, that a call to the
	 * server failed.
	 */
	public static void showNetworkError(final Activity activity, Handler handler) {
		// Posting lets worker threads call this method. The dialog is built and shown on the
		// handler's thread, which must be the UI thread.
		handler.post(new Runnable() {
			public void run() {
				// A positive button with a null listener simply dismisses the dialog.
				new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("网络错误，请检查网络！").setPositiveButton("确定", null).show();
			}
		});
	}

	/**
	 * The bytes at url; an answer other than 200 throws.
	 */
	public static byte[] getImage(URL url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// Both timeouts are 10 s, so a stalled download ends in an IOException instead of blocking
		// the loader thread.
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + con.getResponseCode() + " " + url);
			}
			InputStream in = con.getInputStream();
			byte[] data = in.readAllBytes();
			in.close();
			return data;
		} finally {
			con.disconnect();
		}
	}
}
