/*
 * Shows one news article chosen by the article_id extra. `onCreate` wires the views and calls
 * `LoadData`, which fetches the article on a worker thread. The worker then posts runnables to the
 * UI thread: one loads the HTML body into the WebView, and one fills in the title and date. A
 * finally block always posts the dismissal of the loading dialog. Any exception during setup is
 * caught and logged, which can leave the screen partly initialised.
 */
package com.jalvador.kadokawa.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.formssi.util.JalvadorUtil;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.pojo.News;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新闻详情
 * 显示某条新闻的详细信息。
 */

public class NewsDetailActivity extends Activity {
	TextView    titleView;
	TextView    contentView;
	TextView    pubtimeView;
	TextView    textNewsHead;
	LinearLayout        convertView;
	WebView				webView;
	/**
	 * Replaced by the worker's result before the runnables that read it are posted.
	 */
	News        		newDetail = new News();
	Jalvador      		jalvador = new Jalvador();
	private Handler         _handler = new Handler();
	/**
	 * `getLong` yields 0 if the key is absent; if there are no extras at all, the outer catch logs
	 * the failure.
	 */
	long				article_id;
	ProgressDialog loadingdialog;
	
	ImageButton	newsView;
	
	/**
	 * 一屏新闻详情画面
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Shopexlog","newsdetail onCreate");
		setContentView(R.layout.newsdetail);

		try{
			// Must be created before `LoadData`, which shows it at once.
			loadingdialog=JalvadorUtil.createProgressDialog(NewsDetailActivity.this,"","数据载入中，请稍候...", true);
			 
			article_id = this.getIntent().getExtras().getLong("article_id");
			Log.d("Shopexlog"," detail Begin articleID" + String.valueOf(article_id));
			
	        titleView   = (TextView) findViewById(R.id.textNewsTitle);
	        pubtimeView   = (TextView) findViewById(R.id.textTime);
	        textNewsHead = (TextView) findViewById(R.id.textNewsHead);
	        webView  = (WebView) findViewById(R.id.webView1);
	        webView.getSettings().setJavaScriptEnabled(true);  
	        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); 
	        webView.requestFocus(View.FOCUS_DOWN); 
	        //显示页面
	        LoadData();
	        ImageButton imagepre=(ImageButton)findViewById(R.id.imagepre);
	        imagepre.setVisibility(View.VISIBLE);
	        imagepre.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Closes the dialog if the fetch is still running before leaving.
					if(loadingdialog.isShowing()){
						loadingdialog.dismiss();
					}
					finish();
				}});
		}catch(Exception e){
			e.printStackTrace();
			Log.e("Shopexlog","error", e);
		}
	}
	
	/**
     * 显示该条新闻的详细信息
     * 
     */
	private void LoadData() {
      
		Log.d("Shopexlog" , "News Detail InitViewBegin");
        
		loadingdialog.show();
		
        Thread t1 = new Thread() {
            public void run() {
                try {
                	Log.d("Shopexlog" ,"Begin");
                	newDetail=jalvador.getNewsdetail(article_id);
                	
                	_handler.post(new Runnable() {
                		public void run() {
                			WebSettings webSettings = webView.getSettings();  
                			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);  
                			// Renders the content string as UTF-8 HTML with no base URL.
                			webView.loadDataWithBaseURL( null,newDetail.getContent(),"text/html", "utf-8",null );
                		}
                	});
                	
                	Log.d("Shopexlog" ,"News Detail articleID:" + String.valueOf(newDetail.getArticle_id()));                	
                    _handler.post(new Runnable() {
                        public void run() {
                        	try
                        	{
                        		titleView.setText(newDetail.getTitle());
                        		//发布时间
                        		Date pubdate = new Date(newDetail.getPubTime() * 1000L);
                        		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        		pubtimeView.setText("发布日期：" + formatter.format(pubdate));
                        		textNewsHead.setText("新闻明细");
                        	}catch(Exception e){
                        		e.printStackTrace();
                        		Log.e("Shopexlog","error",e);
                           }	
                        }
                    });
                                        
                }catch (JalvadorException e) {
                	e.printStackTrace();
                	Log.e("Shopexlog","error", e);
				}finally{
					// Posted whether the fetch succeeded or threw. Handler runnables run in
					// posting order, so on success the content and title are set before the dialog
					// closes.
					_handler.post(new Runnable() {
                        public void run() {
                        	loadingdialog.dismiss();
                        }
                    });
				}
            }
        };
        t1.start();//启动数据装载线程
	}	
}
