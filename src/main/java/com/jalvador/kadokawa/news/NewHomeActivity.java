/*
 * Renders the home screen inside a parent `HomeActivity`, casting `getParent()` for tab switching,
 * the news list and the back key. Tiles do one of three things: switch the parent's tab through
 * `SwitchActivity`, open `NewsListActivity` with the parent's `NewsList`, or open
 * `LoadUrlActivity` with a fixed URL. The search box starts `ProductListActivity`. `showAd`
 * fetches the advertisement list on one thread, then starts a loop thread that every five seconds
 * posts a runnable showing the next ad image. That image is loaded by `AsyncImageLoader` into an
 * external-storage folder. `onDestroy` stops the loop through `adFlag` and an interrupt.
 */
package com.jalvador.kadokawa.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.formssi.util.AsyncImageLoader;
import com.jalvador.kadokawa.HomeActivity;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.more.LoadUrlActivity;
import com.jalvador.kadokawa.pojo.Advertisement;
import com.jalvador.kadokawa.shop.ProductListActivity;

import java.util.ArrayList;
import java.util.List;

public class NewHomeActivity extends Activity  {
		
		/**
		 * Evaluated once when the class loads and passed to `loadBitmap` as the folder for
		 * downloaded ad images.
		 */
		private static final String goods_PATH = Environment.getExternalStorageDirectory().getPath()+"/kadokawa/goods/";
	
		ImageView 	btnNews,btnShop,btnCart,btnBBS,btnPic,btnRead,btnTKPlus,btnTKStore;
		ImageButton btn_search;
		EditText txt_search;
		
		/**
		 * Replaced wholesale by the fetch thread and read by runnables on the UI thread. It starts
		 * empty, so early ticks return at the size check.
		 */
		private List<Advertisement> adList = new ArrayList<Advertisement>();
		/**
		 * `volatile` so that the loop thread sees the false written by `onDestroy` on the main
		 * thread.
		 */
		private volatile boolean adFlag = true;
		/**
		 * Assigned by the fetch thread. It stays null if the fetch threw or has not finished,
		 * hence the null check in `onDestroy`.
		 */
		private Thread adThread;
		
		private Jalvador jalvador = new Jalvador();
		private Handler _handler = new Handler();
		private AsyncImageLoader imageLoader = new AsyncImageLoader();
		
		ImageView adImage;
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.newhome);
	        setTitle("首页");
	        initControl();
	        setListener();
	        showAd();
	    }
	    
	    private void initControl(){
	    	btnNews = (ImageView)findViewById(R.id.btnNews);    	
	    	btnShop = (ImageView)findViewById(R.id.btnShop);
	    	btnCart = (ImageView)findViewById(R.id.btnCart);
	    	btnBBS = (ImageView)findViewById(R.id.btnBBS);
	    	btnPic = (ImageView)findViewById(R.id.btnPic);
	    	btnRead = (ImageView)findViewById(R.id.btnRead);
	    	btnTKPlus = (ImageView)findViewById(R.id.btnTKPlus);
	    	btnTKStore = (ImageView)findViewById(R.id.btnTKStore);  
	    	
	    	adImage = (ImageView)findViewById(R.id.adImage1);
	    	btn_search = (ImageButton)findViewById(R.id.btn_search);
	    	btn_search.setOnClickListener(ClickSearch);
	    	txt_search = (EditText)findViewById(R.id.editText1);
	    }
	    
	    private void setListener(){
	    	
	    	btnNews.setOnClickListener(new View.OnClickListener(){
       			@Override
       			public void onClick(View view) {
       				Intent intent = new Intent();   
       				// Hands the parent's `NewsList` to the news list screen; the cast fails with
       				// ClassCastException if the parent is not a `HomeActivity`.
       				intent.putExtra("NEWSLIST", ((HomeActivity)getParent()).NewsList);   			               
       				intent.setClass(NewHomeActivity.this, NewsListActivity.class);
       				startActivity(intent);       				
       			}
       		
    		});
	    	
	    	btnShop.setOnClickListener(new View.OnClickListener(){
       			@Override
       			public void onClick(View view) {
       				((HomeActivity)getParent()).SwitchActivity(1);
       			}
       		
    		});
	    	
	    	btnCart.setOnClickListener(new View.OnClickListener(){
       			@Override
       			public void onClick(View view) {
       				((HomeActivity)getParent()).SwitchActivity(2);
       			}
       		
    		});
	    	
	    	btnBBS.setOnClickListener(new View.OnClickListener(){
       			@Override
       			public void onClick(View view) {
       				((HomeActivity)getParent()).SwitchActivity(3);
       			}
       		
    		});
	    	
	    	btnPic.setOnClickListener(new View.OnClickListener(){
       			@Override
       			public void onClick(View view) {
       				// Each web tile opens `LoadUrlActivity` with its address in the URL extra.
       				Intent intent = new Intent(NewHomeActivity.this,LoadUrlActivity.class);
       				String url = "http://www.shop-portal.example/mobile/?act=wp";       							
       				intent.putExtra("URL", url);
       				startActivity(intent);
       				
       			}
       		
    		});
	    	
	    	btnRead.setOnClickListener(new View.OnClickListener(){
       			@Override
       			public void onClick(View view) {
       				Intent intent = new Intent(NewHomeActivity.this,LoadUrlActivity.class);
       				String url = "http://www.shop-portal.example/mobile/?act=rb";       							
       				intent.putExtra("URL", url);
       				startActivity(intent);
       			}
       		
    		});
	    	
	    	btnTKPlus.setOnClickListener(new View.OnClickListener(){
       			@Override
       			public void onClick(View view) {
       				Intent intent = new Intent(NewHomeActivity.this,LoadUrlActivity.class);
       				String url = "http://www.shop-portal.example/zt/xml/";       							
       				intent.putExtra("URL", url);
       				startActivity(intent);
       				
       			}
       		
    		});
	    	
	    	btnTKStore.setOnClickListener(new View.OnClickListener(){
       			@Override
       			public void onClick(View view) {
       				Intent intent = new Intent(NewHomeActivity.this,LoadUrlActivity.class);
       				String url = "http://store.shop-portal.example/";       							
       				intent.putExtra("URL", url);
       				startActivity(intent);
       				
       			}
       		
    		});
	    }
	    
	    /**
	     * 显示广告领域
	     */
	    private void showAd(){
	    	
	    	// Fetches the ad list once. If `getAdvertisement` throws, the loop thread is never
	    	// created and `adThread` stays null.
	    	Thread t1 = new Thread(){

	    		@Override
	    		public void run(){
	    			try {
	    				adList = jalvador.getAdvertisement();
	    				
	    				
	    				adThread = new Thread(){
	    					public void run(){
	    						int i = 0;
	    						while(adFlag){
	    							// The counter starts at 1, so with 3 ads the positions shown
	    							// are 1, 2, 0, 1, and so on; with one ad it is always 0. It is
	    							// copied to a final local because the runnable runs later on
	    							// the UI thread.
	    							final int index = ++i;
	    							_handler.post(new Runnable(){

										@Override
										public void run() {
											// Skips the tick while the list is empty, which also
											// avoids a modulo by zero.
											if (adList.size() == 0) return;
											int position = index % adList.size(); 
											Log.d("Shopexlog", "position:"+position);
											
											String path = goods_PATH;
											String imageurl = adList.get(position).getUrl();
											Log.d("Shopexlog", "imageurl:"+imageurl);
											String photoName = imageurl.substring(imageurl.indexOf("http://") + 7).replace("/", ".");
											imageLoader.loadBitmap(imageurl, path, photoName, new AsyncImageLoader.ImageCallback(){
												@Override
												public void imageLoaded(Bitmap bm,
														String imageUrl) {
													// A null bitmap shows the `noicon` drawable as
													// background; both branches then apply full width,
													// wrapped height and FIT_XY.
													if(bm == null){
														adImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.noicon));
														RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);	
														adImage.setLayoutParams(layout_params);
														adImage.setScaleType(ImageView.ScaleType.FIT_XY);
													}
													else{
														adImage.setImageBitmap(bm);
														RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);	
														adImage.setLayoutParams(layout_params);
														adImage.setScaleType(ImageView.ScaleType.FIT_XY);
													}
													
												}});
										}});
	    							
	    							// Waits 5000 ms between ticks. An interrupt from `onDestroy`
	    							// cuts the sleep short and is caught; the loop then sees
	    							// adFlag false and ends.
	    							try {
	    			                    //暂停
	    								Thread.sleep(5000);
	    			                } catch (InterruptedException e) {
	    			                    e.printStackTrace();
	    			                }
	    						}
	    					}};
	    				Log.d("Shopexlog", "adList.count"+adList.size());
	    				adThread.start();
	    				
	    			} catch (JalvadorException e) {
						e.printStackTrace();
					}
	    		}

			};
			
			t1.start();
	    }
	    
	    /**
	     * A field initializer, so the listener already exists when `initControl` attaches it.
	     */
	    private View.OnClickListener ClickSearch = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String searchStr = txt_search.getText().toString();
				// Whitespace-only input is ignored; the trimmed text is sent as search_txt.
				if(!searchStr.trim().equals("")){
					Intent intent=new Intent(NewHomeActivity.this,ProductListActivity.class);
					intent.putExtra("search_txt", searchStr.trim());
	      			startActivity(intent);
	      			Log.d("Shopexlog", "->Search参数:" + searchStr.trim());
				}
			}
		};
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean flag = true;
		    if (keyCode==KeyEvent.KEYCODE_BACK){
		    	// Back is forwarded to the parent and reported as handled, so this activity's own
		    	// default back handling does not run.
		    	getParent().onKeyDown(keyCode,event);
		    }else{
		    	flag = super.onKeyDown(keyCode, event);
		    }			
			return flag;
		}
		
		@Override
		protected void onDestroy() {
			// The flag is cleared before the interrupt, so the loop cannot start another iteration
			// after waking.
			adFlag = false;
			if (adThread != null) {
				adThread.interrupt();
			}
			super.onDestroy();
		}
}
