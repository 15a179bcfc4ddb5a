/*
 * Checks that the home screen starts on the news tab and that each of its five tab indices shows
 * the expected activity, with a known view present and that activity's window as the container's
 * only child.
 */
package com.jalvador.kadokawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.jalvador.kadokawa.bbs.BBSActivity;
import com.jalvador.kadokawa.cart.CartActivity;
import com.jalvador.kadokawa.more.MoreActivity;
import com.jalvador.kadokawa.news.NewHomeActivity;
import com.jalvador.kadokawa.shop.CategoryListActivity;

import org.junit.Test;

public class HomeActivityTest extends ShopTestBase {

	@Test
	public void opensOnHomeAndSwitchesToEachTab() {
		HomeActivity home = startHome();
		assertEquals(NewHomeActivity.class, home.getLocalActivityManager().getCurrentActivity().getClass());

		Class<?>[] tabs = { NewHomeActivity.class, CategoryListActivity.class, CartActivity.class, BBSActivity.class, MoreActivity.class };
		int[] views = { R.id.btnNews, R.id.btnLightNovel, R.id.head_line, R.id.wv, R.id.btnSync };
		for (int i = 0; i < tabs.length; i++) {
			home.SwitchActivity(i);
			Activity tab = home.getLocalActivityManager().getCurrentActivity();
			assertEquals(tabs[i], tab.getClass());
			assertNotNull(tab.findViewById(views[i]));
			// Switching must replace the shown tab rather than stack it: the container holds
			// exactly one view, the current tab's decor view.
			assertEquals(1, home.Container.getChildCount());
			assertEquals(tab.getWindow().getDecorView(), home.Container.getChildAt(0));
		}
	}
}
