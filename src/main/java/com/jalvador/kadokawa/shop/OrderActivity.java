/*
 * Collects checkout details for the cart items passed in the launching intent and submits them as
 * an order. initData loads the user's addresses on a background thread, using the cookie string
 * stored in the "Settings" preferences, and picks a default address. It then fetches the shipping
 * methods for that address's zone and posts showOrderForm back to the main thread through
 * _handler. showOrderForm fills in the address text, the costs, one radio button per shipping
 * method and every listener. The submit button checks the choices, builds an Order and sends it on
 * another thread, and picking a new address through LocationActivity reloads the shipping methods
 * and rebuilds the form.
 */
package com.jalvador.kadokawa.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.formssi.util.JalvadorUtil;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.more.LocationActivity;
import com.jalvador.kadokawa.pojo.Address;
import com.jalvador.kadokawa.pojo.Cart;
import com.jalvador.kadokawa.pojo.OperResult;
import com.jalvador.kadokawa.pojo.Order;
import com.jalvador.kadokawa.pojo.Shipping;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends Activity {
	/**
	 * Request code passed to startActivityForResult when the address is changed; onActivityResult
	 * only acts on results carrying this code.
	 */
	private static final int MODIFY = 0;
	TextView textHead;
	ImageButton imagepre;
	RadioButton rdoaddr;
	Button btnModifyAddr;

	RadioGroup rdoshipping;

	RadioGroup rdopayment;
	RadioButton rdo1;
	RadioButton rdo3;
	
	TextView tvcostitem;
	TextView tvcostfreight;
	TextView tvcosttotal;
	/**
	 * Running sum of price times count over cartList, added to in showOrderForm; it must be set
	 * back to 0 before showOrderForm runs again, or the items are counted twice.
	 */
	double costitem = 0;
	/**
	 * Overwritten with each shipping method's price while the buttons are built, so afterwards it
	 * holds the last method's price; the click handlers use the texts captured per button instead.
	 */
	double costfreight = 0;
	
	ScrollView scrollContainer;

	CheckBox cbxIsTax;
	EditText txtTaxCompany;
	Button btnAddOrder;
	EditText txtPS;
	
	CheckBox cbxShipTime;
	Spinner spdate;
	Spinner sptime;
	DatePicker dpDate;

	LinearLayout taxlayout;
	LinearLayout timelayout;
	ListView costItemList;

	public List<Cart> cartList;
	public List<Address> addresses;
	private Address defAddress;
	public List<Shipping> shippingList;
	private Shipping defShipping;
	/**
	 * 0 means no payment method chosen yet, and the submit button refuses it; the rdopayment
	 * listener sets it to 1 or 36.
	 */
	private long payment = 0;
	/**
	 * Read from the "ISFASTBUY" extra and passed on to createOrder; it stays 0 when the intent
	 * carries no extras.
	 */
	private int isfastbuy;
	private Jalvador jalvador = new Jalvador();
	/**
	 * Created with the activity, so posted runnables run on the main thread; the background
	 * threads post all view work through it.
	 */
	private Handler _handler = new Handler();
	/**
	 * Shown by the two spinners, and the selected positions index back into these arrays when the
	 * order is built; date position 3 is the one that needs the DatePicker.
	 */
	String[] strDates = new String[] {"任意日期","仅工作日","仅休息日","指定日期"};
	String[] strTimes = new String[] {"任意时间段","上午","下午","晚上"};

	// 进度条
	ProgressDialog operdialog = null;
	ProgressDialog loadingdialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		// initView must run before initData, because initData shows loadingdialog at once and its
		// posted showOrderForm uses the views found there.
		initView();
		initData();
		initHead();
	}

	/**
	 * Builds the order form once addresses and shipping methods have loaded, and again when the
	 * shipping methods of a changed address have loaded. It is only posted when at least one
	 * address exists, so defAddress is set here.
	 */
	private void showOrderForm() {
		scrollContainer.setVisibility(View.VISIBLE);
		
		if (addresses != null && addresses.size() > 0) {
			// 设置默认地址
			StringBuffer addrText = new StringBuffer();
			// The area string is split on ":"; part 1 is shown with "/" turned into "-", and part
			// 2 is the shipping zone, so "x:East/North:5" shows "East-North " and uses zone "5".
			// At least two colons are needed.
			addrText.append(defAddress.getArea().split(":")[1].replace("/", "-")
					+ " ");
			addrText.append(defAddress.getAddr());
			addrText.append(" \r\n收货人:" + defAddress.getName());
			if (defAddress.getTel() != null && !defAddress.getTel().equals("")) {
				addrText.append(" 电话：" + defAddress.getTel());
			}
			if (defAddress.getMobile() != null && !defAddress.getMobile().equals("")) {
				addrText.append(" 移动电话：" + defAddress.getMobile());
			}
			addrText.append(" 邮编：" + defAddress.getZip());
			rdoaddr.setText(addrText.toString());
		}
		rdoaddr.setVisibility(View.VISIBLE);

		// For example, carts priced 12.5 with count 2 and 3.0 with count 1 give 28.0.
		for (Cart c : cartList) {
			costitem += c.getPrice() * c.getCount();
		}

		// One decimal place with at least one integer digit, so 3 shows "3.0" and 12.345 shows
		// "12.3".
		DecimalFormat df = new DecimalFormat("#0.0");
		tvcostitem.setText("  商品总价格：" + df.format(costitem));
		// No freight is counted until a shipping method is clicked, so the first total equals the
		// item cost.
		tvcostfreight.setText("  配送费用：0.0");
		tvcosttotal.setText("  订单总金额：" + df.format(costitem));

		btnModifyAddr.setVisibility(View.VISIBLE);

		if (shippingList != null && shippingList.size() > 0) {
			for (Shipping info : shippingList) {
				RadioButton rButton = new RadioButton(this);
				String name = info.getShipping_name();
				costfreight = info.getShipping_price();
				// Both texts are fixed per method while its button is built and captured by its
				// listener; with items at 28.0 and a price of 10, clicking shows "10.0" and
				// "38.0".
				final String freightText = df.format(costfreight);
				final String totalText = df
						.format(costitem + costfreight);
				// The fee is only appended to a non-empty name.
				if (name.length() > 0)
					name += "  (费用：￥" + freightText + ")";
				rButton.setText(name);
				rButton.setTextColor(Color.BLACK);
				rButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The only place defShipping is set, so it stays null until the user
						// clicks a method.
						defShipping = info;
						tvcostfreight.setText("  配送费用：" + freightText);
						tvcosttotal.setText("  订单总金额：" + totalText);
					}
				});
				rdoshipping.addView(rButton);
			}
		}

		rdopayment
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Checks that match neither button leave payment unchanged.
						if (checkedId == rdo1.getId()) {
							payment = 1;
						} else if (checkedId == rdo3.getId()) {
							payment = 36;
						}
					}
				});

		btnModifyAddr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(OrderActivity.this,
						LocationActivity.class);
				// LocationActivity's reply comes back to onActivityResult under MODIFY.
				intent.putExtra("ACTION_TYPE", "Order");
				startActivityForResult(intent, MODIFY);
			}
		});
		
		cbxIsTax.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean flag) {
				if (flag){
					taxlayout.setVisibility(View.VISIBLE);
				}else{
					taxlayout.setVisibility(View.GONE);
				}
			}
		});
		
		cbxShipTime.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean flag) {
				if (flag){
					timelayout.setVisibility(View.VISIBLE);
					// The DatePicker needs both the box checked and the date spinner on position
					// 3.
					if (spdate.getSelectedItemPosition() == 3){
						dpDate.setVisibility(View.VISIBLE);
					}else{
						dpDate.setVisibility(View.GONE);
					}
				}else{
					timelayout.setVisibility(View.GONE);
					dpDate.setVisibility(View.GONE);
				}
			}
		});

		ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item ,strDates);
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spdate.setAdapter(dateAdapter);
		
		ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item ,strTimes);
		timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sptime.setAdapter(timeAdapter);
		
		spdate.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Matching the text "指定日期" is the same as position 3 in strDates.
			if (strDates[position].equals("指定日期")){
				dpDate.setVisibility(View.VISIBLE);
			}else{
				dpDate.setVisibility(View.GONE);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	});
		
		btnAddOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shipping and payment are checked first; each failing check shows a dialog and
				// returns before any order is built.
				if (defShipping == null) {
					new AlertDialog.Builder(OrderActivity.this)
							.setTitle("温馨提示").setMessage("配送方式必须选择！")
							.setPositiveButton("确定", null).show();
					return;
				}
				if (payment == 0) {
					new AlertDialog.Builder(OrderActivity.this)
							.setTitle("温馨提示").setMessage("付款方式必须选择！")
							.setPositiveButton("确定", null).show();
					return;
				}
				Order order = new Order();
				order.setShip_name(defAddress.getName());
				order.setShip_area(defAddress.getArea());
				order.setShip_addr(defAddress.getAddr());
				order.setShip_zip(defAddress.getZip());
				order.setShip_tel(defAddress.getTel());
				order.setShip_mobile(defAddress.getMobile());
				order.setMemo(txtPS.getText().toString());
				String ship_time ;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
				// Without a chosen delivery time, the order gets the "any" day and time and
				// today's date formatted as yyyy-MM-dd.
				if (!cbxShipTime.isChecked()){
					ship_time  = "任意日期";
					order.setDay("任意日期");
					order.setSpecal_day(sdf.format(new java.util.Date()));
					order.setTime("任意时间段");
				}else{
					if (spdate.getSelectedItemPosition() != 3){
						// ship_time joins the day option and the time option with a space, for
						// example "仅工作日 上午".
						ship_time = strDates[spdate.getSelectedItemPosition()] + " " + strTimes[sptime.getSelectedItemPosition()];
						order.setDay(strDates[spdate.getSelectedItemPosition()]);
						order.setSpecal_day(sdf.format(new java.util.Date()));
						order.setTime(strTimes[sptime.getSelectedItemPosition()]);
					}
					else{
						// DatePicker 的月份从 0 开始
						ship_time = dpDate.getYear() + "-" + String.format("%02d", dpDate.getMonth() + 1) + "-" + String.format("%02d", dpDate.getDayOfMonth()) + " " + strTimes[sptime.getSelectedItemPosition()];
						// The "specal" day marks an order whose specal_day holds the date picked
						// by the user.
						order.setDay("specal");
						order.setSpecal_day(dpDate.getYear() + "-" + String.format("%02d", dpDate.getMonth() + 1) + "-" + String.format("%02d", dpDate.getDayOfMonth()));
						order.setTime(strTimes[sptime.getSelectedItemPosition()]);
					}
				}
				Log.d("Shopexlog","ship_time" + ship_time);
				order.setShip_time(ship_time);
				order.setShipping_id(defShipping.getShipping_id());
				order.setShipping(defShipping.getShipping_name());
				order.setPayment(payment);
				if (cbxIsTax.isChecked()){
					order.setIs_tax(true);
					order.setTax_company(txtTaxCompany.getText().toString());
				}else{
					order.setIs_tax(false);
					order.setTax_company("");
				}
				// Shown before the thread starts; the finally block below dismisses it on the main
				// thread.
				operdialog.show();
				new Thread() {
					@Override
					public void run() {
						final OperResult result;
						SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
						String  cookies = settings.getString("COOKIES", "");
						try{
							// Sends the saved cookie, the chosen address's id, the built order and
							// the cart list, together with isfastbuy.
							result = jalvador.createOrder(isfastbuy,cookies,defAddress.getAddr_id(), order, cartList);
							_handler.post(new Runnable() {
								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
									// On success the dialog's button finishes the activity
									// returned by getParent(), not this one.
									if (result.isStatus()) {
										builder.setTitle("温馨提示").setMessage("恭喜！您的订单已经提交！").setPositiveButton("确定",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int arg1) {
												getParent().finish();
												}		
												}).create().show();												
										}else {
										// 超时不弹出提示
										if(result.getError_msg().equals("timeout")){
										} else{
												// Any other error message is shown as it is, and the
												// dialog is only cancelled.
												builder.setTitle("温馨提示").setMessage(result.getError_msg()).setPositiveButton("确定",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int arg1) {
												dialog.cancel();
												}		
												}).create().show();
												}							
											}					
									}	
								});							
							}catch (JalvadorException e) {
							e.printStackTrace();
							JalvadorUtil.showNetworkError(OrderActivity.this, _handler);
							}finally{
								// Runs in finally, so the progress dialog is dismissed after success,
								// failure or a JalvadorException.
								_handler.post(new Runnable() {
									@Override
									public void run() {
										operdialog.dismiss();
									}
								});
							}
							}
						}.start();
			}
		});
	}

	/**
	 * Reads the cart list and the fast-buy flag from the intent, then loads the addresses and
	 * shipping methods off the main thread.
	 */
	private void initData() {
		// 接收传入的购物车数据
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			cartList = (ArrayList<Cart>) this.getIntent().getExtras()
					.get("CART");
			Log.d("Shopexlog","cartList:"+ cartList.size());
			isfastbuy = this.getIntent().getExtras().getInt("ISFASTBUY");
		}
		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
		final String cookies = settings.getString("COOKIES", "");
		loadingdialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// 获取地址
					addresses = jalvador.getAddress(cookies);
					// With no address, showOrderForm is never posted, so the form is not built and
					// only the loading dialog is dismissed.
					if (addresses != null && addresses.size() > 0) {
						// 确定默认地址
						boolean flag = true;
						// The first address whose def_addr is 1 wins, so in a list of three with
						// the second flagged, the second is used; with none flagged, the first is
						// used.
						for (int i = 0; i < addresses.size(); i++) {
							if (addresses.get(i).getDef_addr() == 1) {
								defAddress = addresses.get(i);
								flag = false;
								break;
							}
						}
						if (flag) {
							defAddress = addresses.get(0);
						}
						// 获得配送方式
						shippingList = jalvador.getCartShipping(cookies,
								defAddress.getArea().split(":")[2]);
						Log.d("Shopexlog","shipping count:"+ shippingList.size());
						_handler.post(new Runnable() {
							@Override
							public void run() {
								showOrderForm();
							}
						});
					}
				} catch (JalvadorException e) {
					e.printStackTrace();
					JalvadorUtil.showNetworkError(OrderActivity.this, _handler);
				}finally{
					// The loading dialog is dismissed even when no address exists or the request
					// throws.
					_handler.post(new Runnable() {
						@Override
						public void run() {
							loadingdialog.dismiss();
						}
					});	
				}
			};
		}.start();
	}

	/**
	 * 用来初始化控件
	 */
	private void initView() {
		// Every view lookup and both progress dialogs live here; the other methods assume these
		// fields are set.
		textHead = (TextView) findViewById(R.id.textNewsHead);
		imagepre = (ImageButton) findViewById(R.id.imagepre);
		rdoaddr = (RadioButton) findViewById(R.id.rdoaddr);
		btnModifyAddr = (Button) findViewById(R.id.btnModifyAddr);
		rdoshipping = (RadioGroup) findViewById(R.id.rdoshipping);
		rdopayment = (RadioGroup) findViewById(R.id.rdopayment);
		rdo1 = (RadioButton) findViewById(R.id.rdo1);
		rdo3 = (RadioButton) findViewById(R.id.rdo3);

		tvcostitem = (TextView) findViewById(R.id.tvcostitem);
		tvcostfreight = (TextView) findViewById(R.id.tvcostfreight);
		tvcosttotal = (TextView) findViewById(R.id.tvcosttotal);
		
		cbxIsTax = (CheckBox)findViewById(R.id.cbxIsTax);
		txtTaxCompany = (EditText)findViewById(R.id.txtTaxCompany);
		btnAddOrder = (Button)findViewById(R.id.btnAddOrder);			
		txtPS = (EditText)findViewById(R.id.txtPS);
		
		cbxShipTime = (CheckBox)findViewById(R.id.cbxShipTime);
		spdate = (Spinner)findViewById(R.id.spdate);
		sptime = (Spinner)findViewById(R.id.sptime);
		dpDate = (DatePicker)findViewById(R.id.dpDate);
		timelayout = (LinearLayout)findViewById(R.id.timelayout);
		
		taxlayout = (LinearLayout)findViewById(R.id.taxlayout);
		
		scrollContainer= (ScrollView) findViewById(R.id.scrollContainer);

		operdialog = JalvadorUtil.createProgressDialog(this, "处理中", "请稍候...",false);
		loadingdialog = JalvadorUtil.createProgressDialog(this, "", "数据载入中，请稍候...",true);
	}

	private void initHead() {
		// Sets the title and shows the back button, which finishes this activity.
		textHead.setText("订单详情");
		imagepre.setVisibility(View.VISIBLE);
		// 用来设置返回按钮为可见状态，并且给按钮加监听器，实现返回的效果。
		imagepre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned data replaces defAddress, whatever the result code is. The text is built
		// the same way as in showOrderForm. The shipping methods are loaded again for the new address's
		// zone, and one of them must be chosen again.
		if (requestCode == MODIFY && data != null) {
			defAddress = (Address) data.getExtras().get("Address");
			StringBuffer addrText = new StringBuffer();
			addrText.append(defAddress.getArea().split(":")[1].replace("/", "-")
					+ " ");
			addrText.append(defAddress.getAddr());
			addrText.append(" \r\n收货人:" + defAddress.getName());
			if (defAddress.getTel() != null && !defAddress.getTel().equals("")) {
				addrText.append(" 电话：" + defAddress.getTel());
			}
			if (defAddress.getMobile() != null && !defAddress.getMobile().equals("")) {
				addrText.append(" 移动电话：" + defAddress.getMobile());
			}
			addrText.append(" 邮编：" + defAddress.getZip());
			rdoaddr.setText(addrText.toString());
			rdoaddr.setVisibility(View.VISIBLE);

			// showOrderForm adds one button per method, so the old buttons are removed first, or
			// they would stay next to the new ones.
			rdoshipping.removeAllViews();
			defShipping = null;
			// Reads the same "Settings" cookie as initData and shows loadingdialog, which the
			// finally block dismisses.
			final String cookies = getSharedPreferences("Settings", MODE_PRIVATE).getString("COOKIES", "");
			loadingdialog.show();
			new Thread() {
				@Override
				public void run() {
					try {
						shippingList = jalvador.getCartShipping(cookies,
								defAddress.getArea().split(":")[2]);
						_handler.post(new Runnable() {
							@Override
							public void run() {
								// showOrderForm builds the form again from the new methods; the chosen
								// delivery day and time are kept.
								int date = spdate.getSelectedItemPosition();
								int time = sptime.getSelectedItemPosition();
								// Without this reset, showOrderForm would add the cart total onto
								// the old one, turning 28.0 into 56.0.
								costitem = 0;
								showOrderForm();
								spdate.setSelection(date);
								sptime.setSelection(time);
							}
						});
					} catch (JalvadorException e) {
						e.printStackTrace();
						JalvadorUtil.showNetworkError(OrderActivity.this, _handler);
					} finally {
						_handler.post(new Runnable() {
							@Override
							public void run() {
								loadingdialog.dismiss();
							}
						});
					}
				}
			}.start();
		}
	}

}
