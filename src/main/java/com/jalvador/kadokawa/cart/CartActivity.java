/*
 * Shows the signed-in user's shopping cart as a list, loading it from the Jalvador service on
 * worker threads and redrawing on the main thread through a Handler. GetGoodsList fills the shared
 * cartList field and posts ShowListView, which swaps between an empty layout and a list layout
 * with item clicks, a long-press menu and the header buttons. Clearing the cart and deleting one
 * item both call the service, fetch the cart again on success, then redraw. A "timeout" error
 * opens the login screen with request code 0, and onActivityResult reloads the cart when it
 * returns. The session is the COOKIES string in the "Settings" preferences, and an empty string
 * counts as logged out.
 */
package com.jalvador.kadokawa.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.formssi.util.AsyncImageLoader;
import com.formssi.util.JalvadorUtil;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.more.LoginActivity;
import com.jalvador.kadokawa.pojo.Cart;
import com.jalvador.kadokawa.pojo.OperResult;
import com.jalvador.kadokawa.shop.OrderContainActivity;
import com.jalvador.kadokawa.shop.ProductDetailActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CartActivity extends Activity {
	/**
	 * Directory on external storage where item thumbnails are cached by AsyncImageLoader; it ends
	 * with a slash because a file name is appended to it.
	 */
	private static final String goods_PATH=Environment.getExternalStorageDirectory().getPath()
	+"/kadokawa/goods/";
    /**
     * Request code that tells the settle-button login apart from the timeout re-login, which uses
     * 0.
     */
    private static final int CART = 12;
	ListView listview;
	private Jalvador jalvador = new Jalvador();
	/**
	 * Assigned by worker threads and read on the main thread by ShowListView and the delete
	 * dialog; each fetch puts a new list here rather than changing the old one.
	 */
	public List<Cart> cartList;
	/**
	 * Menu item ids added in the long-press menu and matched in onContextItemSelected.
	 */
	private final int EDIT=0;
	private final int DELETE=1;
    /**
     * The Handler is made when the activity is constructed on the main thread, so every posted
     * Runnable runs there and may touch views.
     */
    private Handler _handler = new Handler();
	/**
	 * operdialog covers the delete operations and loadingdialog covers fetches; each is shown
	 * before its thread starts and hidden by a post from that thread's finally block.
	 */
	ProgressDialog operdialog=null;
	ProgressDialog loadingdialog=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cartlist);
		// The dialogs must exist before GetGoodsList, which shows loadingdialog at once.
		operdialog=JalvadorUtil.createProgressDialog(this, "处理中", "请稍候...",false);
		loadingdialog=JalvadorUtil.createProgressDialog(this, "", "数据载入中，请稍候...",true);
		
		// onResume runs after onCreate, so a fresh start begins a fetch from both methods.
		GetGoodsList();
		// initHead looks the header up in the current layout, so it has to run after
		// setContentView; ShowListView calls it again after each layout swap.
		initHead();
	}
	private void initHead(){
		TextView mtextView = (TextView) this.findViewById(R.id.head_line).findViewById(R.id.textNewsHead);
		mtextView.setText("购物车");
	}
	/**
	 * Makes the left header button a confirmed clear-all and the right one the settle button; it
	 * is only called for a cart that has items.
	 */
	private void showHeadButtons(){
		ImageButton imagepre = (ImageButton) this.findViewById(R.id.head_line).findViewById(R.id.imagepre);
		imagepre.setVisibility(View.VISIBLE);
		imagepre.setImageResource(R.drawable.clean);
		imagepre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CartActivity.this)
				.setMessage("温馨提示")
				.setTitle("是否确认全部删除？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Shown before the thread starts; the finally block hides it
								// whether the call succeeds, fails or throws.
								operdialog.show();
								new Thread(){
									@Override
									public void run() {
										final String cookies=getSharedPreferences("Settings", MODE_PRIVATE).getString("COOKIES", "");
										try {
											final OperResult result = jalvador.removeAllCart(cookies);
											if (result.isStatus()) {
												// The cart is fetched again only on success, so on
												// failure cartList keeps the old list.
												cartList = jalvador.getCarts(cookies);
											}
											// The result is handled in a post because views may
											// only be changed on the main thread.
											_handler.post(new Runnable() {
												@Override
												public void run() {
													if(result.isStatus())
														ShowListView();
													else if(result.getError_msg().equals("timeout")){
														Toast.makeText(CartActivity.this,
																"登录超时，请重新登录", Toast.LENGTH_SHORT).show();
														Intent intent = new Intent(
																CartActivity.this,
																LoginActivity.class);
														intent.putExtra("ACTION_TYPE", "login");
														startActivityForResult(intent, 0);					
													}
													else
														Toast.makeText(CartActivity.this,result.getError_msg(), Toast.LENGTH_SHORT).show();
												}
											});

										} catch (JalvadorException e) {
											e.printStackTrace();
											JalvadorUtil.showNetworkError(CartActivity.this, _handler);
										}
										finally{
						                      _handler.post(new Runnable() {
						                        @Override
						                        public void run() {
						                            operdialog.hide();
						                        }
						                      });											
										}
									}
								}.start();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
			}
		});		
		ImageButton imagenext = (ImageButton) this.findViewById(R.id.head_line).findViewById(R.id.imagenext);
		imagenext.setVisibility(View.VISIBLE);
		imagenext.setImageResource(R.drawable.settle);
		imagenext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkLogin only tests that a cookie string is stored, not that the session is
				// still valid on the server.
				if(!checkLogin()) {
					Intent intent = new Intent(CartActivity.this,
							LoginActivity.class);
					intent.putExtra("ACTION_TYPE", "login");
					// Request code CART makes onActivityResult continue to the order screen after
					// a successful login.
					startActivityForResult(intent, CART);					
				}else{
					Intent intent = new Intent(CartActivity.this,
							OrderContainActivity.class);
					startActivity(intent);					
				}
			}
		});		
		
	}
	/**
	 * Returns false when COOKIES is missing, since the lookup's default is the empty string, or
	 * when it is stored empty.
	 */
	private boolean checkLogin() {
		String cookies = getSharedPreferences("Settings", MODE_PRIVATE).getString(
				"COOKIES", "");
		if (cookies.equals(""))
			return false;
		return true;
	}			

	/**
	 * Fetches even with an empty cookie string; the result is stored in cartList before
	 * ShowListView is posted, so the redraw reads the new list.
	 */
	public void GetGoodsList(){
		String cookies=getSharedPreferences("Settings", MODE_PRIVATE).getString("COOKIES", "");
		Log.d("Shopexlog", "cookies present:"+!cookies.equals(""));
		loadingdialog.show();
		
		new Thread(){
			@Override 
			public void run() { 
				try{
					// A thrown JalvadorException skips the redraw, so the screen keeps whatever
					// list it showed before.
					cartList=jalvador.getCarts(cookies);
					Log.d("Shopexlog", "购物车数量:"+cartList.size());
	                _handler.post(new Runnable() {
	                    @Override
	                    public void run() {
	                    	ShowListView();
	                    }
	                });		
					
				}catch(JalvadorException e){
					e.printStackTrace();
					JalvadorUtil.showNetworkError(CartActivity.this, _handler);
				}
				finally{
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                        	// Posted from finally, so the loading dialog is hidden after success
                        	// and after an exception.
                        	loadingdialog.hide();
                        }
                    });						
				}
			}
		}.start();	
	}
	/**
	 * Rebuilds the whole screen on each call, so all listeners are set again on the new views.
	 */
	public void ShowListView(){
		// With no items the bare layout is used and showHeadButtons() is not called, so the clear-all and
		// settle buttons appear only when the cart has items.
		if(cartList==null||cartList.size()==0){
			 // setContentView drops the old views, which is why the header text must be set again.
			 setContentView(R.layout.nolistitem);
			 initHead();
		}
		else{
				setContentView(R.layout.cartlist);
				initHead();
				showHeadButtons();
				listview=(ListView)findViewById(R.id.cartlist_lv);
				// A new adapter is made on every redraw with the list that the cartList field
				// points to now.
				listview.setAdapter(new CartAdapter(CartActivity.this, cartList));
				listview.setItemsCanFocus(true);
				listview.setClickable(true);
				
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// getItemAtPosition returns the adapter's getItem, the Cart from the list
						// the adapter was built with.
						Cart c=(Cart)parent.getItemAtPosition(position);
						Intent intent = new Intent(CartActivity.this,
								ProductDetailActivity.class);
						intent.putExtra("GOODS_ID", c.getGoods_id());
						intent.putExtra("GOODS_COUNT", c.getCount());
						// EDIT mode with the current count opens the detail screen for changing
						// the quantity; onResume reloads the cart on return.
						intent.putExtra("ACTION_TYPE", "EDIT");
						Log.d("Shopexlog", c.getGood_name()+":"+c.getCount());
						startActivity(intent);
					}
				}); 
				listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("购物车");
						menu.add(0,EDIT,0,"修改数量");
						menu.add(0,DELETE,1,"删除商品");
					}
				});				
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu is registered on the ListView, so its info is an AdapterContextMenuInfo
		// carrying the long-pressed row.
		AdapterView.AdapterContextMenuInfo menuInfo =(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if(menuInfo!=null){
				Log.e("i", "位置："+menuInfo.position+","+menuInfo.id);
				// The position indexes the rows shown when the menu opened.
				final Cart goods=(Cart)listview.getItemAtPosition(menuInfo.position);
				if(goods!=null){
					switch(item.getItemId()){
					case EDIT:
						Log.i("Shopexlog", "edit one goods");
						Intent intent = new Intent(this,ProductDetailActivity.class);
						intent.putExtra("GOODS_ID", goods.getGoods_id());								
						intent.putExtra("GOODS_COUNT", goods.getCount());								
						intent.putExtra("ACTION_TYPE", "EDIT");
						startActivity(intent);
						
						break;
					case DELETE:
						Log.i("Shopexlog", "delete one goods");
						// The delete dialog receives the row position and uses it as an index into
						// cartList.
						AlertDialog dialog=(AlertDialog)buildDeleteDialog(CartActivity.this,menuInfo.position);
						dialog.show();
						// setLayout is called after show so the dialog window takes the full
						// screen width.
						dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);							
						break;
				}
			}
			else{
				Log.e("Shopexlog", "null goods");
			}
		}
		else{
			Log.e("Shopexlog", "null menuInfo");
		}
		// The superclass result is returned even after an item is handled here.
		return super.onContextItemSelected(item);
	}
	 
	@Override
	public void onResume() {
		super.onResume();		
		Log.d("Shopexlog", "onResume");
		// Reloads whenever the screen comes back to the front, for example after a quantity edit
		// in the detail screen.
		GetGoodsList();
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 comes from the timeout re-login, CART from the settle button, which goes on to
		// the order screen only when the login succeeded.
		if(requestCode==0){
			// Code 0 reloads whatever the login result, so a cancelled login still fetches with
			// the stored cookies.
			GetGoodsList();
		} else if (requestCode == CART && resultCode == RESULT_OK) {
			Intent intent = new Intent(CartActivity.this,
					OrderContainActivity.class);
			startActivity(intent);
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	/**
	 * Builds the confirm dialog that deletes one item by sending every other item. For example,
	 * with three items and position 1, items 0 and 2 are submitted.
	 */
	private Dialog buildDeleteDialog(Context context,final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("删除商品");
		builder.setMessage("确定删除？");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						operdialog.show();
						new Thread(){
							@Override
							public void run() {
								try {
									// When no cookie is stored nothing is sent; the finally block
									// still hides the dialog.
									if(checkLogin()){
										// the server keeps only the items that are submitted
										List<Cart> submitList=new ArrayList<Cart>();
										// Reads cartList on the worker thread as it stands when
										// the delete is confirmed.
										for (int i = 0; i < cartList.size(); i++) {
											if(i!=position){
												Cart c=cartList.get(i);
												submitList.add(c);
											}
										}
										String cookies=getSharedPreferences("Settings", MODE_PRIVATE).getString("COOKIES", "");
										final OperResult result = jalvador.removeCart(cookies,submitList);
										if(result.isStatus()){
											// The list is fetched again so the redraw shows what
											// the server now holds.
											CartActivity.this.cartList=jalvador.getCarts(cookies);
										}										
										_handler.post(new Runnable() {
											@Override
											public void run() {
												if(result.isStatus())
													ShowListView();
												else if(result.getError_msg().equals("timeout")){
													Toast.makeText(CartActivity.this,
															"登录超时，请重新登录", Toast.LENGTH_SHORT).show();
													Intent intent = new Intent(
															CartActivity.this,
															LoginActivity.class);
													intent.putExtra("ACTION_TYPE", "login");
													startActivityForResult(intent, 0);												
												}
												else
													Toast.makeText(CartActivity.this,result.getError_msg(), Toast.LENGTH_SHORT).show();
											}
										});	
										
										
									}
								} catch (JalvadorException e) {
									e.printStackTrace();
									JalvadorUtil.showNetworkError(CartActivity.this, _handler);
								}
								finally{
				                      _handler.post(new Runnable() {
				                        @Override
				                        public void run() {
				                            operdialog.hide();
				                        }
				                      });											
								}
							}
						}.start();
					}
				});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}
	/**
	 * Builds one row per cart item and wires each row's delete icon to the same dialog used by the
	 * long-press menu.
	 */
	public class CartAdapter extends BaseAdapter {

		private Context mContext ;
		private List<Cart> mCartList;
		private AsyncImageLoader imageLoader = new AsyncImageLoader();

		public CartAdapter(Context c,List<Cart> cartList) {
			mContext = c;
			mCartList=cartList;
		}

		/**
		 * Count, items and rows all come from the list the adapter was given, so a reload that
		 * replaces the activity's cartList field does not change them before the redraw.
		 */
		public int getCount() {
			return mCartList.size();
		}

		public Object getItem(int position) {
			return mCartList.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0, so the id in the context menu info is always 0 and rows are
			// looked up by position.
			return 0;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Uses the activity's system service, and inflates a new row on every call instead of
			// reusing convertView.
			LayoutInflater inflate =(LayoutInflater)  getSystemService(LAYOUT_INFLATER_SERVICE);			
	        View view = inflate.inflate(R.layout.cartitem,null);
	   
	        Cart cart = mCartList.get(position);
	        
	        final ImageView imageView = (ImageView) view.findViewById(R.id.cartitem_img);
	    	// Rows whose item has no image URL skip the loader and keep the image view as the
	    	// layout defines it.
	    	if(cart.getImg_url()!=null){                          
	    		imageView.setVisibility(View.VISIBLE);
	    		String thumbnailPath=goods_PATH;
	    		String imageurl=cart.getImg_url();
	    		Log.d("Shopexlog", "imageurl:"+imageurl);
	    		String thumbnailName=imageurl.substring(imageurl.indexOf("http://")+7).replace("/", ".");
	    		imageLoader.loadBitmap(imageurl, thumbnailPath, thumbnailName, new AsyncImageLoader.ImageCallback(){
	    			@Override
	    			public void imageLoaded(Bitmap bm, String imageUrl) {
	    				// The callback gets null when no bitmap could be loaded, and the row then
	    				// shows the noicon drawable.
	    				if(bm==null)
	    					imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.noicon));
	    				else
	    					imageView.setImageBitmap(bm);
	    			}
	    		});    		
	    	}  		        

			TextView cartitem_title=(TextView)view.findViewById(R.id.cartitem_title);
			cartitem_title.setText(cart.getGood_name());
			
			TextView cartitem_count=(TextView)view.findViewById(R.id.cartitem_count);
			cartitem_count.setText("数量："+cart.getCount());
			
			ImageView cartitem_del=(ImageView)view.findViewById(R.id.cartitem_del);
			cartitem_del.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
						// position is final, so the click deletes the row this view was built for.
						AlertDialog dialog=(AlertDialog)buildDeleteDialog(CartActivity.this,position);
						dialog.show();
						dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);						
				}
			});
			
			TextView cartitem_price=(TextView)view.findViewById(R.id.cartitem_price);
			cartitem_price.setText("单价："+cart.getPrice());		
			
			TextView cartitem_total=(TextView)view.findViewById(R.id.cartitem_total);
			// The subtotal is price times count, printed with at least one integer digit and
			// exactly one decimal: 12.5 × 3 gives "37.5", and 8 × 2 gives "16.0".
			double total=cart.getPrice()*cart.getCount();
			DecimalFormat df=new DecimalFormat("#0.0");
			cartitem_total.setText("小计："+df.format(total));	
			return view;
		}	
	}
}
