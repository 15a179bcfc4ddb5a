/*
 * The files under dir are the only cache, so an image already saved is decoded without any network
 * call. There is no memory cache, and every call starts its own thread.
 */
package com.formssi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Loads a picture from the file cache under dir, else downloads it, saves it there and decodes it,
 * on a worker thread. The callback runs on the thread that called loadBitmap (the main thread),
 * with null when nothing could be loaded.
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		public void imageLoaded(Bitmap bm, String imageUrl);
	}

	public void loadBitmap(final String imageUrl, final String dir, final String fileName, final ImageCallback callback) {
		// Created on the calling thread, so it binds to that thread's Looper. Calling loadBitmap
		// from a thread without a Looper throws here.
		final Handler _handler = new Handler();
		new Thread() {
			public void run() {
				Bitmap bm = null;
				try {
					File file = new File(dir, fileName);
					if (!file.exists()) {
						byte[] data = JalvadorUtil.getImage(new URL(imageUrl));
						// The result of mkdirs is ignored. If the directory cannot be made, the
						// FileOutputStream below throws and is logged like any other failure.
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					}
					// decodeFile returns null for data it cannot decode, so the callback gets null
					// just as it does after an exception.
					bm = BitmapFactory.decodeFile(file.getPath());
				} catch (Exception e) {
					Log.d("Shopexlog", "image not loaded: " + imageUrl + " " + e);
				}
				// Copied into a final local so that the posted Runnable can capture it.
				final Bitmap bitmap = bm;
				_handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(bitmap, imageUrl);
					}
				});
			}
		}.start();
	}
}
