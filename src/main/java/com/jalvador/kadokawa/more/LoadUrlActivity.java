/*
 * Shows the page named by the "URL" intent extra in a WebView, with a back icon that closes the
 * screen and a back key that walks the WebView history first. A Handler made in onCreate shows the
 * progress dialog on message 0 and hides it on message 1; loadurl sends 0 before each load, and
 * the chrome client sends 1 when progress reaches 100. Links tapped in the page go back through
 * loadurl, so they stay in this WebView. Downloads with JPEG-like MIME types offer to set the
 * image as wallpaper, fetching and decoding it on a worker thread.
 */
package com.jalvador.kadokawa.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.formssi.util.JalvadorUtil;
import com.jalvador.kadokawa.R;

import java.net.MalformedURLException;
import java.net.URL;

public class LoadUrlActivity extends Activity {
	String url;
	Handler handler;
	ProgressDialog pd;
	WebView wv;
	WallpaperManager wallpaperManager;
	ImageView backToMain;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs);

		// init() runs before handler exists; its listeners use handler only when they fire later,
		// but loadurl below needs it, so it must come after the handler is built.
		init();
		// The activity must be started with extras holding "URL"; without any extras getExtras()
		// returns null and this line throws.
		String url = this.getIntent().getExtras().getString("URL");

		// Created on the main thread, so its messages and posted runnables all run on the UI
		// thread, where the dialog may be touched.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					try {
						switch (msg.what) {
						case 0:
							pd.show();
							break;
						case 1:
							pd.hide();
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("Shopexlog", "error", e);
					}
				}
				super.handleMessage(msg);
			}
		};
		loadurl(wv, url);
	}

	public void init() {
		wallpaperManager = WallpaperManager.getInstance(this);
		backToMain = (ImageView) this.findViewById(R.id.backToMain);
		backToMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.requestFocus(View.FOCUS_DOWN);
		wv.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Log.e("Shopexlog", "mimetype:" + mimetype);
					// Any other MIME type is ignored, with no dialog shown.
					if (mimetype.equals("image/jpeg")
							|| mimetype.equals("image/jpg")
							|| mimetype.equals("image/jp_")
							|| mimetype.equals("application/jpg")
							|| mimetype.equals("application/x-jpg")
							|| mimetype.equals("image/pjpeg")
							|| mimetype.equals("image/vnd.swiftview-jpeg")
							|| mimetype.equals("image/x-xbitmap")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(LoadUrlActivity.this);
						builder.setTitle("温馨提示")
								.setMessage("是否要设为壁纸？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												pd.show();
													// The download and setBitmap run off the UI thread;
													// only the dialog hide is sent back.
													new Thread() {
														public void run() {
															try {
																byte[] data = JalvadorUtil
																		.getImage(new URL(
																				url));
																if (data != null) {
																	Bitmap bm = BitmapFactory
																			.decodeByteArray(
																					data,
																					0,
																					data.length);
																	wallpaperManager
																			.setBitmap(bm);
																}
															} catch (MalformedURLException e) {
																e.printStackTrace();
															} catch (Exception e) {
																e.printStackTrace();
																// MalformedURLException is only printed, while every
																// other failure is also passed to
																// JalvadorUtil.showNetworkError.
																JalvadorUtil.showNetworkError(LoadUrlActivity.this, handler);
															} finally {
																// Posted through the handler because this code runs
																// on the worker thread; it runs after both success
																// and failure.
																handler.post(new Runnable() {

																	@Override
																	public void run() {
																		if (pd
																				.isShowing()) {
																			pd.hide();
																		}
																	}
																});
															}
														}
													}.start();
											}

										}).setNegativeButton("取消", null).create()
								.show();
							}
		}		});

		wv.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView's own loading, so the page is shown by loadurl
				// with the spinner.
				loadurl(view, url);
				return true;
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only the final value hides the dialog; intermediate progress leaves it showing.
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		pd.setMessage("数据载入中，请稍候...");

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history while there is any, and only then closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			// 返回键退回
			wv.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键退出
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void loadurl(final WebView view, final String url) {
		new Thread() {
			public void run() {

				// Message 0 and the posted load go into the same main-thread queue, so the dialog
				// is shown before loading starts.
				handler.sendEmptyMessage(0);
				// The WebView may only be touched on the main thread.
				handler.post(new Runnable() {
					public void run() {
						view.loadUrl(url);
					}
				});
			}
		}.start();
	}
}
