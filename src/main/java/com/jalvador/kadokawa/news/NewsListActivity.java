/*
 * Shows a paged news list under a rotating advertisement banner. Each load runs showListView on a
 * background thread, which fetches the ads and then either the first page (from the launching
 * Intent's "NEWSLIST" extra, else from Jalvador) or the next page after the items already shown.
 * The UI work is posted to the main thread through _handler. After a successful fetch, that posted
 * update starts a freshly built ad thread that posts every five seconds to load the next ad image
 * into adImage. The footer row serves as the "load more" button and is re-added after each load so
 * it stays last, while tapping a news row opens NewsDetailActivity.
 */
package com.jalvador.kadokawa.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.formssi.jalvador.Jalvador;
import com.formssi.jalvador.JalvadorException;
import com.formssi.util.AsyncImageLoader;
import com.formssi.util.JalvadorUtil;
import com.jalvador.kadokawa.R;
import com.jalvador.kadokawa.pojo.Advertisement;
import com.jalvador.kadokawa.pojo.News;

import java.util.ArrayList;
import java.util.List;

public class NewsListActivity extends Activity {
	public static final int VIEW = 0;
	public static final int REPOST = 1;
	public static final int REPLY = 2;
	public static final int FAVORITE = 3;
	public static final int VIEWUSER = 4;
	/**
	 * Folder for cached ad images, worked out once from the external storage path and passed to
	 * the image loader as the thumbnail path.
	 */
	private static final String goods_PATH = Environment.getExternalStorageDirectory().getPath() + "/kadokawa/goods/";
	/**
	 * Shared by ImageAdapter and ItemClickListener. The first load replaces it from the background
	 * thread, and later pages append to it on the UI thread.
	 */
	public List<News> NewsList = new ArrayList<News>();
	private ListView newslistView;
	ImageView adImage;
	private Jalvador jalvador = new Jalvador();
	/**
	 * Volatile because the rotation thread reads it while showListView and onDestroy touch it from
	 * other threads.
	 */
	private volatile Thread adThread;
	private Handler _handler = new Handler();
	private List<Advertisement> adList = new ArrayList<Advertisement>();
	/**
	 * Cleared by onDestroy to end the rotation loop. Setting it true again in onResume does not
	 * start any thread by itself.
	 */
	private volatile boolean adFlag = true;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private View bottomloadingLayout;
	TextView bottomtvMore;
	/**
	 * Switches the footer to its loading state and asks for the next page, passing the current
	 * count so showListView takes the append path.
	 */
	private OnClickListener bottomListener = new OnClickListener() {
		public void onClick(View v) {
			ProgressBar bottompgBar = (ProgressBar) bottomloadingLayout
					.findViewById(R.id.pgBar);
			TextView bottomtvMore = (TextView) bottomloadingLayout
					.findViewById(R.id.tvMore);
			bottomtvMore.setText("加载中...");
			bottomtvMore.setGravity(Gravity.CENTER);
			bottompgBar.setVisibility(View.VISIBLE);
			showListView(NewsList.size());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newlist);
		setTitle("最新动态");
		newslistView = (ListView) findViewById(R.id.grid_view);
		View headerView = findViewById(R.id.head_line);
		TextView mTitle = (TextView) headerView.findViewById(R.id.textNewsHead);
		mTitle.setText("最新动态");
		// Inflated with no parent, so the ListView supplies the layout params when it is added as
		// a footer.
		bottomloadingLayout = LayoutInflater.from(getBaseContext()).inflate(R.layout.more, null);
		bottomtvMore = (TextView) bottomloadingLayout.findViewById(R.id.tvMore);
		bottomloadingLayout.setOnClickListener(bottomListener);
		// A footer added before any adapter makes the ListView wrap each adapter in a
		// HeaderViewListAdapter, which the cast in the append path relies on.
		newslistView.addFooterView(bottomloadingLayout);
		// Zero selects the first-page path.
		showListView(0);
		newslistView.setOnItemClickListener(new ItemClickListener());
		// Only logs and adds no menu items.
		newslistView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				Log.d("Tag", "creatContextMenu");
			}

		});
		ImageButton imagepre = (ImageButton) headerView.findViewById(R.id.imagepre);
		imagepre.setVisibility(View.VISIBLE);
		imagepre.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NewsListActivity.this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		adFlag = true;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The interrupt wakes the rotation thread from its sleep, so it sees the cleared flag
		// without waiting out the five seconds.
		adFlag = false;
		if (adThread != null) {
			adThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * size is the number of news items already loaded; 0 means the first load.
	 */
	private void showListView(final long size) {
		Log.d("Shopexlog", "Begin");
		Thread t1 = new Thread() {
			public void run() {
				try {
					// Replaced on every load; the rotation runnables read whichever list is
					// current when they run.
					adList = jalvador.getAdvertisement();
					// rotates the advertisement image every five seconds
					adThread = new Thread() {
						public void run() {
							int i = 0;
							// The loop runs only while adFlag is true (onDestroy clears it) and
							// this is still the current adThread, so a reload ends the one before.
							while (adFlag && adThread == this) {
								i++;
								// i is incremented before the first post, so with three ads the
								// positions go 1, 2, 0, 1, and with one ad always 0.
								final int index = i;
								_handler.post(new Runnable() {
									public void run() {
										// With no ad there is nothing to show, and the modulo below
										// would divide by zero.
										if (adList.size() == 0) return;
										int position = index % adList.size();
										Log.d("Shopexlog", "position:"
												+ position);
										String thumbnailPath = goods_PATH;
										String imageurl = adList.get(position).getUrl();
										Log.d("Shopexlog", "imageurl:"
												+ imageurl);
										String thumbnailName = imageurl
												.substring(
														imageurl
																.indexOf("http://") + 7).replace("/", ".");
										imageLoader
												.loadBitmap(
														imageurl,
														thumbnailPath,
														thumbnailName,
														new AsyncImageLoader.ImageCallback() {
															public void imageLoaded(
																	Bitmap bm,
																	String imageUrl) {
																// A null bitmap shows the noicon drawable instead.
																// Both branches stretch the view to full width with
																// FIT_XY.
																if (bm == null) {
																	adImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.noicon));
																	adImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,	LayoutParams.WRAP_CONTENT));
																	adImage.setScaleType(ImageView.ScaleType.FIT_XY);
																} else {
																	adImage.setImageBitmap(bm);
																	adImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
																	adImage.setScaleType(ImageView.ScaleType.FIT_XY);
																}
															}
														});
									}
								});
								try {
									// An interrupt only cuts the current wait short; rotation
									// goes on while the loop's condition holds.
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					};
					Log.d("Shopexlog", "adList.count" + adList.size());
					if (size == 0) {
						Bundle bundle = getIntent().getExtras();
						if (bundle != null && bundle.get("NEWSLIST") != null)
							NewsList = (List<News>) bundle.get("NEWSLIST");
						// Falls back to the network when the extra is absent or empty.
						if (NewsList == null || NewsList.size() == 0)
							NewsList = jalvador.getNewsList();
						if (NewsList != null && NewsList.size() != 0) {
							_handler.post(new Runnable() {
								public void run() {
									newslistView.setAdapter(new ImageAdapter(NewsListActivity.this));
									// Removing before re-adding keeps exactly one footer, at the
									// end.
									newslistView.removeFooterView(bottomloadingLayout);
									newslistView.addFooterView(bottomloadingLayout);
									ProgressBar pgBar = (ProgressBar) bottomloadingLayout.findViewById(R.id.pgBar);
									TextView tvMore = (TextView) bottomloadingLayout.findViewById(R.id.tvMore);
									bottomloadingLayout.setOnClickListener(bottomListener);
									tvMore.setText("点击加载更多");
									tvMore.setGravity(Gravity.CENTER);
									pgBar.setVisibility(View.GONE);
									// Looked up on the UI thread before the rotation starts,
									// because every image callback writes to it.
									adImage = (ImageView) findViewById(R.id.adImage);
									// Each call to showListView builds a new rotation thread and
									// starts it here; the one before ends at its next turn.
									adThread.start();
								}
							});
						} else {
							// With nothing to show, the footer becomes a label saying there is no
							// newer data, and clearing its listener stops further paging.
							_handler.post(new Runnable() {
								public void run() {
									newslistView.setAdapter(new ImageAdapter(NewsListActivity.this));
									newslistView.removeFooterView(bottomloadingLayout);
									newslistView.addFooterView(bottomloadingLayout);
									ProgressBar pgBar = (ProgressBar) bottomloadingLayout.findViewById(R.id.pgBar);
									TextView tvMore = (TextView) bottomloadingLayout.findViewById(R.id.tvMore);
									bottomloadingLayout.setOnClickListener(null);
									tvMore.setText("已是最新数据");
									tvMore.setGravity(Gravity.CENTER);
									pgBar.setVisibility(View.GONE);
									adImage = (ImageView) findViewById(R.id.adImage);
									adThread.start();
								}
							});
						}
					} else {
						// Asks Jalvador for the items that follow the size already loaded.
						final List<News> list = jalvador.getNews(size);
						// An empty page ends paging the same way as an empty first load.
						if (list == null || list.size() == 0) {
							_handler.post(new Runnable() {
								public void run() {
									newslistView.removeFooterView(bottomloadingLayout);
									newslistView.addFooterView(bottomloadingLayout);
									ProgressBar pgBar = (ProgressBar) bottomloadingLayout.findViewById(R.id.pgBar);
									TextView tvMore = (TextView) bottomloadingLayout.findViewById(R.id.tvMore);
									bottomloadingLayout.setOnClickListener(null);
									tvMore.setText("已是最新数据");
									tvMore.setGravity(Gravity.CENTER);
									pgBar.setVisibility(View.GONE);
									adImage = (ImageView) findViewById(R.id.adImage);
									adThread.start();
								}
							});
						} else {
							// The new page is appended on the UI thread to NewsList, which
							// ImageAdapter reads directly, and the list's own adapter is told.
							_handler.post(new Runnable() {
								public void run() {
									NewsList.addAll(list);
									// The list's adapter is the HeaderViewListAdapter wrapper
									// around the ImageAdapter, so it is unwrapped before being
									// notified.
									ImageAdapter adapter = (ImageAdapter) ((HeaderViewListAdapter) newslistView.getAdapter()).getWrappedAdapter();
									adapter.notifyDataSetChanged();
									newslistView.removeFooterView(bottomloadingLayout);
									newslistView.addFooterView(bottomloadingLayout);
									ProgressBar pgBar = (ProgressBar) bottomloadingLayout.findViewById(R.id.pgBar);
									TextView tvMore = (TextView) bottomloadingLayout.findViewById(R.id.tvMore);
									bottomloadingLayout.setOnClickListener(bottomListener);
									tvMore.setText("点击加载更多");
									tvMore.setGravity(Gravity.CENTER);
									pgBar.setVisibility(View.GONE);
									adImage = (ImageView) findViewById(R.id.adImage);
									adThread.start();
								}
							});
						}
					}
				} catch (JalvadorException e) {
					// On failure the footer goes back to a clickable "load more" so the user can
					// retry. The ad thread built above is not started on this path.
					e.printStackTrace();
					_handler.post(new Runnable() {
						public void run() {
							ProgressBar pgBar = (ProgressBar) bottomloadingLayout.findViewById(R.id.pgBar);
							TextView tvMore = (TextView) bottomloadingLayout.findViewById(R.id.tvMore);
							bottomloadingLayout.setOnClickListener(bottomListener);
							tvMore.setText("点击加载更多");
							pgBar.setVisibility(View.GONE);
						}
					});
					JalvadorUtil.showNetworkError(NewsListActivity.this, _handler);
				}
			}
		};
		t1.start();
	}

	/**
	 * Reads NewsList directly instead of a copy, so notifyDataSetChanged after an append is enough
	 * to show the new rows.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return NewsList.size();
		}

		public Object getItem(int position) {
			return NewsList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row on every call and fills in only the title of the news item at that
		 * position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = li.inflate(R.layout.newtemplate, null);
			ImageView newsIcon = (ImageView) v.findViewById(R.id.newsicon);
			TextView newstext = (TextView) v.findViewById(R.id.newstext);
			newstext.setText(NewsList.get(position).getTitle());
			return v;
		}
	}

	/**
	 * The position indexes NewsList directly, and the article's id is passed to the detail screen
	 * under "article_id".
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = new Intent();
			intent.setClass(NewsListActivity.this, NewsDetailActivity.class);
			intent.putExtra("article_id", NewsList.get(position).getArticle_id());
			NewsListActivity.this.startActivity(intent);
		}
	}
}
