/*
 * Shows the name and HTML introduction of the product passed in the "GOODS" extra. The
 * introduction is loaded into a JavaScript-enabled WebView while a cancelable loading dialog is
 * up, and the back button finishes the activity.
 */
package com.jalvador.kadokawa.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.formssi.util.JalvadorUtil;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.pojo.Goods;

public class ProductDetailDescriptionActivity extends Activity {
	WebView webView;
	Goods product;
	ProgressDialog loadingdialog;
	private Handler _handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdetail_description);

		product = (Goods) this.getIntent().getExtras().get("GOODS");
		TextView _textNewsHead = (TextView) findViewById(R.id.textNewsHead);
		_textNewsHead.setText(product.getName());//设置商品名称
		// The last argument lets the user cancel this dialog. It is dismissed once the load call has
		// been issued.
		this.loadingdialog = JalvadorUtil.createProgressDialog(this, "", "数据载入中，请稍候...", true);
		loadingdialog.show();
		webView = (WebView) findViewById(R.id.tvproductdescription);
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置滚动条样式
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 焦点落在Webview上
		webView.requestFocus(View.FOCUS_DOWN);
		// The thread only posts two runnables to the UI-thread Handler, in order: the load first,
		// then the dismiss. The dialog therefore closes once the load call has been issued.
		new Thread() {
			public void run(){
				// The WebView is used on the UI thread only, so its calls are posted there.
				_handler.post(new Runnable() {
					
					public void run() {
						WebSettings webSettings = webView.getSettings();
						webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
						// With a null base URL the intro string is rendered as a complete HTML
						// document decoded as UTF-8.
						webView.loadDataWithBaseURL(null, product.getIntro(), "text/html", "utf-8", null);
					}
				});
				_handler.post(new Runnable() {
					
					public void run() {
						loadingdialog.dismiss();
					}
				});
			}
		}.start();
		
		ImageButton imagepre=(ImageButton)findViewById(R.id.imagepre);
    	imagepre.setVisibility(View.VISIBLE);
    	//页面跳转
        imagepre.setOnClickListener(new View.OnClickListener(){
        	
			@Override
			public void onClick(View v) {
				ProductDetailDescriptionActivity.this.finish();
				
			}
        });
	}
}
