/*
 * Shows category images, a search box and a rotating advertisement banner. A shared click listener
 * sends each category image's tag as a long "CAT_ID" extra to ProductListActivity, and the search
 * button sends the trimmed text there as "search_txt". showAd fetches the advertisement list on a
 * background thread, then starts a second thread that posts a banner change every five seconds
 * until onDestroy stops it.
 */
package com.jalvador.kadokawa.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.formssi.util.AsyncImageLoader;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.pojo.Advertisement;

import java.util.ArrayList;
import java.util.List;

public class CategoryListActivity extends Activity {
	//商品图片本地目录
	private static final String goods_PATH =Environment.getExternalStorageDirectory().getPath()+ "/kadokawa/goods/";
	
	ImageView btnLightNovel, btnLightNovelT, btnComics, btnMagazine, btnGoods, btnSet,adImage;
	ImageButton btn_search;
	EditText txt_search;
	
	//广告LIST
	private List<Advertisement> adList = new ArrayList<Advertisement>();
	//自动广告停止标识
	private boolean adFlag=true;
	//自动广告对象
	private Thread adThread;
	
	private Jalvador jalvador = new Jalvador();
	/**
	 * Created during construction on the main thread, so it binds to the main looper and the
	 * rotation thread's posted Runnables run where adImage may be touched.
	 */
	private Handler _handler = new Handler();
	//声明异步图片加载对象
	private AsyncImageLoader imageLoader=new AsyncImageLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorylist);
		// 初始化
		initControl();
		// Set Listener
		setListener();
		// 广告显示
		showAd();
	}
    
	/**
	 * 初始化ImageButton與txt
	 */
	private void initControl() {
		btnLightNovel = (ImageView) findViewById(R.id.btnLightNovel);
		// btnCategoryClick casts each tag back to Integer, so any non-Integer tag here would make
		// that cast throw.
		btnLightNovel.setTag(2);
		btnComics = (ImageView) findViewById(R.id.btnComics);
		btnComics.setTag(3);
		btnMagazine = (ImageView) findViewById(R.id.btnMagazine);
		btnMagazine.setTag(5);
		btnGoods = (ImageView) findViewById(R.id.btnGoods);
		btnGoods.setTag(6);
		btnSet = (ImageView) findViewById(R.id.btnSet);
		btnSet.setTag(14);
		btnLightNovelT = (ImageView) findViewById(R.id.btnLightNovelT);
		btnLightNovelT.setTag(37);

		btnLightNovel.setOnClickListener(btnCategoryClick);
		btnComics.setOnClickListener(btnCategoryClick);
		btnMagazine.setOnClickListener(btnCategoryClick);
		btnGoods.setOnClickListener(btnCategoryClick);
		btnSet.setOnClickListener(btnCategoryClick);
		btnLightNovelT.setOnClickListener(btnCategoryClick);
		
		adImage = (ImageView) findViewById(R.id.adImage1);
		
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(ClickSearch);
		txt_search = (EditText) findViewById(R.id.editText1);
	}

	/**
	 * Set Listener
	 */
	private void setListener() {
		btnLightNovel.setOnClickListener(this.btnCategoryClick);
	}

	// 分类点击，进入商品列表
	private View.OnClickListener btnCategoryClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intn = new Intent(CategoryListActivity.this,
					ProductListActivity.class);
			// The boxed int is unboxed and widened to long, the type the extra is stored as.
			int cat_id = (Integer) v.getTag();
			intn.putExtra("CAT_ID", (long) cat_id);
			startActivity(intn);
		}
	};
    
	 /**
     * 检索
     */
    private View.OnClickListener ClickSearch = new View.OnClickListener() {
    	public void onClick(View v) {
    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
    		imm.hideSoftInputFromWindow(txt_search.getWindowToken(), 0);
       		String searchTxt=txt_search.getText().toString();
    		// Whitespace-only input starts no search, though the keyboard was already hidden
    		// above.
    		if(!searchTxt.trim().equals(""))
    		{
    			Intent intent = new Intent(CategoryListActivity.this, ProductListActivity.class);
    			intent.putExtra("search_txt", searchTxt.trim());
    			startActivity(intent);
    			Log.d("Shopexlog", "->Search参数:"+searchTxt.trim());
    		}
    	}
    };
    
	/**
	 * 广告显示
	 */
	private void showAd() {
		// 声明提供数据的线程
		Thread t1 = new Thread() {
			public void run() {
				try {
					//获取广告信息
					adList = jalvador.getAdvertisement();
					//广告自动切换
					adThread=new Thread(){
						public void run() {
						      for(int i=1;adFlag;i++){
						    	 // Copies the counter into a final local so each posted Runnable
						    	 // keeps the value of its own pass.
						    	 final int index=i;
						         _handler.post(new Runnable(){
						        	public void run() {
						        		 // index starts at 1, so with 3 ads the order is position
						        		 // 1, 2, 0, 1, and the first ad shown is the second in the
						        		 // list. With no ad there is nothing to show.
						        		 if (adList.size() == 0) return;
						        		 int position = index % adList.size();
						        		 Log.d("Shopexlog","position:"+position);
						        		 String thumbnailPath = goods_PATH;
										 String imageurl = adList.get(position).getUrl();
										 Log.d("Shopexlog","imageurl:"+imageurl);
										 String thumbnailName = imageurl.substring(imageurl.indexOf("http://")+7).replace("/", ".");
										 imageLoader.loadBitmap(imageurl,thumbnailPath,thumbnailName, new AsyncImageLoader.ImageCallback() {
											public void imageLoaded(Bitmap bm,String imageUrl) {
											  // Both branches set full width, content height and
											  // FIT_XY scaling; a failed load shows the noicon
											  // drawable as the background.
											  if(bm==null){//出现异常或者取值返回为null
												  adImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.noicon));
												  adImage.setLayoutParams(new RelativeLayout.LayoutParams(
																	RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
											      adImage.setScaleType(ImageView.ScaleType.FIT_XY);
											  }else{
												  adImage.setImageBitmap(bm);
												  adImage.setLayoutParams(new RelativeLayout.LayoutParams(
																	RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
												  adImage.setScaleType(ImageView.ScaleType.FIT_XY);
											   	}
											}
										 });
						        	}
						         });
							try {
								// An interrupt ends the wait early and is only logged; the loop
								// then stops only if adFlag is false.
								Thread.sleep(5*1000);//每5秒换一次广告 
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						      }
						}
					};
					Log.d("Shopexlog", "adList.count" + adList.size());
					adThread.start();
				}catch (JalvadorException e) {
					e.printStackTrace();
				}
			}
		};
		// onCreate does not wait, so no banner change is posted until the list has arrived.
		t1.start();
	}

	@Override
	protected void onDestroy() {
		// Ends the ad rotation: its loop stops once adFlag is false, and the interrupt ends its wait.
		adFlag = false;
		if (adThread != null) {
			adThread.interrupt();
		}
		super.onDestroy();
	}
}
