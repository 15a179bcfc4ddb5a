/*
 * Shows a forum page in a WebView with a spinner dialog while pages load. Each load goes through
 * loadurl: it signals the handler to show the dialog, then loads the page on the UI thread. When
 * the chrome client reports progress 100, it signals the handler to hide the dialog. Back steps
 * through page history before closing the screen.
 */
package com.jalvador.kadokawa.bbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jalvador.kadokawa.R;

public class BBSActivity extends Activity{

	WebView wv;
	ProgressDialog pd;
	Handler handler;
	ImageView backToMain;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs);
		init();
		// Must be assigned before the loadurl call below, because that call's worker thread sends
		// to it straight away.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(!Thread.currentThread().isInterrupted()){
					try {
						// 0 shows the loading dialog, 1 hides it
						switch (msg.what) {
						case 0:pd.show();
							break;
						case 1:pd.dismiss();
							break;
						default:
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
		loadurl(wv, "http://www.forum.example/mobile/?act=bbs");
	}
	
	public void init(){
		backToMain = (ImageView)findViewById(R.id.backToMain);
		backToMain.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				BBSActivity.this.finish();
			}
		});
		
		wv = (WebView)this.findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.requestFocus(WebView.FOCUS_DOWN);
		wv.setWebViewClient(new WebViewClient() {
			// Returning true keeps links inside this WebView and sends them through loadurl, so
			// each one shows the dialog again.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				return true;
			}
		});
		
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				
				// Only the final value hides the dialog; values such as 10 or 80 leave it showing.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候...");
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through page history first; only when there is none does it finish the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
			wv.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends message 0 so the dialog is shown through the handler, then posts loadUrl from a new
	 * worker thread to the UI thread, where WebView must be called.
	 */
	public void loadurl(final WebView view, final String url) {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(0);
				handler.post(new Runnable() {
					public void run() {
						view.loadUrl(url);
					}
				});
			}
		}.start();
	}
}
