/*
 * Drives the news home tab, the news list and detail screens, the forum tab and the generic web
 * page screen against the test server, checking ad rotation, paging, article display, in-page link
 * handling, back navigation and wallpaper downloads. Several tests sleep while the main looper is
 * not run, then assert that nothing has changed yet, to prove that results fetched in the
 * background reach the views only through the UI thread. Small static helpers read the current
 * tab, widget text, list rows and the ad picture so that each test only states the flow and its
 * expected values.
 */
package com.jalvador.kadokawa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvador.kadokawa.bbs.BBSActivity;
import com.jalvador.kadokawa.cart.CartActivity;
import com.jalvador.kadokawa.more.LoadUrlActivity;
import com.jalvador.kadokawa.news.NewsDetailActivity;
import com.jalvador.kadokawa.news.NewsListActivity;
import com.jalvador.kadokawa.pojo.News;
import com.jalvador.kadokawa.shop.CategoryListActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class HomeNewsWebTest extends ShopTestBase {

	/**
	 * One shared key-down event for the back key, passed to the activities' onKeyDown handlers.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private static Activity tab(HomeActivity home) {
		return home.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Runs the tasks already posted to the main looper, so that UI updates queued by background
	 * work become visible before an assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The file name of the ad picture shown, or null. */
	private static String adShown(ImageView ad) {
		// An ad view holding no bitmap, for example only its noicon background, counts as showing
		// nothing.
		if (!(ad.getDrawable() instanceof BitmapDrawable)) {
			return null;
		}
		String path = shadowOf(((BitmapDrawable) ad.getDrawable()).getBitmap()).getCreatedFromPath();
		// Searching for a dot at or before length − 5 skips the dot of a three-letter extension
		// and finds the one before it, so a path such as a.ad2.png yields ad2.png; with no earlier
		// dot, lastIndexOf gives −1 and the whole path is returned.
		return path.substring(path.lastIndexOf('.', path.length() - 5) + 1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Items of the list adapter are News objects; the footer row at the end is never passed here.
	 */
	private static String title(ListView lv, int i) {
		return ((News) lv.getAdapter().getItem(i)).getTitle();
	}

	/** The footer as the user taps it: it has its own click listener. */
	private static View footer(ListView lv) {
		// The footer is the adapter's last item, built with no view to recycle.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** The screen's ad rotation thread, to see it end. */
	private static Thread rotation(Activity a) {
		// Read by reflection, so renaming that private field breaks every test that checks a
		// rotation thread.
		return ReflectionHelpers.getField(a, "adThread");
	}

	private String wallUrl() {
		return System.getProperty("jalvador.url") + "img/wall.jpg";
	}

	@Test
	public void homeRotatesAdsAndOpensItsShortcuts() {
		// Inserts a picture the server does not have at position 1, which the screen shows first.
		server.ads.add(1, "gone.png");
		HomeActivity home = startHome();
		Activity newHome = tab(home);
		ImageView ad = newHome.findViewById(R.id.adImage1);
		// position 1 first: the missing picture leaves noicon, 5 s later comes ad2
		waitFor("noicon", () -> ad.getBackground() != null);
		assertNull(adShown(ad));
		assertEquals(R.drawable.noicon, shadowOf(ad.getBackground()).getCreatedFromResId());
		waitFor("next ad", () -> "ad2.png".equals(adShown(ad)));

		newHome.findViewById(R.id.btnNews).performClick();
		// The list screen must receive the home activity's own NewsList instance, not a copy.
		assertSame(home.NewsList, openNext(NewsListActivity.class).getIntent().getSerializableExtra("NEWSLIST"));
		int[] pages = { R.id.btnPic, R.id.btnRead, R.id.btnTKPlus, R.id.btnTKStore };
		String[] urls = { "http://www.shop-portal.example/mobile/?act=wp", "http://www.shop-portal.example/mobile/?act=rb",
				"http://www.shop-portal.example/zt/xml/", "http://store.shop-portal.example/" };
		for (int i = 0; i < pages.length; i++) {
			newHome.findViewById(pages[i]).performClick();
			LoadUrlActivity page = openNext(LoadUrlActivity.class);
			WebView wv = page.findViewById(R.id.wv);
			String url = urls[i];
			waitFor("page " + url, () -> url.equals(shadowOf(wv).getLastLoadedUrl()));
		}
		int[] shortcuts = { R.id.btnShop, R.id.btnCart, R.id.btnBBS };
		Class<?>[] tabs = { CategoryListActivity.class, CartActivity.class, BBSActivity.class };
		// Each shortcut leaves the news tab, so index 0 is selected again before the next button
		// is looked up.
		for (int i = 0; i < shortcuts.length; i++) {
			home.SwitchActivity(0);
			tab(home).findViewById(shortcuts[i]).performClick();
			assertEquals(tabs[i], tab(home).getClass());
		}
		home.SwitchActivity(0);
		// Back on the news tab closes the whole home activity.
		tab(home).onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeWithoutAdsShowsNoneAndStopsRotatingWhenClosed() throws Exception {
		server.ads.clear();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		Activity newHome = tab(home.get());
		// A rotation thread in TIMED_WAITING is sleeping between ads, so the screen has finished
		// its first round without any ad.
		waitFor("rotation", () -> rotation(newHome) != null && rotation(newHome).getState() == Thread.State.TIMED_WAITING);
		idle();
		ImageView ad = newHome.findViewById(R.id.adImage1);
		assertNull(adShown(ad));
		assertNull(ad.getBackground());
		// Destroying the activity must end the rotation thread; join waits up to one second for
		// it.
		home.destroy();
		rotation(newHome).join(1000);
		assertFalse(rotation(newHome).isAlive());
	}

	@Test
	public void newsListPagesThenOpensAnArticle() {
		HomeActivity home = startHome();
		tab(home).findViewById(R.id.btnNews).performClick();
		NewsListActivity list = openNext(NewsListActivity.class);
		ListView lv = list.findViewById(R.id.grid_view);
		// Eleven rows are ten articles plus the footer, so titles run from index 0 to 9.
		waitFor("first page", () -> lv.getCount() == 11);
		assertEquals("画集限量版预约", title(lv, 0));
		assertEquals("会员积分活动开始", title(lv, 9));
		TextView more = footer(lv).findViewById(R.id.tvMore);
		assertEquals("点击加载更多", more.getText().toString());

		footer(lv).performClick();
		// The second page adds two articles and the footer text returns to its normal prompt.
		waitFor("second page", () -> lv.getCount() == 13 && "点击加载更多".equals(more.getText().toString()));
		assertEquals("系统维护通知", title(lv, 10));
		assertEquals("春季新书预告", title(lv, 11));
		footer(lv).performClick();
		// A third tap finds no further articles: the count stays 13 and only the footer text
		// changes.
		waitFor("no more", () -> "已是最新数据".equals(more.getText().toString()));
		assertEquals(13, lv.getCount());

		shadowOf(lv).performItemClick(1);
		NewsDetailActivity detail = openNext(NewsDetailActivity.class);
		// The second row carries article id 6; −1 is the default if the extra is missing.
		assertEquals(6, detail.getIntent().getLongExtra("article_id", -1));
		WebView web = detail.findViewById(R.id.webView1);
		waitFor("article", () -> "新闻明细".equals(text(detail, R.id.textNewsHead)));
		assertEquals("夏季书展参展通知", text(detail, R.id.textNewsTitle));
		// The expected date is built with the JVM's default time zone, the same formatting the
		// screen is expected to apply.
		assertEquals("发布日期：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(1340000000000L)), text(detail, R.id.textTime));
		assertEquals("<p>我们将参加夏季书展。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
		// After the article arrives the loading dialog must be gone.
		assertNull(dialogMessage());
		detail.findViewById(R.id.imagepre).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void newsListWithoutAdsPagesOnTheUiThreadAndEndsItsRotations() throws Exception {
		server.ads.clear();
		ActivityController<NewsListActivity> list = Robolectric.buildActivity(NewsListActivity.class).setup();
		ListView lv = list.get().findViewById(R.id.grid_view);
		waitFor("first page", () -> lv.getCount() == 11);
		Thread first = rotation(list.get());
		footer(lv).performClick();
		// Gives the background fetch time to finish while the main looper is held.
		Thread.sleep(1000);
		// the page is fetched but not yet posted: a layout now must find the list as the ListView knows it
		lv.layout(0, 0, 480, 800);
		waitFor("second page", () -> lv.getCount() == 13);
		assertEquals("春季新书预告", title(lv, 11));
		// Paging starts a new rotation; the thread from before must end within six seconds.
		first.join(6000);
		assertFalse(first.isAlive());
		list.destroy();
		rotation(list.get()).join(1000);
		assertFalse(rotation(list.get()).isAlive());
	}

	@Test
	public void newsDetailFillsItsWebViewOnTheUiThread() throws Exception {
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("article_id", 6L)).create().get();
		WebView web = detail.findViewById(R.id.webView1);
		// Only create has run, so the detail screen is not started or resumed.
		Thread.sleep(1000); // the article is fetched; the main looper has not run since create
		// The fetched article must not have reached the WebView yet, because its update is posted
		// to the main looper.
		assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
		waitFor("article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>我们将参加夏季书展。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void forumKeepsLinksInsideAndWalksBack() {
		HomeActivity home = startHome();
		home.SwitchActivity(3);
		BBSActivity bbs = (BBSActivity) tab(home);
		WebView wv = bbs.findViewById(R.id.wv);
		// The forum tab opens a fixed page in its WebView.
		waitFor("forum", () -> "http://www.forum.example/mobile/?act=bbs".equals(shadowOf(wv).getLastLoadedUrl()));
		waitFor("loading dialog", () -> "数据载入中，请稍候...".equals(dialogMessage()));
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 60);
		idle();
		// Progress below 100 keeps the loading dialog open; 100 closes it.
		assertEquals("数据载入中，请稍候...", dialogMessage());
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		idle();
		assertNull(dialogMessage());

		String link = "http://www.forum.example/thread/1";
		// Returning true keeps the link inside this WebView, which then loads it itself.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link));
		waitFor("link", () -> link.equals(shadowOf(wv).getLastLoadedUrl()));
		shadowOf(wv).setCanGoBack(true);
		bbs.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		// While the page can go back, back walks its history instead of closing the screen.
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(bbs.isFinishing());
		shadowOf(wv).setCanGoBack(false);
		bbs.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(bbs.isFinishing());
	}

	@Test
	public void forumLoadsItsPageOnTheUiThread() throws Exception {
		BBSActivity bbs = Robolectric.buildActivity(BBSActivity.class).setup().get();
		WebView wv = bbs.findViewById(R.id.wv);
		waitFor("forum", () -> shadowOf(wv).getLastLoadedUrl() != null);
		String link = "http://www.forum.example/thread/2";
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link);
		// Half a second without the main looper running leaves the first page as the last loaded
		// URL, which shows the link load is posted.
		Thread.sleep(500);
		assertEquals("http://www.forum.example/mobile/?act=bbs", shadowOf(wv).getLastLoadedUrl());
		waitFor("link", () -> link.equals(shadowOf(wv).getLastLoadedUrl()));
	}

	@Test
	public void webPageSetsADownloadedJpegAsWallpaper() throws Exception {
		// The static bitmap survives between tests, so it is cleared before checking that one is
		// set.
		ShadowWallpaper.bitmap = null;
		HomeActivity home = startHome();
		tab(home).findViewById(R.id.btnPic).performClick();
		LoadUrlActivity page = openNext(LoadUrlActivity.class);
		WebView wv = page.findViewById(R.id.wv);
		waitFor("page", () -> shadowOf(wv).getLastLoadedUrl() != null);
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		idle();
		assertNull(dialogMessage());

		// A download that is not a JPEG is ignored: no question dialog appears.
		shadowOf(wv).getDownloadListener().onDownloadStart(wallUrl(), "", "", "text/html", 100);
		idle();
		assertNull(dialogMessage());
		shadowOf(wv).getDownloadListener().onDownloadStart(wallUrl(), "", "", "image/jpeg", 100);
		answerDialog("是否要设为壁纸？", AlertDialog.BUTTON_POSITIVE);
		// The downloaded bytes become the wallpaper, and the progress dialog closes.
		waitFor("wallpaper", () -> ShadowWallpaper.bitmap != null && dialogMessage() == null);
		// The wallpaper must be decoded from exactly the bytes of the served file.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/img/wall.jpg")), shadowOf(ShadowWallpaper.bitmap).getCreatedFromBytes());
	}

	@Test
	public void webPageLoadsItsLinksOnTheMainThread() throws Exception {
		LoadUrlActivity page = Robolectric.buildActivity(LoadUrlActivity.class,
				new Intent().putExtra("URL", "http://www.shop-portal.example/")).setup().get();
		WebView wv = page.findViewById(R.id.wv);
		waitFor("page", () -> shadowOf(wv).getLastLoadedUrl() != null);
		String link = "http://www.shop-portal.example/next";
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link));
		Thread.sleep(300);
		assertEquals("http://www.shop-portal.example/", shadowOf(wv).getLastLoadedUrl());
		// Running the main looper performs the posted load of the link.
		idle();
		assertEquals(link, shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void missingArticleOnlyHidesTheLoadingDialogAMissingPictureSaysSo() {
		ShadowWallpaper.bitmap = null;
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("article_id", 99L)).setup().get();
		// An article id the server lacks leaves the title empty; only the loading dialog is
		// hidden.
		waitFor("dialog hidden", () -> dialogMessage() == null);
		assertEquals("", text(detail, R.id.textNewsTitle));

		LoadUrlActivity page = Robolectric.buildActivity(LoadUrlActivity.class,
				new Intent().putExtra("URL", "http://www.shop-portal.example/")).setup().get();
		WebView wv = page.findViewById(R.id.wv);
		waitFor("loading dialog", () -> dialogMessage() != null);
		// Replacing wall with none in the URL names a picture the server lacks; accepting the
		// question then ends in the network error dialog and no wallpaper.
		shadowOf(wv).getDownloadListener().onDownloadStart(wallUrl().replace("wall", "none"), "", "", "image/jpeg", 100);
		answerDialog("是否要设为壁纸？", AlertDialog.BUTTON_POSITIVE);
		waitFor("network error", () -> "网络错误，请检查网络！".equals(dialogMessage()));
		assertNull(ShadowWallpaper.bitmap);
	}
}
