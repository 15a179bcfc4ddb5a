package com.formssi.util;

import android.app.ProgressDialog;
import android.content.Context;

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
	 * The bytes at url; an answer other than 200 throws.
	 */
	public static byte[] getImage(URL url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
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
