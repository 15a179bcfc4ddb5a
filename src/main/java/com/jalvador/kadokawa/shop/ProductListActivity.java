/*
 * Shows a list of goods fetched through Jalvador, either for a category id or for a search text
 * given in the launching Intent, and loads further pages when the list footer is tapped.
 * showListView does each fetch on a new thread and posts every view change back through _handler.
 * A size of 0 loads the first page and sets a new adapter; a non-zero size passes the current row
 * count to the paged calls. The sort buttons and the search box set shared fields (orderBy,
 * sortAsc, actionType, search_text) that GetOrderStr and the next fetch read. ListViewAdapter
 * draws each Goods row and loads its thumbnail into a folder on external storage.
 */
package com.jalvador.kadokawa.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.formssi.util.AsyncImageLoader;
import com.formssi.util.JalvadorUtil;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.pojo.Goods;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProductListActivity extends Activity {
	/**
	 * Folder on external storage handed to AsyncImageLoader as the place for thumbnail files.
	 */
	private static final String goods_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/kadokawa/goods/";
	/**
	 * Rows behind the current adapter, also indexed by item clicks. First-page loads assign it on
	 * the worker thread; paged loads change it on the UI thread.
	 */
	private List<Goods> listData = new ArrayList<Goods>();
	private Jalvador jalvador = new Jalvador();
	private Handler _handler = new Handler();
	private ListView listView;
	/**
	 * "search" selects the search calls and an empty value selects category browsing. Nothing in
	 * this class sets it back to empty.
	 */
	private String actionType = "";
	private long cat_id;
	private String search_text;
	private View bottomloadingLayout;
	/**
	 * Decides whether a non-empty page is appended to listData or replaces it.
	 */
	private boolean getMore = false;
	/**
	 * Time in milliseconds of the last accepted sort click; SortData compares newtime against it
	 * to throttle clicks.
	 */
	private long oldtime = 0;
	private long newtime = 0;
	private ImageButton btn_price;
	private ImageButton btn_search;
	private ImageButton btn_time;
	private EditText txt_search;
	ProgressDialog loadingdialog = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productlist);
		loadingdialog = JalvadorUtil
				.createProgressDialog(this, "", "数据载入中，请稍候...", true);
		initView();
		setListener();
		// getExtras() is used without a null check, so the launching Intent must carry extras. A
		// "search_txt" extra takes precedence; otherwise "CAT_ID" must hold a Long, or the
		// unboxing cast throws.
		Object searchTemp = getIntent().getExtras().get("search_txt");
		if (searchTemp != null) {
			search_text = searchTemp.toString();
			actionType = "search";
			Log.d("Shopexlog", "<-Search参数:" + search_text.trim());
		} else {
			cat_id = (Long) getIntent().getExtras().get("CAT_ID");
		}
		// Runs after initView, because the load writes to listView and to the footer set up there.
		showListView(0);
	}

	private void showListView(final int size) {
		loadingdialog.show();
		Thread t1 = new Thread() {
			@Override
			public void run() {
				try {
					if (size == 0) {
						if (actionType == "search") {
							// Only this first-page search URL-encodes the text; the paged search
							// below passes search_text unchanged.
							listData = jalvador.getSearchGoods(URLEncoder
									.encode(search_text), GetOrderStr());
						} else
							listData = jalvador.getGoods(cat_id, GetOrderStr());

						// With no rows, the footer becomes a plain label with no click listener,
						// so no more pages can be requested until another first-page load.
						if (listData == null || listData.size() == 0) {
							// 没有最新数据
							_handler.post(new Runnable() {
								@Override
								public void run() {
									listView.setAdapter(new ListViewAdapter(
											ProductListActivity.this, listData));
									// Removing before adding keeps the footer attached exactly
									// once after the adapter is replaced; removeFooterView just
									// returns false when the view is not a footer.
									listView
											.removeFooterView(bottomloadingLayout);
									listView.addFooterView(bottomloadingLayout);
									ProgressBar pgBar = (ProgressBar) bottomloadingLayout
											.findViewById(R.id.pgBar);
									TextView tvMore = (TextView) bottomloadingLayout
											.findViewById(R.id.tvMore);
									bottomloadingLayout.setOnClickListener(null);
									tvMore.setText("已是最新数据");
									tvMore.setGravity(Gravity.CENTER);
									pgBar.setVisibility(View.GONE);
								}
							});
						} else {
							// 有最新数据
							_handler.post(new Runnable() {
								@Override
								public void run() {
									listView.setAdapter(new ListViewAdapter(
											ProductListActivity.this, listData));
									listView
											.removeFooterView(bottomloadingLayout);
									listView.addFooterView(bottomloadingLayout);
									ProgressBar pgBar = (ProgressBar) bottomloadingLayout
											.findViewById(R.id.pgBar);
									TextView tvMore = (TextView) bottomloadingLayout
											.findViewById(R.id.tvMore);
									bottomloadingLayout
											.setOnClickListener(bottomListener);
									tvMore.setText("点击加载更多");
									tvMore.setGravity(Gravity.CENTER);
									pgBar.setVisibility(View.GONE);
								}
							});
						}

					} else {
						List<Goods> listTemp;
						if (actionType == "search") {
							listTemp = jalvador.getSearchGoods(search_text, size,
									GetOrderStr());
						} else {
							listTemp = jalvador.getGoods(cat_id, size,
									GetOrderStr());
						}

						// An empty page means the end was reached, so the footer stops responding
						// to taps.
						if (listTemp == null || listTemp.size() == 0) {
							// 没有更新数据
							_handler.post(new Runnable() {
								@Override
								public void run() {
									listView
											.removeFooterView(bottomloadingLayout);
									listView.addFooterView(bottomloadingLayout);
									ProgressBar pgBar = (ProgressBar) bottomloadingLayout
											.findViewById(R.id.pgBar);
									TextView tvMore = (TextView) bottomloadingLayout
											.findViewById(R.id.tvMore);
									bottomloadingLayout.setOnClickListener(null);
									tvMore.setText("已是最新数据");
									tvMore.setGravity(Gravity.CENTER);
									pgBar.setVisibility(View.GONE);
								}
							});
						} else {
							// 有更新数据
							_handler.post(new Runnable() {
								@Override
								public void run() {
									// listData is changed here on the UI thread, where the adapter
									// reads it.
									if (getMore)
										listData.addAll(listTemp); // 更多数据
									else
										listData = listTemp;// 刷新
									ListViewAdapter listViewAdapter = new ListViewAdapter(
											ProductListActivity.this, listData);
									listViewAdapter.notifyDataSetChanged();
									listView
											.removeFooterView(bottomloadingLayout);
									listView.addFooterView(bottomloadingLayout);
									ProgressBar pgBar = (ProgressBar) bottomloadingLayout
											.findViewById(R.id.pgBar);
									TextView tvMore = (TextView) bottomloadingLayout
											.findViewById(R.id.tvMore);
									bottomloadingLayout
											.setOnClickListener(bottomListener);
									tvMore.setText("点击加载更多");
									tvMore.setGravity(Gravity.CENTER);
									pgBar.setVisibility(View.GONE);
								}
							});
						}
					}
				} catch (JalvadorException e) {
					// On a failed fetch the error is reported and only the footer is reset;
					// listData and the adapter keep whatever they held.
					e.printStackTrace();
					JalvadorUtil.showNetworkError(ProductListActivity.this, _handler);
					_handler.post(new Runnable() {
						@Override
						public void run() {
							// The footer is set back to load more, so a failed load can be tried again.
							((TextView) bottomloadingLayout.findViewById(R.id.tvMore)).setText("点击加载更多");
							bottomloadingLayout.findViewById(R.id.pgBar).setVisibility(View.GONE);
							bottomloadingLayout.setOnClickListener(bottomListener);
						}
					});
				} finally {
					// The dialog is hidden on every outcome, including a JalvadorException. It is
					// posted because this runs on the worker thread.
					_handler.post(new Runnable() {
						public void run() {
							loadingdialog.hide();
						};
					});
				}
			}
		};
		t1.start();
	}

	private void initView() {
		btn_price = (ImageButton) findViewById(R.id.btn_price);
		btn_price.setImageResource(R.drawable.order_asc_price);
		btn_price.setOnClickListener(ClickPriceSort);

		btn_time = (ImageButton) findViewById(R.id.btn_time);
		// These icons are the ones shown before any sort click.
		btn_time.setImageResource(R.drawable.order_desc_time);
		btn_time.setOnClickListener(ClickTimeSort);

		btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(ClickSearch);

		txt_search = (EditText) findViewById(R.id.editText1);

		listView = (ListView) findViewById(R.id.list_goods);
		// One footer view is inflated here and reused by every later adapter; it is added before
		// the first setAdapter call.
		bottomloadingLayout = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.more, null);
		TextView tvMore = (TextView) bottomloadingLayout
				.findViewById(R.id.tvMore);
		tvMore.setText("点击加载更多");
		bottomloadingLayout.setOnClickListener(bottomListener); // 点击底部加载更多
		listView.addFooterView(bottomloadingLayout);
		// header back
		ImageButton imagepre = (ImageButton) findViewById(R.id.imagepre);
		imagepre.setVisibility(View.VISIBLE);
		imagepre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before finish() so it is not left attached to a window
				// that is being closed.
				if (loadingdialog.isShowing()) {
					loadingdialog.dismiss();
				}
				finish();
			}
		});
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes listData directly, so it relies on the rows matching the list
				// the adapter was built from.
				Intent intent = new Intent(ProductListActivity.this,
						ProductDetailActivity.class);
				intent.putExtra("GOODS_ID", listData.get(position)
						.getGoods_id());
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the spinner and requests the next page, using the current row count as the size. For
	 * example, after a first page of 10 rows, a tap calls showListView(10).
	 */
	private View.OnClickListener bottomListener = new View.OnClickListener() {
		public void onClick(View v) {
			ProgressBar bottompgBar = (ProgressBar) bottomloadingLayout
					.findViewById(R.id.pgBar);
			TextView bottomtvMore = (TextView) bottomloadingLayout
					.findViewById(R.id.tvMore);
			// Once set, every later paged load appends to listData.
			getMore = true;
			bottomtvMore.setText("加载中...");
			bottomtvMore.setGravity(Gravity.CENTER);
			bottompgBar.setVisibility(View.VISIBLE);
			showListView(listData.size());
		}
	};

	private View.OnClickListener ClickPriceSort = new View.OnClickListener() {
		public void onClick(View v) {
			SortData(0);
		}
	};
	private View.OnClickListener ClickTimeSort = new View.OnClickListener() {
		public void onClick(View v) {
			// No button in this class passes sort type 1.
			SortData(2);
		}
	};
	private View.OnClickListener ClickSearch = new View.OnClickListener() {
		public void onClick(View v) {
			String searchTxt = txt_search.getText().toString();
			// Input that is empty or only whitespace is ignored. Otherwise a fresh first page is
			// loaded, keeping the current sort order.
			if (searchTxt.trim().length() != 0) {
				actionType = "search";
				search_text = searchTxt.trim();
				showListView(0);
			}
		}
	};
	/**
	 * The flags start true, and ReSort flips one before using it, so the first price click sorts
	 * descending: orderBy "price" with sortAsc false gives "pricedesc".
	 */
	boolean priceAsc = true;
	boolean quantityAsc = true;
	boolean timeAsc = true;
	boolean sortAsc = true;
	String orderBy = "";

	/**
	 * Throttles sort clicks to one per 1500 ms. Example: a click at 10000 is accepted; one at
	 * 11200 (1200 later) only shows a toast and leaves oldtime unchanged; one at 11600 (1600
	 * later) is accepted.
	 */
	private void SortData(int sortType) {
		Calendar ca = Calendar.getInstance();
		newtime = ca.getTimeInMillis();
		if (oldtime != 0 && (newtime - oldtime) < 1500) {
			Toast.makeText(getApplicationContext(), "排序中，请稍侯...",
					Toast.LENGTH_SHORT).show();
		} else {
			ReSort(sortType);
			oldtime = newtime;
		}
	}

	private void ReSort(int sortType) {
		// With no rows loaded, a sort click changes neither the direction flags, the icons nor the
		// list. SortData still records the click time.
		if (listData.isEmpty())
			return;
		// 0-按价格，2-按时间
		if (sortType == 0) {
			priceAsc = !priceAsc;
			sortAsc = priceAsc;
			orderBy = "price";
			if (priceAsc)
				btn_price.setImageResource(R.drawable.order_asc_price);
			else
				btn_price.setImageResource(R.drawable.order_desc_price);
		}
		// Type 1 toggles its own flag but orders by the same "uptime" field as type 2, and it
		// changes no icon.
		if (sortType == 1) {
			quantityAsc = !quantityAsc;
			sortAsc = quantityAsc;
			orderBy = "uptime";
		}

		if (sortType == 2) {
			timeAsc = !timeAsc;
			sortAsc = timeAsc;
			orderBy = "uptime";
			if (timeAsc)
				btn_time.setImageResource(R.drawable.order_asc_time);
			else
				btn_time.setImageResource(R.drawable.order_desc_time);
		}
		// A sort reloads the first page in the new order, replacing the list and the adapter.
		showListView(0);
	}

	/**
	 * Returns an empty string until a sort has run. Otherwise it joins the field and the direction
	 * with no separator, for example "uptime" for ascending and "uptimedesc" for descending.
	 */
	private String GetOrderStr() {
		String strOrder = "";
		if (orderBy != "") {
			String desc = sortAsc ? "" : "desc";
			strOrder = orderBy + desc;
		}
		return strOrder;
	}

	/**
	 * Keeps the list it is given by reference, so rows appended to that same list show up once the
	 * view is redrawn.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private List<Goods> mData;
		private Context context;
		/**
		 * Each adapter gets its own loader, so replacing the adapter also replaces the loader.
		 */
		private AsyncImageLoader imageLoader = new AsyncImageLoader();

		public ListViewAdapter(Context context, List<Goods> listItems) {
			super();
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.mData = listItems;
		}

		public int getCount() {
			return this.mData.size();
		}

		public Object getItem(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new row is inflated on every call and convertView is ignored. Because rows are never
		 * reused, a late image callback always lands on the row it was started for.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ListItemView listItemView = new ListItemView();
			View view = listContainer.inflate(R.layout.producttemplate, null);
			listItemView.image = (ImageView) view.findViewById(R.id.imageItem);
			listItemView.title = (TextView) view.findViewById(R.id.titleItem);
			listItemView.info = (TextView) view.findViewById(R.id.infoItem);
			listItemView.brief = (TextView) view.findViewById(R.id.briefItem);

			view.setTag(listItemView);
			Goods goods = new Goods();
			final ImageView imageView = listItemView.image;
			// A null entry leaves the freshly inflated row as its template shows it.
			if (this.mData.get(position) != null) {
				goods = this.mData.get(position);
				if (goods.getThumbnail_pic() != null) {
					imageView.setVisibility(View.VISIBLE);
					String path = goods_PATH;
					String imageurl = goods.getThumbnail_pic();
					Log.d("Shopexlog", "imageurl:" + imageurl);
					String desFileName = imageurl
							.substring(imageurl.indexOf("http://") + 7)
							.replace("/", ".");
					imageLoader.loadBitmap(imageurl, path, desFileName,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap bm,
										String imageUrl) {
									// A missing bitmap shows the noicon drawable as the background
									// instead.
									if (bm == null) {
										imageView
												.setBackgroundDrawable(getResources()
														.getDrawable(
																R.drawable.noicon));
									} else
										imageView.setImageBitmap(bm);
								}
							});
				}
				String txt = "<font color='#6699ff' size='15'>"
						+ goods.getName() + "</font>";
				listItemView.title.setText(Html.fromHtml(txt));
				txt = "";
				// The author prefix is skipped only when getAuthor returns exactly the empty
				// string.
				if (!"".equals(goods.getAuthor()))
					txt = "作者：" + goods.getAuthor() + " ";
				txt = txt + "<font color='red'>折后价：" + goods.getPrice()
						+ "</font>";
				listItemView.info.setText(Html.fromHtml(txt));
				listItemView.brief.setText(goods.getBrief());
			}
			return view;
		}

		/**
		 * Holds the four views of one row; getView stores it as the row's tag.
		 */
		public final class ListItemView {
			public ImageView image;
			public TextView title;
			public TextView info;
			public TextView brief;
		}
	}

}
