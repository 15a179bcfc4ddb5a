/*
 * Shows one product passed in the launching Intent's "GOODS" extra: its name, code, author,
 * illustrator, publish date, list and discounted prices with the saving, an image gallery with dot
 * indicators, and a quantity box. The buy and save-to-cart buttons both first check for a stored
 * "COOKIES" preference; without one they open LoginActivity for a result, and onActivityResult
 * reruns the same action on RESULT_OK. Buying empties the server cart, adds this item and opens
 * OrderContainActivity, while saving adds or modifies the cart line depending on whether an
 * ACTION_TYPE extra was passed. Server calls run on worker threads and reach the UI through the
 * shared Handler, with the shared progress dialog shown before and hidden after.
 */
package com.jalvador.kadokawa.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.formssi.util.AsyncImageLoader;
import com.formssi.util.JalvadorUtil;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.more.LoginActivity;
import com.jalvador.kadokawa.pojo.Cart;
import com.jalvador.kadokawa.pojo.Gimage;
import com.jalvador.kadokawa.pojo.Goods;
import com.jalvador.kadokawa.pojo.OperResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailBasicActivity extends Activity {
	TextView _textNewsHead;//标题
	TextView _goodsNum;//商品编号
	TextView _goodsAuthor;//作者
	TextView _goodsIllustration;//插画
	TextView _goodsUpTime;//出版时间
	TextView _goodsPrice;//正常售价
	TextView _goodsdisPrice;//折扣价
	TextView _goodsSavePrice;//节约钱多少
	EditText _goodsCount;
	ImageButton _saveCart;

	Gallery productGallery;
	LinearLayout productindicator;//图片选择点的层
	ImageButton btn_buy;
	ImageButton imagepre;

	Goods product;
	private Jalvador jalvador = new Jalvador();
	/**
	 * Created during construction on the UI thread, so runnables posted from the worker threads in
	 * MakeOrder and AddCart run on the UI thread and may touch views and dialogs.
	 */
	private Handler _handler = new Handler();
	/**
	 * Reused for every AddCart result; each use sets title, message and button again before
	 * show().
	 */
	private AlertDialog.Builder resultBuilder;

	/**
	 * Chooses addCart (true) or modifyCart (false) in AddCart.
	 */
	private boolean isAdd = true;
	ProgressDialog operdialog = null;//产生提示框
	/**
	 * Request codes passed to LoginActivity so onActivityResult knows which action to resume after
	 * a successful login.
	 */
	public static final int ORDER = 10;//立即购买
	public static final int CART = 11;//加入购物车
	public static final int LOGIN = 12;//跳转到登陆页面
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdetail_basic);

		operdialog = JalvadorUtil.createProgressDialog(this, "处理中", "请稍候...", false);

		//取得上一个界面传递的信息
		product = (Goods) getIntent().getExtras().get("GOODS");
		// Any non-null ACTION_TYPE switches to modify mode; the value itself is never inspected.
		if (getIntent().getExtras().getString("ACTION_TYPE") != null) {
			//有ACTION_TYPE时修改购物车而不是添加
			isAdd = false;
		}
		
		// initView must run first, because setListener attaches listeners to views that initView
		// looks up.
		initView();
		setListener();
	}
	
	/**
	 * 初始化页面控制
	 */
	private void initView() {
		//用户点击之后的确定或者取消提示信息
		this.resultBuilder = new AlertDialog.Builder(this);
		_textNewsHead = (TextView) findViewById(R.id.textNewsHead);
		_goodsNum = (TextView) findViewById(R.id.goodsNum);
		_goodsAuthor = (TextView) findViewById(R.id.goodsAuthor);
		_goodsIllustration = (TextView) findViewById(R.id.goodsIllustration);
		_goodsUpTime = (TextView) findViewById(R.id.goodsUpTime);
		_goodsPrice = (TextView) findViewById(R.id.goodsPrice);
		_goodsdisPrice = (TextView) findViewById(R.id.goodsdisPrice);
		_goodsSavePrice = (TextView) findViewById(R.id.goodssavePrice);
		_goodsCount = (EditText) findViewById(R.id.txt_buyCount);
		_saveCart = (ImageButton) findViewById(R.id.btn_saveCart);

		_textNewsHead.setText(product.getName());//设置商品名称
		_goodsNum.setText("商品编号：" + product.getBn());//商品编号
		_goodsAuthor.setText("作者：" + product.getAuthor());//作者
		_goodsIllustration.setText("插画：" + product.getIllustration());//插画
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		_goodsUpTime.setText("出版时间：" + format.format(product.getUptime()));//出版时间
		// The list price is wrapped in strike tags and rendered by Html.fromHtml, so it shows
		// struck through.
		String priceStr = "定价：<strike><font>￥" + String.valueOf(product.getMktprice()) + "</font></strike>";//设置中位线
		_goodsPrice.setText(Html.fromHtml(priceStr));
		String price = "折后价：<font color='red'>￥" + String.valueOf(product.getPrice()) + "</font>";
		_goodsdisPrice.setText(Html.fromHtml(price));
		DecimalFormat myformat = new DecimalFormat("0.00");
		// The saving is list price minus discounted price with two decimals, e.g. 12.5 and 10.0
		// give "节省:￥2.50".
		_goodsSavePrice.setText("节省:￥" + myformat.format(product.getMktprice() - product.getPrice()));//节省多少钱

		int goods_count = 1;//默认爱你购买的商品数量为1
		if (this.getIntent().getExtras() != null) {
			// A GOODS_COUNT extra overrides the default; without that key the count stays 1.
			goods_count = this.getIntent().getExtras().getInt("GOODS_COUNT", goods_count);
		}
		_goodsCount.setText(goods_count + "");

		//获取商品图片集
		productGallery = (Gallery) findViewById(R.id.productGallery);
		ImageAdapter adapter = new ImageAdapter(this);
		productGallery.setAdapter(adapter);

		productindicator = (LinearLayout) findViewById(R.id.productindicator);
		//为每张图片添加一个未选中的选择点
		for (int i = 0; i < productGallery.getAdapter().getCount(); i++) {
			ImageView oView = new ImageView(this);
			oView.setImageResource(R.drawable.unselected);
			productindicator.addView(oView);
		}

		imagepre = (ImageButton) findViewById(R.id.imagepre);
		imagepre.setVisibility(View.VISIBLE);
		btn_buy = (ImageButton) findViewById(R.id.btn_buy);
	}

	private void setListener() {
		//图片切换事件处理
		productGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Repaints every dot on each selection: only the child at the selected position
				// gets the selected drawable.
				for (int i = 0; i < productGallery.getAdapter().getCount(); i++) {
					ImageView oView = (ImageView) productindicator.getChildAt(i);
					oView.setImageResource(position == i ? R.drawable.selected : R.drawable.unselected);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//页面跳转，返回上一级页面
		imagepre.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		//购买该商品，加入购物车进行结算
		btn_buy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (!checkLogin()) {//判断用户是否登陆，未登陆则将用户跳转至登陆页面
					Intent intent = new Intent(ProductDetailBasicActivity.this, LoginActivity.class);
					intent.putExtra("ACTION_TYPE", "login");
					// Request code ORDER makes onActivityResult call MakeOrder once login returns
					// RESULT_OK.
					ProductDetailBasicActivity.this.startActivityForResult(intent, ORDER);
				} else {
					//已经登陆
					MakeOrder();//购物车操作
				}
			}
		});
		
		_saveCart.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (!checkLogin()) {//判断用户是否登陆，未登陆则将用户跳转至登陆页面
					Intent intent = new Intent(ProductDetailBasicActivity.this, LoginActivity.class);
					intent.putExtra("ACTION_TYPE", "login");
					// Request code CART makes onActivityResult call AddCart after login.
					ProductDetailBasicActivity.this.startActivityForResult(intent, CART);
				} else {//已经登陆了
					AddCart(isAdd);//保存到我的购物车
				}
			}
		});
	}
	
	
	/**
	 * 判断用户是否登录，登录返回true, 没有登录返回false
	 */
	private boolean checkLogin() {
		// Logged in means a non-empty COOKIES string in the private "Settings" preferences; the
		// same string is sent with every server call here.
		return !(this.getSharedPreferences("Settings", MODE_PRIVATE).getString("COOKIES", "").equals(""));
	}
	
	/**
	 * 下订单操作
	 */
	private void MakeOrder() {
		//购买数量取得和校验
		String goodsCount = _goodsCount.getText().toString().trim();
		if (goodsCount.length() > 0) {
			int goods_count = Integer.parseInt(goodsCount);
			// Only 1 to 999 is accepted. Any other count shows buildCountDialog instead of calling the
			// server.
			if (goods_count >= 1 && goods_count <= 999) {
				// The cart is built on the UI thread and marked final so the worker thread and
				// posted runnables share it.
				final Cart cart = Cart.setGoodsToCart(product, Integer.parseInt(goodsCount));
				//调出进度条
				operdialog.show();
				final String cookies = this.getSharedPreferences("Settings", MODE_PRIVATE).getString("COOKIES", "");
				// Runs two server calls in order: removeAllCart, then addCart only if the first
				// reports status true, so the order screen opens with a cart holding just this
				// product.
				new Thread() {
					public void run() {
						try {
							//首先删除所有购物车的信息
							final OperResult result = jalvador.removeAllCart(cookies);
							if (result.isStatus()) {
								//然后将该新添加的数据保存到我的购物车当中
								final OperResult result1 = jalvador.addCart(cookies, cart.getGoods_id(), cart.getCount());
								
								if (result1.isStatus()) {
									_handler.post(new Runnable() {
										
										public void run() {
											Intent intent = new Intent(ProductDetailBasicActivity.this, OrderContainActivity.class);
											// The same Cart object is handed to
											// OrderContainActivity as the "CART" extra.
											intent.putExtra("CART", cart);
											startActivity(intent);
										}
									});
								} else {
									_handler.post(new Runnable() {
										
										public void run() {
											//显示错误代码
											new AlertDialog.Builder(ProductDetailBasicActivity.this).setTitle("温馨提示").setMessage(result1.getError_msg()).setPositiveButton("确定", null).create().show();
										}
									});
								}
							} else {
								_handler.post(new Runnable() {
									
									public void run() {
										//显示错误代码
										new AlertDialog.Builder(ProductDetailBasicActivity.this).setTitle("温馨提示").setMessage(result.getError_msg()).setPositiveButton("确定", null).create().show();
									}
								});
							}
						} catch (JalvadorException e) {
							e.printStackTrace();
							// Passes the shared Handler together with this activity to
							// showNetworkError.
							JalvadorUtil.showNetworkError(ProductDetailBasicActivity.this, _handler);
						} finally {
							// Runs on success, on failure and after a JalvadorException, so the
							// progress dialog never stays open.
							_handler.post(new Runnable() {
								
								public void run() {
									operdialog.hide();
								}
							});
						}
					}
				}.start();
			} else {
				// Counts outside 1 to 999 land here; setLayout is called after show() so the
				// dialog window spans the full width.
				AlertDialog dialog = (AlertDialog) buildCountDialog(ProductDetailBasicActivity.this);
				dialog.show();
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		} else {
			// An empty quantity field shows the same dialog as an out-of-range count.
			AlertDialog dialog = (AlertDialog) buildCountDialog(ProductDetailBasicActivity.this);
			dialog.show();
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	private void AddCart(final boolean isAdd) {
		final String cookies = this.getSharedPreferences("Settings", MODE_PRIVATE).getString("COOKIES", "");
		//验证购买数量
		String goodsCount = _goodsCount.getText().toString().trim();
		if (goodsCount.length() > 0) {
			int goods_count = Integer.parseInt(goodsCount);
			// Same 1 to 999 rule as MakeOrder. An empty field also shows buildCountDialog here.
			if (goods_count >= 1 && goods_count <= 999) {
				final Cart cart = Cart.setGoodsToCart(product, Integer.parseInt(goodsCount));
				operdialog.show();
				new Thread() {
					public void run() {
						try {
							Log.d("Shopexlog", "isAdd" + isAdd);
							OperResult result = null;
							// Adding needs the goods id and count; modifying also passes the
							// cart's product id.
							if (isAdd) {
								result = jalvador.addCart(cookies, cart.getGoods_id(), cart.getCount());
							} else {
								result = jalvador.modifyCart(cookies, cart.getGoods_id(), cart.getProduct_id(), cart.getCount());
							}
							
							Log.d("Shopexlog", "result" + result);
							final OperResult result1 = result;
							
							// Whatever the result, the outcome dialog is built on the UI thread.
							_handler.post(new Runnable() {
								
								public void run() {
									if (result1.isStatus()) {
										//成功修改
										resultBuilder.setTitle("温馨提示").setMessage("添加成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.cancel();
												// Closing the dialog after success also finishes the
												// activity returned by getParent().
												getParent().finish();
												
											}
										});
										resultBuilder.show();
									} else {
										// An error message of exactly "timeout" shows no dialog;
										// any other message is shown to the user.
										if (!(result1.getError_msg().equals("timeout"))) {
											resultBuilder.setTitle("温馨提示").setMessage(result1.getError_msg()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
												
												public void onClick(DialogInterface dialog, int whichButton) {
													dialog.cancel();
												}
											});
											
											resultBuilder.show();
										}
									}
								}
							});
							
						} catch (JalvadorException e1) {
							e1.printStackTrace();
							JalvadorUtil.showNetworkError(ProductDetailBasicActivity.this, _handler);
						} finally {
							// Runs on success, on failure and after a JalvadorException, so the
							// progress dialog is hidden in every case.
							_handler.post(new Runnable() {
								
								public void run() {
									operdialog.hide();
								}
							});
						}
					}
				}.start();
			} else {
				AlertDialog dialog = (AlertDialog) buildCountDialog(ProductDetailBasicActivity.this);
				dialog.show();
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		} else {
			AlertDialog dialog = (AlertDialog) buildCountDialog(ProductDetailBasicActivity.this);
			dialog.show();
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK resumes an action, and the request code picks which: ORDER leads to
		// MakeOrder, CART to AddCart with the current isAdd.
		switch (resultCode) {
		case RESULT_OK://登陆页面是否登陆成功，成功才能跳转到下订单页面
			if (requestCode == ORDER) {
				MakeOrder();
			} else if(requestCode == CART) {
				AddCart(isAdd);
			}
			break;
			default:
				break;
		}
	}
	
	//对输入框输入商品数量判断的说明
	private Dialog buildCountDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("购买数量有误");
		builder.setMessage("请修改购买数量在1至999之间！");
		builder.setPositiveButton("确定", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
		});
		return builder.create();
	}
	
	/**
	 * 商品图片适配器
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private AsyncImageLoader imageLoader = new AsyncImageLoader();
		public List<ImageView> images = new ArrayList<ImageView>();
		
		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * The item count is the size of the product's Gimage list, which also fixes the number of
		 * indicator dots.
		 */
		public int getCount() {
			return product.getGimages().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call; convertView is not reused.
			final ImageView imageView = new ImageView(mContext);
			imageView.setAdjustViewBounds(true);

			Gimage image = product.getGimages().get(position);
			if(image != null) {
				imageView.setVisibility(View.VISIBLE);
				// Loads the image asynchronously from its remote URL, local path and name; the
				// callback shows the bitmap, or the noicon drawable when it is null.
				imageLoader.loadBitmap(image.getImageUrl(), image.getLocalUrl(), image.getImageName(), 
						new AsyncImageLoader.ImageCallback() {
					
					public void imageLoaded(Bitmap bm, String imageUrl) {
						if(bm == null) {
							imageView.setImageDrawable(getResources().getDrawable(R.drawable.noicon));
						} else {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
			// The noicon2 placeholder is set on every view, including one whose Gimage is null.
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.noicon2));
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return imageView;
		}
	}
}
