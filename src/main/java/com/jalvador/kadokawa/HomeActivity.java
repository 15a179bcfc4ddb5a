/*
 * Hosts one tab's activity window at a time in Container, under a GridView tab bar. The clicked
 * position indexes both tabs and the items from getMenuData, so the two orders must match.
 * onCreate builds the bar and opens tab 0. Each switch first updates the bar's selection, then
 * starts the tab's activity through the LocalActivityManager and swaps that activity's window into
 * Container.
 */
package com.jalvador.kadokawa;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.formssi.util.OurMenuAdapter;
import com.jalvador.kadokawa.bbs.BBSActivity;
import com.jalvador.kadokawa.cart.CartActivity;
import com.jalvador.kadokawa.more.MoreActivity;
import com.jalvador.kadokawa.news.NewHomeActivity;
import com.jalvador.kadokawa.pojo.News;
import com.jalvador.kadokawa.pojo.OurMenuItem;
import com.jalvador.kadokawa.shop.CategoryListActivity;

import java.util.ArrayList;
import java.util.List;

/***
 * 启动画面：底部五个标签（首页、商城、购物车、论坛、更多）
 * @ClassName: HomeActivity
 */
public class HomeActivity extends ActivityGroup {
	GridView gvTopBar;
	LinearLayout menuContainer;
	public FrameLayout Container;
	/**
	 * Handed to the news list, which asks the server while it is empty.
	 */
	public ArrayList<News> NewsList = new ArrayList<News>();
	/**
	 * Index i must correspond to menu item i; for example, position 2 opens CartActivity, the
	 * third item.
	 */
	private Class<?>[] tabs = { NewHomeActivity.class, CategoryListActivity.class, CartActivity.class,
			BBSActivity.class, MoreActivity.class };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		gvTopBar = (GridView) findViewById(R.id.gvTopBar);
		menuContainer = (LinearLayout) findViewById(R.id.menuContainer);
		Container = (FrameLayout) findViewById(R.id.Container);

		// The adapter keeps this list, so selection lives in these OurMenuItem objects.
		OurMenuAdapter adapter = new OurMenuAdapter(getBaseContext(), getMenuData());
		gvTopBar.setAdapter(adapter);
		// A transparent selector hides the grid's own highlight, so only the adapter's backgrounds
		// show which tab is selected.
		gvTopBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvTopBar.setGravity(Gravity.CENTER);
		gvTopBar.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SwitchActivity(position);
			}
		});
		// Opening tab 0 here means Container always holds a tab window once creation finishes.
		SwitchActivity(0);
	}

	/***
	 * 切换标签：每次都经过 LocalActivityManager，标签的 onResume 因此会执行
	 */
	public void SwitchActivity(int i) {
		OurMenuAdapter menuAdapter = (OurMenuAdapter) gvTopBar.getAdapter();
		menuAdapter.SetFocus(i);
		// SetFocus only changes the item flags; without this call the bar would keep drawing the
		// old selection.
		menuAdapter.notifyDataSetChanged();

		Intent intent = new Intent(this, tabs[i]);
		// The class name serves as the activity id, so returning to a tab always uses the same id
		// for that tab.
		Window window = getLocalActivityManager().startActivity(tabs[i].getName(), intent);
		// Container holds exactly one window. Removing the old one first keeps tab windows from
		// stacking.
		Container.removeAllViews();
		Container.addView(window.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}

	public List<OurMenuItem> getMenuData() {
		List<OurMenuItem> menuData = new ArrayList<OurMenuItem>();
		menuData.add(new OurMenuItem("首页", R.drawable.news1, R.drawable.news2));
		menuData.add(new OurMenuItem("商城", R.drawable.shop1, R.drawable.shop2));
		menuData.add(new OurMenuItem("购物车", R.drawable.cart1, R.drawable.cart2));
		menuData.add(new OurMenuItem("论坛", R.drawable.bbs1, R.drawable.bbs2));
		menuData.add(new OurMenuItem("更多", R.drawable.more1, R.drawable.more2));
		return menuData;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Returning true marks the key as handled once the group is finishing.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
