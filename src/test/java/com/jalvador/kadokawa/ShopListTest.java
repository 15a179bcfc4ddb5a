/*
 * Robolectric tests of the shop's browsing screens, run against the per-test server from
 * ShopTestBase: category buttons, search, the paged goods list with its load-more footer and sort
 * buttons, the product detail screen with its two tabs, and empty or failed loads. Most tests
 * start HomeActivity, switch to the shop tab and carry out each started intent with openNext. They
 * call loaded() to wait for the list's loading dialog to close before reading rows through the
 * ListView's adapter. Queries are checked through the app's log lines rather than on the server
 * side.
 */
package com.jalvador.kadokawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.formssi.jalvador.Jalvador;
import com.jalvador.kadokawa.news.NewHomeActivity;
import com.jalvador.kadokawa.shop.CategoryListActivity;
import com.jalvador.kadokawa.shop.ProductDetailActivity;
import com.jalvador.kadokawa.shop.ProductDetailBasicActivity;
import com.jalvador.kadokawa.shop.ProductDetailDescriptionActivity;
import com.jalvador.kadokawa.shop.ProductListActivity;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ShopListTest extends ShopTestBase {
	/** Names of the goods in category 2, by id. */
	private static final String[] NAMES = { "", "魔法学院的落第生 第1卷", "星之海的旅人", "夏日回廊", "魔法学院的落第生 第2卷", "白银骑士物语",
			"雨夜书店", "机械少女与蓝天", "远方的钟声", "猫咪侦探事务所", "樱花坂的约定", "龙与面包师", "月下的图书馆" };

	/**
	 * Slot 0 of NAMES only pads the array, so NAMES[id] is the title of goods id; names(5, 10),
	 * for example, gives the titles of goods 5 and 10 in that order.
	 */
	private static List<String> names(int... ids) {
		List<String> out = new ArrayList<String>();
		for (int id : ids) {
			out.add(NAMES[id]);
		}
		return out;
	}

	/** A row's (or the footer's) views as the list hands them out. */
	private static View row(ProductListActivity list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.list_goods);
		ListAdapter a = lv.getAdapter();
		// A negative index means the last adapter position, which is the footer. getView with a
		// null convertView builds a fresh view, so its text shows the adapter's current state, not
		// that of a recycled row.
		return a.getView(i < 0 ? a.getCount() - 1 : i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<String> titles(ProductListActivity list) {
		List<String> out = new ArrayList<String>();
		// The adapter count includes the footer, so one is taken off; a list with no goods gives
		// no titles.
		int rows = ((ListView) list.findViewById(R.id.list_goods)).getAdapter().getCount() - 1;
		for (int i = 0; i < rows; i++) {
			out.add(text(row(list, i), R.id.titleItem));
		}
		return out;
	}

	/** Waits until the list's loading dialog is hidden again. */
	private static void loaded() {
		// The dialog, not the rows, is the signal, so this returns at once when no dialog is
		// showing.
		waitFor("the list", () -> dialogMessage() == null);
	}

	private static ProductListActivity category(HomeActivity home, int button) {
		// SwitchActivity(1) puts the shop screen into the home's LocalActivityManager; the click
		// only asks for a start, which openNext then carries out.
		home.SwitchActivity(1);
		home.getLocalActivityManager().getCurrentActivity().findViewById(button).performClick();
		ProductListActivity list = openNext(ProductListActivity.class);
		loaded();
		return list;
	}

	/**
	 * Only sets the text and clicks; whether a search starts, and with what trimmed text, is up to
	 * the screen, as the blank and padded cases in searchesFromHomeShopAndList show.
	 */
	private static void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.editText1)).setText(text);
		screen.findViewById(R.id.btn_search).performClick();
	}

	/** The goods queries sent to the server, decoded. */
	private static List<String> requests() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Shopexlog")) {
			// substring(4) drops the 'GET ' prefix, and decoding the rest lets the expected
			// queries hold their keyword as plain text.
			if (item.msg.startsWith("GET goods?")) {
				out.add(URLDecoder.decode(item.msg.substring(4), StandardCharsets.UTF_8));
			}
		}
		return out;
	}

	private static int icon(ProductListActivity list, int id) {
		// Reports which drawable resource the button's image was created from, which tells the asc
		// and desc icons apart.
		return shadowOf(((ImageButton) list.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void sort(ProductListActivity list, int button) throws InterruptedException {
		// The first two clicks in sortsShowTheListFromItsStart show that a sort click right after
		// another only gets a wait toast, so this pause lets each later click be acted on.
		Thread.sleep(1600);
		list.findViewById(button).performClick();
		loaded();
	}

	@Test
	public void categoriesOpenTheirGoods() {
		HomeActivity home = startHome();
		home.SwitchActivity(1);
		Activity shop = home.getLocalActivityManager().getCurrentActivity();
		int[] buttons = { R.id.btnLightNovel, R.id.btnComics, R.id.btnMagazine, R.id.btnGoods, R.id.btnSet, R.id.btnLightNovelT };
		// Expected CAT_ID for each button, in the same order; the extra is compared as a boxed
		// Long, so an extra of another number type would fail.
		long[] cats = { 2, 3, 5, 6, 14, 37 };
		for (int i = 0; i < buttons.length; i++) {
			shop.findViewById(buttons[i]).performClick();
			// Reading the intent removes it from the application's queue, so the next pass of the
			// loop sees the next click's intent.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(cats[i], intent.getExtras().get("CAT_ID"));
		}
		// Only the last category is opened; its first row's info has no 作者 part, while the second
		// row's has one.
		ProductListActivity list = category(home, R.id.btnSet);
		assertEquals(Arrays.asList("月刊动画情报 2012年6月号", "画集·青空"), titles(list));
		assertEquals("折后价：16.8", text(row(list, 0), R.id.infoItem));
		assertEquals("作者：青空工作室 折后价：98.0", text(row(list, 1), R.id.infoItem));
	}

	@Test
	public void shopWithoutAdsWorksAndItsAdsStopWithIt() throws InterruptedException {
		// Empties the server's ad list before the screen starts, so the screen runs with no ads at
		// all.
		server.ads.clear();
		ActivityController<CategoryListActivity> shop = Robolectric.buildActivity(CategoryListActivity.class).setup();
		// adThread is read by reflection; waiting until it is set and keeping the reference lets
		// the same thread be checked after destroy.
		waitFor("ad rotation", () -> ReflectionHelpers.getField(shop.get(), "adThread") != null);
		Thread rotation = ReflectionHelpers.getField(shop.get(), "adThread");
		Thread.sleep(200);
		// Runs whatever the rotation posted with no ads before the button is used, so a failure
		// there surfaces in this test.
		shadowOf(Looper.getMainLooper()).idle();
		shop.get().findViewById(R.id.btnComics).performClick();
		assertEquals(3L, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras().get("CAT_ID"));
		// Takes the screen through to destroy, then gives the thread up to 2 s to end; a thread
		// still alive fails the test.
		shop.pause().stop().destroy();
		rotation.join(2000);
		assertFalse("ad rotation still runs after destroy", rotation.isAlive());
	}

	@Test
	public void searchesFromHomeShopAndList() {
		HomeActivity home = startHome();
		Activity start = home.getLocalActivityManager().getCurrentActivity();
		// A blank search must start nothing.
		search(start, "   ");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Padding is trimmed: the logged query holds just 魔法.
		search(start, " 魔法 ");
		ProductListActivity list = openNext(ProductListActivity.class);
		loaded();
		// Five goods match; the load-more click asks with offset=5, finds nothing more and turns
		// the footer to 已是最新数据.
		assertEquals(Arrays.asList(NAMES[1], NAMES[4], "放学后的魔法阵", "魔法料理入门", "魔法少女设定资料集"), titles(list));
		row(list, -1).performClick();
		loaded();
		assertEquals("已是最新数据", text(row(list, -1), R.id.tvMore));
		assertEquals(Arrays.asList("goods?keyword=魔法&offset=0&orderby=", "goods?keyword=魔法&offset=5&orderby="), requests());

		// On the list screen, a blank search sends no query; the next one replaces the rows with
		// the single match, making three queries in all.
		search(list, "  ");
		search(list, "星之海 ");
		loaded();
		assertEquals(names(2), titles(list));
		assertEquals(3, requests().size());

		// From the shop tab, the search is passed on, trimmed, as the search_txt extra.
		home.SwitchActivity(1);
		search(home.getLocalActivityManager().getCurrentActivity(), "魔法 ");
		assertEquals("魔法", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("search_txt"));
	}

	@Test
	public void listShowsRowsAndLoadsMore() {
		ProductListActivity list = category(startHome(), R.id.btnLightNovel);
		// The first page holds ten goods in id order; load more adds the last two, and a further
		// click adds nothing and changes the footer text.
		assertEquals(names(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), titles(list));
		View first = row(list, 0);
		assertEquals("作者：青木遥 折后价：28.0", text(first, R.id.infoItem));
		assertEquals("落第生少年的魔法学院生活开幕。", text(first, R.id.briefItem));
		// Uses the laid-out child, so the wait watches a single view that stays the same while its
		// picture loads.
		ImageView image = (ImageView) ((ListView) list.findViewById(R.id.list_goods)).getChildAt(0).findViewById(R.id.imageItem);
		waitFor("thumbnail", () -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals("点击加载更多", text(row(list, -1), R.id.tvMore));

		row(list, -1).performClick();
		loaded();
		assertEquals(names(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), titles(list));
		row(list, -1).performClick();
		loaded();
		assertEquals(12, titles(list).size());
		assertEquals("已是最新数据", text(row(list, -1), R.id.tvMore));
	}

	@Test
	public void sortsShowTheListFromItsStart() throws InterruptedException {
		ProductListActivity list = category(startHome(), R.id.btnLightNovel);
		// Price and time are clicked at once: only the price sort runs, the time click shows the
		// wait toast, and the first price sort is descending.
		list.findViewById(R.id.btn_price).performClick();
		list.findViewById(R.id.btn_time).performClick();
		assertEquals("排序中，请稍侯...", ShadowToast.getTextOfLatestToast());
		loaded();
		assertEquals(names(5, 10, 7, 12, 2, 4, 1, 11, 9, 6), titles(list));
		assertEquals(R.drawable.order_desc_price, icon(list, R.id.btn_price));

		// A second price click turns it ascending, and load more goes on in that order, with goods
		// 10 and 5 last.
		sort(list, R.id.btn_price);
		assertEquals(names(8, 3, 6, 9, 11, 1, 4, 2, 12, 7), titles(list));
		assertEquals(R.drawable.order_asc_price, icon(list, R.id.btn_price));
		row(list, -1).performClick();
		loaded();
		assertEquals(names(8, 3, 6, 9, 11, 1, 4, 2, 12, 7, 10, 5), titles(list));

		// Changing to time starts again from the first page, descending, with the footer back to
		// 点击加载更多; a second time click turns it ascending.
		sort(list, R.id.btn_time);
		assertEquals(names(11, 7, 4, 9, 2, 6, 10, 1, 12, 3), titles(list));
		assertEquals(R.drawable.order_desc_time, icon(list, R.id.btn_time));
		assertEquals("点击加载更多", text(row(list, -1), R.id.tvMore));
		sort(list, R.id.btn_time);
		assertEquals(names(8, 5, 3, 12, 1, 10, 6, 2, 9, 4), titles(list));
		assertEquals(R.drawable.order_asc_time, icon(list, R.id.btn_time));
	}

	@Test
	public void rowOpensDetailWithItsTabs() {
		ProductListActivity list = category(startHome(), R.id.btnLightNovel);
		ListView lv = (ListView) list.findViewById(R.id.list_goods);
		// Position 1 is the second row, goods id 2, which the detail screen gets as a long
		// GOODS_ID extra.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		ProductDetailActivity detail = openNext(ProductDetailActivity.class);
		assertEquals(2L, detail.getIntent().getExtras().get("GOODS_ID"));
		// Waits until the detail screen has put its first tab into its LocalActivityManager.
		waitFor("简介", () -> detail.getLocalActivityManager().getCurrentActivity() != null);
		Activity basic = detail.getLocalActivityManager().getCurrentActivity();
		assertEquals(ProductDetailBasicActivity.class, basic.getClass());
		int[] ids = { R.id.textNewsHead, R.id.goodsNum, R.id.goodsAuthor, R.id.goodsIllustration, R.id.goodsUpTime, R.id.goodsPrice,
				R.id.goodsdisPrice, R.id.goodssavePrice, R.id.txt_buyCount };
		List<String> shown = new ArrayList<String>();
		for (int id : ids) {
			shown.add(((TextView) basic.findViewById(id)).getText().toString());
		}
		assertEquals(Arrays.asList("星之海的旅人", "商品编号：KD0002", "作者：林月见", "插画：森川雪", "出版时间：2012-05-28", "定价：￥38.0",
				"折后价：￥32.5", "节省:￥5.50", "1"), shown);
		assertEquals(2, ((LinearLayout) basic.findViewById(R.id.productindicator)).getChildCount());

		GridView bar = (GridView) detail.findViewById(R.id.productgvTopBar);
		// The second top-bar cell shows the description tab, whose WebView gets the goods intro as
		// HTML; the first cell brings the basic tab's window back and hides the description's.
		bar.performItemClick(bar.getChildAt(1), 1, 1);
		Activity description = detail.getLocalActivityManager().getCurrentActivity();
		assertEquals(ProductDetailDescriptionActivity.class, description.getClass());
		WebView web = (WebView) description.findViewById(R.id.tvproductdescription);
		waitFor("intro", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>一段横越星之海的旅程。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		bar.performItemClick(bar.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, basic.getWindow().getDecorView().getVisibility());
		assertEquals(View.INVISIBLE, description.getWindow().getDecorView().getVisibility());
	}

	@Test
	public void detailTabsGivenOnlyTheGoods() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailBasicActivity.class);
		// The GOODS extra holds goods 2 as Jalvador.getGoodsById returns it, so each tab is
		// started on its own, without ProductDetailActivity.
		intent.putExtra("GOODS", new Jalvador().getGoodsById(2));
		Activity basic = Robolectric.buildActivity(ProductDetailBasicActivity.class, intent).setup().get();
		assertEquals("1", ((TextView) basic.findViewById(R.id.txt_buyCount)).getText().toString());
		intent.setClass(basic, ProductDetailDescriptionActivity.class);
		// Only create() runs; with the main looper left idle for half a second, the WebView must
		// still be empty, which shows the HTML is posted to the main thread.
		Activity description = Robolectric.buildActivity(ProductDetailDescriptionActivity.class, intent).create().get();
		WebView web = (WebView) description.findViewById(R.id.tvproductdescription);
		Thread.sleep(500);
		assertNull("WebView loaded from the worker thread", shadowOf(web).getLastLoadDataWithBaseURL());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("<p>一段横越星之海的旅程。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void emptyLoadsEndQuietlyFailedOnesSaySo() {
		HomeActivity home = startHome();
		// A keyword with no matches gives an empty list whose footer already reads 已是最新数据.
		search(home.getLocalActivityManager().getCurrentActivity(), "不存在");
		ProductListActivity list = openNext(ProductListActivity.class);
		loaded();
		assertEquals(0, titles(list).size());
		assertEquals("已是最新数据", text(row(list, -1), R.id.tvMore));
		// On an empty list, the price click shows order_asc_price but sends no query, so the count
		// stays at one.
		list.findViewById(R.id.btn_price).performClick();
		assertEquals(R.drawable.order_asc_price, icon(list, R.id.btn_price));
		assertEquals(1, requests().size());

		// With the server stopped, both the category list and a detail screen started with only
		// GOODS_ID show the network error; the list gets no adapter, and the second tab opens
		// nothing.
		server.stop();
		home.SwitchActivity(1);
		home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.btnComics).performClick();
		list = openNext(ProductListActivity.class);
		answerDialog("网络错误，请检查网络！", AlertDialog.BUTTON_POSITIVE);
		assertNull(((ListView) list.findViewById(R.id.list_goods)).getAdapter());
		Intent intent = new Intent(list, ProductDetailActivity.class).putExtra("GOODS_ID", 2L);
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		answerDialog("网络错误，请检查网络！", AlertDialog.BUTTON_POSITIVE);
		GridView bar = (GridView) detail.findViewById(R.id.productgvTopBar);
		bar.performItemClick(bar.getChildAt(1), 1, 1);
		assertNull(detail.getLocalActivityManager().getCurrentActivity());
	}
}
