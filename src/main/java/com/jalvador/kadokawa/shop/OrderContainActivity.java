/*
 * Hosts the two order screens, order details and ordered goods, as child activities inside one
 * frame, switched by a two-cell top bar. onCreate shows a progress dialog and calls showView,
 * whose background thread takes the cart either from the "CART" extra (fast buy) or from
 * jalvador.getCarts using the saved cookie, then posts SwitchActivity(0) back to the main thread.
 * SwitchActivity starts each child activity at most once, caches its window view in existViews,
 * and makes only the chosen one visible. Tab taps are ignored until cartList has been set.
 */
package com.jalvador.kadokawa.shop;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.formssi.util.OurMenuAdapter;
import com.formssi.util.JalvadorUtil;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.pojo.Cart;
import com.jalvador.kadokawa.pojo.OurMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

	/***
	 * 菜单内容容器
	 * @ClassName: OrderContainActivity 
	 */
	public class OrderContainActivity extends ActivityGroup {
		/**
		 * Maps a child activity class name to the decor view of its window, so a tab's activity is
		 * started only on its first selection and later switches only change visibility.
		 */
		HashMap<String,View> existViews=new HashMap<String,View>();
		GridView ordergvTopBar;
		LinearLayout ordermenuContainer;
		public FrameLayout orderContainer;
		private Jalvador jalvador=new Jalvador();
		public ArrayList<Cart> cartList;
		private Handler _handler=new Handler();
		ProgressDialog loadingdialog=null;
		/**
		 * 1 when the cart came in through the intent extra, 0 when it was fetched from the server;
		 * passed on to the child activities as "ISFASTBUY".
		 */
		private int isfastbuy;//是否是立刻购买进入


		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.ordercontain);
			loadingdialog=JalvadorUtil.createProgressDialog(OrderContainActivity.this, "", "数据载入中，请稍候...", true);
			// showView runs before the views below are looked up; this works because its
			// SwitchActivity(0) is posted to _handler, which belongs to the main thread, so it
			// runs only after onCreate has returned and ordergvTopBar and orderContainer are set.
			showView();
			ordergvTopBar = (GridView) findViewById(R.id.ordergvTopBar);
			ordermenuContainer = (LinearLayout) findViewById(R.id.ordermenuContainer);
	        
			List<OurMenuItem> menuData= getMenuData();
			//得到屏幕的宽度
	        DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth=dm.widthPixels;
				
			// Stretches the menu container to the full screen width in pixels.
			ViewGroup.LayoutParams lp=ordermenuContainer.getLayoutParams();
			lp.width=screenWidth;
			ordermenuContainer.setLayoutParams(lp);
			
			OurMenuAdapter adapter=new OurMenuAdapter(getBaseContext(),menuData);
			ordergvTopBar.setAdapter(adapter);
			ordergvTopBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
			ordergvTopBar.setGravity(Gravity.CENTER);
			ordergvTopBar.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// cartList stays null until the loader thread sets it, and also when getCarts
					// throws, so taps before or without data do nothing instead of starting a
					// child with no cart.
					if (cartList!=null) {
						SwitchActivity(position);
					}
				}
			});
			orderContainer = (FrameLayout) findViewById(R.id.orderContainer);
		}
		
		/**
		 * 得到服务器上购物车商品列表
		 */
		private void showView(){
			loadingdialog.show();
			Thread thread=new Thread(){
				@Override
				public void run(){						
					try {
						//判断是否立刻下单还是普通下单
						Bundle bundle=getIntent().getExtras();
				        // Any extras at all select the fast-buy path: the single Cart under "CART"
				        // becomes a one-element list.
				        if(bundle!=null){
				        	Cart cartData=(Cart)getIntent().getExtras().get("CART");
							cartList=new ArrayList<Cart>();
							cartList.add(cartData);
				        	isfastbuy=1;
				        	
				        }else{
				        	// Normal checkout: the cart is read from the server with the cookie
				        	// kept in the private "Settings" preferences, or an empty string when
				        	// none is stored.
				        	SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
							String cookie = settings.getString("COOKIES", "");
							cartList=(ArrayList<Cart>)jalvador.getCarts(cookie);
							isfastbuy=0;
				        }
				        // View and LocalActivityManager calls must run on the main thread, so the
				        // first tab is opened through the handler rather than from this worker.
				        _handler.post(new Runnable(){
				             public void run(){
				                    SwitchActivity(0);
				             }
				        });			        
					} catch (JalvadorException e) {
						e.printStackTrace();
						JalvadorUtil.showNetworkError(OrderContainActivity.this, _handler);
					}
					finally{
						// Runs after both success and JalvadorException, so the dialog never stays
						// on screen.
						_handler.post(new Runnable(){
							public void run(){		
								loadingdialog.dismiss();
							}
						});
					}
				}
			};
			thread.start();
		}
		
		/***
		 * 切换
		 */
		private void SwitchActivity(int i){
				
			 // Marks tab i as focused in the adapter and redraws the bar so its highlight follows
			 // the selection.
			 OurMenuAdapter menuAdapter=(OurMenuAdapter) ordergvTopBar.getAdapter();
			 menuAdapter.SetFocus(i);
			 menuAdapter.notifyDataSetChanged();
					  
			 String intentName="";
			 // Positions 0 and 1 match the order of the two entries built in getMenuData.
			 switch(i)
		     {
		         case 0://订单信息
		        	 intentName="com.jalvador.kadokawa.shop.OrderActivity";
		        	 break;
		         case 1://商品信息
		        	 intentName="com.jalvador.kadokawa.shop.OrderItemActivity";
		        	 break;
		     }
		     if(!existViews.containsKey(intentName)){
		    	 try {
		    		 Intent intent=new Intent(this,Class.forName(intentName));
		    		 // The whole list is passed, so OrderItemActivity receives the same carts
		    		 // shown here; in fast-buy mode that is a one-element list.
		    		 intent.putExtra("CART", cartList);
		    		 intent.putExtra("ISFASTBUY", isfastbuy);
		    		 Log.d("Shopexlog","cartList:"+cartList.size());
		    		 // Starting under the class name as id ties the child activity to the same key
		    		 // used in existViews.
		    		 Window window=getLocalActivityManager().startActivity(intentName,intent);
		    		 existViews.put(intentName, window.getDecorView());
		    		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		 Log.d("Shopexlog","addview:"+intentName+","+intent.toString());
		    		 orderContainer.addView(window.getDecorView(),ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
				 } catch (ClassNotFoundException e) {
					e.printStackTrace();
				 }
		     }
		     Iterator<String> it=existViews.keySet().iterator();
		     while(it.hasNext()) {
		    	String key=it.next();
		        // The keys are the same string literals assigned in the switch, so the selected
		        // key is the same object as intentName; every other cached view is hidden.
		        if(key!=intentName){
		        	existViews.get(key).setVisibility(View.INVISIBLE);
		        }else {
			       Log.d("Shopexlog","置为显示"+key);
			       existViews.get(key).setVisibility(View.VISIBLE);
		       }
		     }    
		}
	
		
		public List<OurMenuItem> getMenuData() {
			List<OurMenuItem> menuData= new ArrayList<OurMenuItem>();
		
			menuData.add(new OurMenuItem("订单信息",R.drawable.introduction1,R.drawable.introduction2));
			menuData.add(new OurMenuItem("商品信息",R.drawable.details1,R.drawable.details2));
			
			return menuData;
		}
	}
