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
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.pojo.Goods;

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
		 * Maps a child activity's class name to its decor view. Each tab's activity is started
		 * once and then only shown or hidden.
		 */
		HashMap<String,View> existViews=new HashMap<String,View>();
		GridView productgvTopBar;
		LinearLayout productmenuContainer;
		public FrameLayout productContainer;
		private Handler _handler=new Handler();
		/**
		 * Defaults to 1. ShowView also turns a missing or zero GOODS_COUNT into 1.
		 */
		private int goods_count=1;
		ProgressDialog loadingdialog=null;
		private Jalvador jalvador=new Jalvador();
		private long goods_id;
		/**
		 * Stays null until the background fetch in ShowView succeeds.
		 */
		private Goods goodData;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.productdetail);
			loadingdialog=JalvadorUtil.createProgressDialog(
					ProductDetailActivity.this, "", "数据载入中，请稍候...", true);
			
			
			// The fetch starts before the views below are looked up. This still works because
			// SwitchActivity(0) is posted and runs only after onCreate returns.
			ShowView();
			
			

			
			productgvTopBar = (GridView) findViewById(R.id.productgvTopBar);
			productmenuContainer = (LinearLayout) findViewById(R.id.productmenuContainer);
			List<MenuItem> menuData= getMenuData();
			//得到屏幕的宽度
	        DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth=dm.widthPixels;
				
			android.view.ViewGroup.LayoutParams lp=productmenuContainer.getLayoutParams();
			lp.width=screenWidth;
			productmenuContainer.setLayoutParams(lp);
			
			
			MenuAdapter adapter=new MenuAdapter(getBaseContext(),menuData);
			productgvTopBar.setAdapter(adapter);
			productgvTopBar.setSelector(new ColorDrawable(0));
			productgvTopBar.setGravity(Gravity.CENTER);
			productgvTopBar.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Tab clicks are ignored until goodData has loaded, because the children are
					// given goodData.
					if (goodData!=null) {
						SwitchActivity(arg2);
					}
				}
			});
			productContainer = (FrameLayout) findViewById(R.id.productContainer);

		}
		
		private void SwitchActivity(int i){
				Log.i("i", "1");
			MenuAdapter menuAdapter=(MenuAdapter) productgvTopBar.getAdapter();
			menuAdapter.SetFocus(i);
			menuAdapter.notifyDataSetChanged();
			Log.i("i", "2");

			String intentName="";
		    Log.i("i", "3");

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
		    		 // ACTION_TYPE is forwarded to the child only when it equals "EDIT". Any other
		    		 // value is dropped.
		    		 if(getIntent().getExtras().getString("ACTION_TYPE")!=null){
		    			 if(getIntent().getExtras().getString("ACTION_TYPE").equals("EDIT")){
		    				 intent.putExtra("ACTION_TYPE", "EDIT");
		    			 }
		    		 }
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
	        	// GOODS_ID must be stored as a long, because of the cast to Long and its unboxing.
	        	goods_id=(Long) bundle.get("GOODS_ID");
	        	goods_count=bundle.getInt("GOODS_COUNT");
	        	// getInt returns 0 when the key is absent, so zero means "not given".
	        	if(goods_count==0) goods_count=1;
	        }
	        Log.d("Shopexlog","商品id:"+goods_id);
	        loadingdialog.show();
			Thread thread=new Thread(){
				@Override
				public void run(){
					try {
						goodData=jalvador.getGoodsById(goods_id);
						// Posted to the UI thread, because SwitchActivity touches views and the
						// local activity manager.
						_handler.post(new Runnable(){
				             public void run(){
				                    SwitchActivity(0);
				             }
				        });
				        
					   
				    } catch (JalvadorException e){
				    	e.printStackTrace();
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
		 * backgrounds in MenuAdapter.
		 */
		private List<MenuItem> getMenuData(){
			List<MenuItem> menuData= new ArrayList<MenuItem>();
			menuData.add(new MenuItem("简介",R.drawable.introduction1,R.drawable.introduction2));
			menuData.add(new MenuItem("详情",R.drawable.details1,R.drawable.details2));
			return menuData;
		}
		
		/**
		 * menuImagePath is the normal icon and menuImagePath2 is the selected icon. isSelected
		 * picks between them.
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
		
		
		public class MenuAdapter extends BaseAdapter {
			/**
			 * Collects every row view this adapter has returned. It is read only for the count
			 * logged in SetFocus.
			 */
			List<View> holders=new ArrayList<View>();
			private Context mContext;
			private List<MenuItem> menuData;		
			private LayoutInflater mInflater;
			
			ImageView img_menuitem;//图片
			TextView tv_menuitem;//文字
	 
			public MenuAdapter(Context c,List<MenuItem> mData) {
				mContext = c;
				menuData=mData;
				mInflater=LayoutInflater.from(c);
			}

			@Override
			public int getCount() {
				return menuData.size();
			}

			@Override
			public Object getItem(int arg0) {
				return menuData.get(arg0);
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				  
				if(v==null){
					v=mInflater.inflate(R.layout.ourmenuitem, null);
				}
				// The contains check keeps a recycled convertView from being added twice.
				if(!holders.contains(v)){
					holders.add(v);
				}				
				img_menuitem=(ImageView) v.findViewById(R.id.img_menuitem);
				tv_menuitem=(TextView) v.findViewById(R.id.tv_menuitem);
				
				MenuItem item=menuData.get(position);				
				if(item.isSelected()){
					img_menuitem.setImageResource(item.getMenuImagePath2());
					tv_menuitem.setTextColor(Color.WHITE);
					// Only positions 0 and 1 get a background. A row at any other position keeps
					// whatever background its view already had.
					switch(position){
					case 0:
						v.setBackgroundResource(R.drawable.listitem6press);
						break;
					case 1:
						v.setBackgroundResource(R.drawable.listitem7press);
						break;
					}
				}
				else{
					img_menuitem.setImageResource(item.getMenuImagePath());
					tv_menuitem.setTextColor(Color.GRAY);
					switch(position){
					case 0:
						v.setBackgroundResource(R.drawable.listitem6);
						break;
					case 1:
						v.setBackgroundResource(R.drawable.listitem7);
						break;
					}
				}
				
				tv_menuitem.setText(item.getMenuText());
				
				return v;
			}
			/**
			 * Clears every other item, then selects index, so exactly one item ends up selected.
			 * The index must be within menuData. Callers must call notifyDataSetChanged for the
			 * change to be drawn.
			 */
			public void SetFocus(int index){
				Log.d("Shopexlog","index:"+index+",holders:"+holders.size());
				
				for(int i=0;i<menuData.size();i++){
					if(i!=index){
						menuData.get(i).setSelected(false);
					}
				}
				menuData.get(index).setSelected(true);
			}
		}

	}
