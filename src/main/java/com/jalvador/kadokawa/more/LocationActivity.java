/*
 * Shows the signed-in user's saved delivery addresses as a single-choice list and lets them add,
 * edit, delete, make default or, in Order mode, return the chosen address to the caller. onCreate
 * either sends the user to log in first or builds the list directly. showListView fetches
 * addresses on a worker thread and posts bindAddressList to the UI thread, which rebuilds the
 * adapter and every button listener. addressList and nowindex are the shared state read by the
 * adapter, the buttons and the back button. onActivityResult reloads after login or detail edits,
 * clearing addressList first where a fresh fetch is wanted, because showListView fetches only when
 * the list is empty.
 */
package com.jalvador.kadokawa.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.formssi.util.JalvadorUtil;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.pojo.Address;
import com.jalvador.kadokawa.pojo.OperResult;
import com.jalvador.kadokawa.shop.OrderActivity;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends Activity {

	/**
	 * Menu item ids compared against item.getItemId() in onContextItemSelected.
	 */
	private final int ADD = 0;
	private final int EDIT = 1;
	private final int DELETE = 2;

	public List<Address> addressList = new ArrayList<Address>();

	public static final int REPOST = 1;
	public static final int REPLY = 2;
	public static final int FAVORITE = 3;
	public static final int VIEWUSER = 4;
	public static final int VIEW = 0;

	/**
	 * Request code for the login screen started from onCreate; onActivityResult uses it to run the
	 * deferred view setup on success or to finish on cancel.
	 */
	public static final int LOCATION = 19;

	/**
	 * Every call on this client here runs on a worker thread, and each JalvadorException it throws
	 * ends in JalvadorUtil.showNetworkError.
	 */
	private Jalvador jalvador = new Jalvador();
	/**
	 * Created during field initialisation on the UI thread, so every Runnable posted to it runs on
	 * the UI thread.
	 */
	private Handler _handler = new Handler();
	/**
	 * operdialog covers the delete and set-default calls, loadingdialog covers list loads; both
	 * are hidden rather than dismissed, so the same instances are reused on every call.
	 */
	ProgressDialog operdialog = null;
	ProgressDialog loadingdialog = null;

	private ListView locationListView;
	View locationfooter;
	TextView textNewsHead;
	private String actionType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.location);
		// Callers must supply extras; Intent.getExtras() returns null when there are none, and
		// this line would then throw.
		actionType = getIntent().getExtras().getString("ACTION_TYPE");

		operdialog = JalvadorUtil.createProgressDialog(this, "处理中", "请稍候...", false);
		loadingdialog = JalvadorUtil.createProgressDialog(this, "", "数据载入中，请稍候...", true);

		// Without a saved cookie the list, footer and header are not built here; onActivityResult
		// builds them once the login screen returns RESULT_OK for request LOCATION.
		if (!checkLogin()) {
			Intent intent = new Intent(LocationActivity.this,
					LoginActivity.class);
			intent.putExtra("ACTION_TYPE", "login");
			startActivityForResult(intent, LOCATION);
		} else {
			initView();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			locationfooter = inflater.inflate(R.layout.locationfooter, null);
			// The footer is added before bindAddressList calls setAdapter, because older ListView versions
			// accept footers only before an adapter is set.
			locationListView.addFooterView(locationfooter);
			initHead();
			showListView();
		}
	}

	private void bindAddressList() {
		// This runs after every load, so the adapter and all button listeners are rebuilt against
		// the current addressList each time, and the default address is selected again.
		adapter = new ImageAdapter(this);
		// nowindex falls back to 0 when no row has def_addr 1, and the last matching row wins if
		// several do: def_addr values [0,1,1] give nowindex 2.
		nowindex = 0;
		for (int i = 0; i < addressList.size(); i++) {
			if (addressList.get(i).getDef_addr() == 1) {
				nowindex = i;
			}
		}

		TextView tvAddress = (TextView) locationfooter
				.findViewById(R.id.tvAddress);
		tvAddress.setClickable(true);
		// The footer opens the detail screen with no Address extra under request code 0; on
		// RESULT_OK onActivityResult empties addressList so showListView refetches.
		tvAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LocationActivity.this,
						LocationDetailActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		locationListView.setAdapter(adapter);

		Button btnEdit = (Button) findViewById(R.id.btnEdit);
		Button btnDel = (Button) findViewById(R.id.btnDel);
		Button btnSelected = (Button) findViewById(R.id.btnSelected);
		Button btnDefault = (Button) findViewById(R.id.btnDefault);
		// The buttons act on the row at nowindex, so they show only while there is a row.
		int shown = addressList.size() > 0 ? View.VISIBLE : View.GONE;

		btnEdit.setVisibility(shown);
		// Passes the selected Address to the detail screen under request code 1, which on
		// RESULT_OK also clears and refetches the list.
		btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(LocationActivity.this,
						LocationDetailActivity.class);
				intent.putExtra("Address", addressList.get(nowindex));
				startActivityForResult(intent, 1);

			}
		});

		btnDel.setVisibility(shown);
		btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(LocationActivity.this).setTitle("删除地址")
						.setMessage("确定删除？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The server call runs on a new thread so the UI thread is
										// not blocked; nowindex is read on that thread when the
										// call is made.
										operdialog.show();
										new Thread() {
											@Override
											public void run() {
												try {
													SharedPreferences setting = getSharedPreferences(
															"Settings", MODE_PRIVATE); // 存储用户信息
													final String cookies = setting
															.getString(
																	"COOKIES",
																	"");

													final OperResult result = jalvador
															.deleteAddr(
																	cookies,
																	addressList
																			.get(nowindex)
																			.getAddr_id());
													// On success addressList is replaced with the
													// server's new list before showListView runs, so
													// showListView skips its own fetch unless that list
													// came back empty.
													if (result.isStatus()) {
														addressList = jalvador
																.getAddress(cookies);
													}

													_handler.post(new Runnable() {
														@Override
														public void run() {
															if (result
																	.isStatus()) {
																showListView();
															} else {
																// An error_msg of "timeout" sends the user to
																// LoginActivity under request code 1; when that
																// returns RESULT_OK, onActivityResult clears
																// addressList and reloads.
																if (result
																		.getError_msg()
																		.equals("timeout")) {
																	Toast.makeText(
																			LocationActivity.this,
																			"登录超时，请重新登录",
																			Toast.LENGTH_SHORT)
																			.show();
																	Intent intent = new Intent(
																			LocationActivity.this,
																			LoginActivity.class);
																	intent.putExtra(
																			"ACTION_TYPE",
																			"login");
																	startActivityForResult(
																			intent,
																			1);

																} else {
																	Toast.makeText(
																			LocationActivity.this,
																			result.getError_msg(),
																			Toast.LENGTH_SHORT)
																			.show();
																}
															}
														}
													});
												} catch (JalvadorException e) {
													Log.e("TAB", e.toString());
													e.printStackTrace();
													JalvadorUtil.showNetworkError(LocationActivity.this, _handler);
												} finally {
													// The dialog is hidden in finally, so it closes even
													// after a JalvadorException. The hide is posted
													// through the handler because views may only be
													// touched on the UI thread.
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
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create().show();
			}
		});

		// btnSelected is changed only in Order mode; otherwise it keeps the visibility set in the
		// layout.
		if (actionType.equals("Order")) {
			btnSelected.setVisibility(shown);
		}

		btnSelected.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent mIntent = new Intent(LocationActivity.this,
						OrderActivity.class);
				mIntent.putExtra("Address", addressList.get(nowindex));
				// setResult delivers this intent to whichever activity started this one for a
				// result; the OrderActivity component set on it does not change the receiver.
				setResult(RESULT_OK, mIntent);
				finish();

			}
		});

		btnDefault.setVisibility(shown);
		btnDefault.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				new AlertDialog.Builder(LocationActivity.this)
						.setTitle("设为默认地址").setMessage("确定设置？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {
								operdialog.show();
								new Thread() {
									@Override
									public void run() {
										try {
											SharedPreferences setting = getSharedPreferences(
													"Settings", MODE_PRIVATE); // 存储用户信息
											String cookies = setting
													.getString("COOKIES", "");

											// The current default, the first row with def_addr 1,
											// is sent with flag 1 before the selected row is sent
											// with flag 2; only the second call's OperResult
											// decides whether the list is refetched.
											long defAddressId = 0;
											for (int i = 0; i < addressList
													.size(); i++) {
												if (addressList.get(i)
														.getDef_addr() == 1) {
													defAddressId = addressList
															.get(i).getAddr_id();
													jalvador.setDefaultAddr(
															cookies,
															defAddressId, 1);
													break;
												}
											}

											final OperResult result = jalvador
													.setDefaultAddr(
															cookies,
															addressList
																	.get(nowindex)
																	.getAddr_id(),
															2);

											// The refreshed list is bound only after the user
											// confirms the success dialog, and bindAddressList
											// then moves the check to the row now marked def_addr
											// 1.
											if (result.isStatus()) {
												addressList = jalvador
														.getAddress(cookies);
											}

											_handler.post(new Runnable() {
												@Override
												public void run() {

													if (result.isStatus()) {
														new AlertDialog.Builder(
																LocationActivity.this)
																.setTitle(
																		"地址设置")
																.setMessage(
																		"操作成功")
																.setPositiveButton(
																		"确定",
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int whichButton) {
																				showListView();
																			}
																		})
																.show();

													} else {
														Toast.makeText(
																LocationActivity.this,
																result.getError_msg(),
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											});

										} catch (JalvadorException e) {
											Log.e("TAB", e.toString());
											e.printStackTrace();
											JalvadorUtil.showNetworkError(LocationActivity.this, _handler);
										} finally {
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
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).create().show();

			}
		});

	}

	/**
	 * Looks up the row by info.position; EDIT has no break and falls through to DELETE, so both
	 * cases only log before the item goes to the superclass.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (info != null) {
			Log.e("i", "位置：" + info.position + "," + info.id);
			Address addr = addressList.get(info.position);
			if (addr != null) {
				switch (item.getItemId()) {
				case EDIT:

				case DELETE:
					Log.i("Shopexlog", "delete one goods");
					break;

				}
			} else {
				Log.e("Shopexlog", "null goods");
			}
		} else {
			Log.e("Shopexlog", "null menuInfo");
		}
		return super.onContextItemSelected(item);
	}

	// 查询用户是否登录
	private boolean checkLogin() {
		// "COOKIES" holds the session cookie sent with every
		// Jalvador call.
		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE); // 存储用户信息
		// A missing key yields the empty-string default, so both an absent and an empty cookie
		// count as logged out.
		String COOKIES = settings.getString("COOKIES", "");

		if (COOKIES.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	private void initView() {
		locationListView = (ListView) findViewById(R.id.LocationList);
	}

	/**
	 * Titles the header and shows the back button; it must run after setContentView because it
	 * looks up views in the current layout.
	 */
	private void initHead() {
		textNewsHead = (TextView) findViewById(R.id.textNewsHead);
		textNewsHead.setText("地址信息");
		ImageButton imagepre = (ImageButton) findViewById(R.id.imagepre);
		imagepre.setVisibility(View.VISIBLE);
		imagepre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// In Order mode the back button also returns the selected address, attached to
				// this activity's own intent, when there is one.
				if (actionType.equals("Order") && addressList.size() > 0) {
					Bundle bundleNewAddr = new Bundle();
					bundleNewAddr.putSerializable("Address",
							addressList.get(nowindex));

					setResult(RESULT_OK,
							getIntent().putExtras(bundleNewAddr));
					finish();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Fetches only when addressList is null or empty, so a caller that wants fresh data must first
	 * replace it with an empty list, as onActivityResult does for codes 0 and 1. A non-empty list
	 * is rebound without a server call.
	 */
	private void showListView() {
		loadingdialog.show();
		Thread t1 = new Thread() {
			public void run() {
				try {
					String cookies = "";
					SharedPreferences setting = getSharedPreferences("Settings",
							MODE_PRIVATE); // 存储用户信息
					cookies = setting.getString("COOKIES", "");

					if (addressList == null || addressList.size() == 0) {
						addressList = jalvador.getAddress(cookies);
					}
					// The bind is posted before the finally block posts the hide, and the handler
					// runs them in order, so the list is bound before the loading dialog goes
					// away.
					_handler.post(new Runnable() {
						@Override
						public void run() {
							bindAddressList();
						}
					});
				} catch (JalvadorException e) {
					e.printStackTrace();
					JalvadorUtil.showNetworkError(LocationActivity.this, _handler);
				} finally {
					_handler.post(new Runnable() {
						@Override
						public void run() {
							loadingdialog.hide();
						}
					});
				}
			}
		};
		t1.start();

	}

	/**
	 * Replaced with a new instance on every bindAddressList call.
	 */
	ImageAdapter adapter;

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("Shopexlog", "LocationDetail Update Callback resultCode : "
				+ String.valueOf(resultCode) + "requestCode: "
				+ String.valueOf(requestCode));
		switch (resultCode) {
		case Activity.RESULT_OK:
			// Repeats the setup that onCreate skipped for a user who was not logged in.
			if (requestCode == LOCATION) {
				initView();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				locationfooter = inflater.inflate(R.layout.locationfooter,
						null);
				locationListView.addFooterView(locationfooter);
				initHead();
				showListView();
			} else if (requestCode == 0) {
				addressList = new ArrayList<Address>();
				showListView();
			} else if (requestCode == 1) {
				addressList = new ArrayList<Address>();
				showListView();
			} else if (requestCode == 2) {
				// Reloads without clearing, so a non-empty cached list is rebound as it is.
				showListView();
			} else {
				// Other request codes rebuild the header and reload, but add no footer.
				initView();
				initHead();
				showListView();
			}
			break;
		case Activity.RESULT_CANCELED:
			// Backing out of the login screen closes this screen too, since its list was never
			// built.
			if (requestCode == LOCATION) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Index into addressList of the selected row. bindAddressList sets it to the row with def_addr 1 after
	 * each load, and a tap on a row overrides it. The edit, delete, default, select and back
	 * actions all read it, and getView checks that row.
	 */
	private int nowindex;

	/**
	 * Rows read addressList and nowindex from the enclosing activity, so what they show always
	 * follows those fields at the moment getView runs.
	 */
	public class ImageAdapter extends BaseAdapter {

		// 上下文
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return addressList.size();
		}

		public Object getItem(int position) {
			return addressList.get(position);
		}

		/**
		 * Every row reports id 0, so info.id in onContextItemSelected is always 0 and only
		 * info.position identifies the row.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// convertView is never reused. Each row is inflated fresh, so its check state
				// comes only from nowindex at bind time.
				convertView = inflater.inflate(R.layout.locationitem, null);

			final CheckedTextView cbxText = (CheckedTextView) convertView
					.findViewById(R.id.cbxText);

			Address address = addressList.get(position);
			Log.d("Shopexlog", "address Name " + address.getName() + " Def addr:" + address.getDef_addr());

			StringBuffer addrText = new StringBuffer();
			if (address.getArea() != null && !address.getArea().equals("")) {
				// A non-empty area must contain a colon: the segment between the first and second
				// colon is shown with slashes turned into dashes, so "x:A/B/C" shows "A-B-C".
				addrText.append(address.getArea().split(":")[1].replace("/",
						"-") + "  ");
			}
			addrText.append(address.getAddr());
			addrText.append(" \r\n收货人:" + address.getName());
			if (address.getTel() != null && !address.getTel().equals("")) {
				addrText.append("  电话：" + address.getTel());
			}
			if (address.getMobile() != null
					&& !address.getMobile().equals("")) {
				addrText.append("  移动电话：" + address.getMobile());
			}
			addrText.append("  邮编：" + address.getZip());

			cbxText.setText(addrText.toString());

			// The check mark comes only from nowindex, so a freshly inflated row always matches
			// the current selection.
			if (position == nowindex) {
				cbxText.setChecked(true);
			} else {
				cbxText.setChecked(false);
			}

			// Select this item and clear the check on every other row on the screen (the footer
			// has none)
			cbxText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cbxText.setChecked(true);
					nowindex = position;
					// Only rows currently attached to the ListView are unchecked here; rows
					// scrolled back into view are inflated again and take their state from
					// nowindex.
					for (int i = 0; i < locationListView.getChildCount(); i++) {
						CheckedTextView check = (CheckedTextView) locationListView
								.getChildAt(i).findViewById(R.id.cbxText);
						if (check != null && check != cbxText) {
							check.setChecked(false);
						}
					}
				}
			});
			return convertView;
		}
	}
}
