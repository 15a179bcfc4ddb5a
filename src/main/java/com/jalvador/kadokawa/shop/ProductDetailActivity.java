/*
 * Shows one product in two tabs, a summary and a description, each a child activity placed in
 * productContainer. onCreate creates the progress dialog and calls ShowView, which reads GOODS_ID
 * and GOODS_COUNT from the extras and fetches the Goods on a worker thread, then posts
 * SwitchActivity(0) to the main thread. SwitchActivity starts a tab's activity once, passing the
 * goods, the count and an "EDIT" action type when one was given, caches its view in existViews and
 * shows only that view. Tab taps do nothing until goodData has been loaded.
 */
package com.jalvador.kadokawa.shop;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.formssi.util.JalvadorUtil;
import com.formssi.util.OurMenuAdapter;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.pojo.Goods;
import com.jalvador.kadokawa.pojo.OurMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

	/***
	 * 菜单内容容器
	 * @ClassName: ProductDetailActivity 
	 */
	public class ProductDetailActivity extends ActivityGroup {
		/**
		 * Class name to cached decor view of the child activity started for that tab; an entry
		 * exists only after that tab was first opened.
		 */
		HashMap<String,View> existViews=new HashMap<String,View>();
		GridView productgvTopBar;
		LinearLayout productmenuContainer;
		public FrameLayout productContainer;
		private Handler _handler=new Handler();
		/**
		 * Quantity forwarded to the child activities; starts at 1 and is replaced by the
		 * GOODS_COUNT extra.
		 */
		private int goods_count=1;
		ProgressDialog loadingdialog=null;
		private Jalvador jalvador=new Jalvador();
		private long goods_id;
		private Goods goodData;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.productdetail);
			loadingdialog=JalvadorUtil.createProgressDialog(
					ProductDetailActivity.this, "", "数据载入中，请稍候...", true);
			
			
			// Called before the top bar is looked up; this works because SwitchActivity(0) reaches
			// the main thread through _handler only after onCreate has finished.
			ShowView();
			
			

			
			productgvTopBar = (GridView) findViewById(R.id.productgvTopBar);
			productmenuContainer = (LinearLayout) findViewById(R.id.productmenuContainer);
			List<OurMenuItem> menuData= getMenuData();
			//得到屏幕的宽度
	        DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth=dm.widthPixels;
				
			ViewGroup.LayoutParams lp=productmenuContainer.getLayoutParams();
			lp.width=screenWidth;
			productmenuContainer.setLayoutParams(lp);
			
			
			OurMenuAdapter adapter=new OurMenuAdapter(getBaseContext(),menuData);
			productgvTopBar.setAdapter(adapter);
			productgvTopBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
			productgvTopBar.setGravity(Gravity.CENTER);
			productgvTopBar.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// goodData is null until getGoodsById returns, and stays null if it throws, so
					// early taps are ignored.
					if (goodData!=null) {
						SwitchActivity(position);
					}
				}
			});
			productContainer = (FrameLayout) findViewById(R.id.productContainer);

		}
		
		private void SwitchActivity(int i){
				Log.i("i", "1");
			OurMenuAdapter menuAdapter=(OurMenuAdapter) productgvTopBar.getAdapter();
			menuAdapter.SetFocus(i);
			menuAdapter.notifyDataSetChanged();
			Log.i("i", "2");

			String intentName="";
		    Log.i("i", "3");

			// Index 0 opens the summary activity and 1 the description one, in the same order as
			// getMenuData.
			switch(i)
		     {
		         case 0://简介
		             intentName="com.jalvador.kadokawa.shop.ProductDetailBasicActivity";
		        	 break;
		         case 1://详情
		             intentName="com.jalvador.kadokawa.shop.ProductDetailDescriptionActivity";
		        	 break;
		     }
		     if(!existViews.containsKey(intentName)){
		    	 try {
		    		 Intent intent=new Intent(this,Class.forName(intentName));//切换Activity类
		    		 intent.putExtra("GOODS", goodData);
		    		 intent.putExtra("GOODS_COUNT", goods_count);
		    		 // Only the value "EDIT" is passed on; any other ACTION_TYPE, or none, leaves
		    		 // the extra out.
		    		 if(getIntent().getExtras().getString("ACTION_TYPE")!=null){
		    			 if(getIntent().getExtras().getString("ACTION_TYPE").equals("EDIT")){
		    				 intent.putExtra("ACTION_TYPE", "EDIT");
		    			 }
		    		 }
		    		 // The class name doubles as the local activity id, matching the existViews
		    		 // key.
		    		 Window window = getLocalActivityManager().startActivity(intentName,intent);//启动Activity
		    		 existViews.put(intentName, window.getDecorView());
		    		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		 Log.d("Shopexlog","addview:"+intentName+","+intent.toString());
		    		 productContainer.addView(window.getDecorView(),ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
				 } catch (ClassNotFoundException e) {
					e.printStackTrace();
				 }
		     }
		     
		     Iterator<String> it=existViews.keySet().iterator();
		     while(it.hasNext()) {
		    	String key=it.next();
		        //只显示需要显示的那个View，其余隐藏
		        if(key!=intentName){
		        	existViews.get(key).setVisibility(View.INVISIBLE);
		        }else{
			       Log.d("Shopexlog","置为显示"+key);
			       existViews.get(key).setVisibility(View.VISIBLE);
		        } 
		     }    
		}
		
		private void ShowView(){
			Bundle bundle=getIntent().getExtras();
	        if(bundle!=null){
	        	// GOODS_ID must be stored as a Long for this cast; without extras goods_id stays 0
	        	// and that id is requested.
	        	goods_id=(Long) bundle.get("GOODS_ID");
	        	goods_count=bundle.getInt("GOODS_COUNT");
	        	// getInt yields 0 when GOODS_COUNT is absent, so a missing or zero count becomes
	        	// 1, while a count of 3 is kept as 3.
	        	if(goods_count==0) goods_count=1;
	        }
	        Log.d("Shopexlog","商品id:"+goods_id);
	        loadingdialog.show();
			Thread thread=new Thread(){
				@Override
				public void run(){
					try {
						// Network call on the worker thread; goodData is set only when it returns
						// normally.
						goodData=jalvador.getGoodsById(goods_id);
						_handler.post(new Runnable(){
				             public void run(){
				                    SwitchActivity(0);
				             }
				        });
				        
					   
				    } catch (JalvadorException e){
				    	e.printStackTrace();
				    	// On failure an error is shown through the handler and no tab is opened.
				    	JalvadorUtil.showNetworkError(ProductDetailActivity.this, _handler);
				    } finally {
				        // Runs after both success and JalvadorException, so the dialog is always
				        // dismissed.
				        _handler.post(new Runnable() {
					           public void run() {
					        	  loadingdialog.dismiss();
					           }
					    });
				    }		
				}
			};
			thread.start();
		}
		
		
		/**
		 * The order of entries sets the tab index used in SwitchActivity and the per-position
		 * backgrounds in OurMenuAdapter.
		 */
		private List<OurMenuItem> getMenuData(){
			List<OurMenuItem> menuData= new ArrayList<OurMenuItem>();
			menuData.add(new OurMenuItem("简介",R.drawable.introduction1,R.drawable.introduction2));
			menuData.add(new OurMenuItem("详情",R.drawable.details1,R.drawable.details2));
			return menuData;
		}
		
		/**
		 * Value holder for a menu label, a selected flag and two drawable resource ids, taking the
		 * same constructor arguments as the OurMenuItem entries built above.
		 */
		public class MenuItem{
			private String menuText;
			private boolean isSelected;
			public boolean isSelected() {
				return isSelected;
			}
			public void setSelected(boolean isSelected) {
				this.isSelected = isSelected;
			}

			private int menuImagePath;	
			
			public int getMenuImagePath2() {
				return menuImagePath2;
			}
			public void setMenuImagePath2(int menuImagePath2) {
				this.menuImagePath2 = menuImagePath2;
			}

			private int menuImagePath2;
			public MenuItem(String menuText, int menuImagePath,int menuImagePath2) {
				this.menuText = menuText;
				this.menuImagePath = menuImagePath;
				this.menuImagePath2 = menuImagePath2;
			}
			public String getMenuText() {
				return menuText;
			}

			public int getMenuImagePath() {
				return menuImagePath;
			}
		}
		
		
	}
