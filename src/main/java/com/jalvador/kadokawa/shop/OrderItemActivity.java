/*
 * Displays the goods of an order as a read-only list, taken from the "CART" extra that
 * OrderContainActivity passes when its second tab opens. onCreate sets up the header, whose back
 * button finishes the activity, and then binds the list to CartAdapter. CartAdapter builds each
 * row from a Cart: name, quantity, unit price, a one-decimal subtotal, and an image loaded
 * asynchronously and cached under goods_PATH.
 */
package com.jalvador.kadokawa.shop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.formssi.util.AsyncImageLoader;
import com.formssi.util.AsyncImageLoader.ImageCallback;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.cart.CartDBAdapter;
import com.jalvador.kadokawa.pojo.Cart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

	/**
	 * 订单商品列表
	 * @ClassName: OrderItemActivity 
	 */
	public class OrderItemActivity extends Activity {
		
		/**
		 * Directory on external storage where AsyncImageLoader caches product images.
		 */
		private static final String goods_PATH=Environment.getExternalStorageDirectory().getPath()+"/kadokawa/goods/";
		
		
		ListView costItemList;
		public CartDBAdapter dbAdapter;
		public List<Cart> cartList;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.orderitem);
			initHead();
			initData();		
		}
		
		/***
		 * 加载订单商品数据
		 */
		private void initData() {
			Bundle bundle=getIntent().getExtras();
	        if(bundle!=null){
	        	// The list must be supplied as "CART"; its size is logged and the adapter uses it
	        	// directly.
	        	cartList=(ArrayList<Cart>)getIntent().getExtras().get("CART");	  	         		 			
	        }
	        Log.d("TabHost","cartList size:"+String.valueOf(cartList.size()));
			costItemList = (ListView) findViewById(R.id.costItemList);//获取商品ListView
			CartAdapter adapter=new CartAdapter(OrderItemActivity.this, cartList);
			costItemList.setAdapter(adapter);//动态设置ListView
		}
		
private void initHead(){
			
			//标题			
			TextView textHead = (TextView) findViewById(R.id.textNewsHead);
			ImageButton imagepre = (ImageButton) findViewById(R.id.imagepre);
			
			textHead.setText("订单详情");
			imagepre.setVisibility(View.VISIBLE);
			imagepre.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					OrderItemActivity.this.finish();
				}
			});
		}
		
		/**
		 * 购物车条目类
		 * @ClassName: CartAdapter 
		 */
		public class CartAdapter extends BaseAdapter {
			private Context mContext;
			private List<Cart> mCartList;
			private AsyncImageLoader imageLoader=new AsyncImageLoader();			
			
			/**
			 * 初始化购物车项
			 * @method: CartAdapter 
			 * @param c 上下文对象
			 * @param cartList 购物车集合
			 */
			public CartAdapter(Context c,List<Cart> cartList) {
				mContext = c;
				mCartList=cartList;

			}
			
			@Override
			public int getCount() {
				// getCount and getItem read the activity's cartList while getView reads mCartList;
				// initData passes that same list into the constructor, so they agree.
				return cartList.size();
			}
			
			@Override
			public Object getItem(int position) {
				return cartList.get(position);
			}
			
			@Override
			public long getItemId(int position) {
				// Rows have no stable id; every position reports 0.
				return 0;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call and convertView is not reused, so each row
				// has its own ImageView for the image callback below.
				LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view=inflate.inflate(R.layout.cartitem,null);
				
				Cart cart=mCartList.get(position);
				
				// 初始化商品图片
				final ImageView imageView=(ImageView) view.findViewById(R.id.cartitem_img);
				// Rows whose cart has no image URL keep the layout's default image state.
				if(cart.getImg_url()!=null){
					imageView.setVisibility(View.VISIBLE);
					String dirName=goods_PATH;
					String imageurl=cart.getImg_url();
					Log.d("Shopexlog","imageurl:"+imageurl);
					String fileName=imageurl.substring(imageurl.indexOf("http://")+7).replace("/", ".");
					this.imageLoader.loadBitmap(imageurl, dirName, fileName, new ImageCallback() {
						public void imageLoaded(Bitmap bm, String imageUrl) {
							// A null bitmap means no image could be loaded; the placeholder is set
							// as background so the view still shows something.
							if(bm==null){
								imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.noicon));
							}
							else{
								imageView.setImageBitmap(bm);
							}											
						}
					});
				}
				
				TextView cartitem_title=(TextView) view.findViewById(R.id.cartitem_title);//商品名称
				Log.d("TabHost","position:"+String.valueOf(position));
				Log.d("TabHost","getGood_Name:"+cartList.get(position).getGood_name());
				cartitem_title.setText(cartList.get(position).getGood_name());
				
				TextView cartitem_count=(TextView) view.findViewById(R.id.cartitem_count);//商品数量
				cartitem_count.setText("数量："+cartList.get(position).getCount());
				
				ImageView cartitem_del=(ImageView) view.findViewById(R.id.cartitem_del);//删除按钮
				// The shared cartitem layout's delete button is hidden, leaving the order rows
				// read-only.
				cartitem_del.setVisibility(View.GONE);		
				
				TextView cartitem_price=(TextView) view.findViewById(R.id.cartitem_price);//商品单价
				cartitem_price.setText("单价："+cartList.get(position).getPrice());
				
				TextView cartitem_total=(TextView) view.findViewById(R.id.cartitem_total);//商品总价
				// Subtotal is price times count, formatted to one decimal: price 19.99 with count
				// 2 gives 39.98, shown as "40.0".
				double total=cartList.get(position).getPrice()*cartList.get(position).getCount();
				DecimalFormat df=new DecimalFormat("#0.0");
				cartitem_total.setText("小计："+df.format(total));
				return view;
			}
		}
	}
