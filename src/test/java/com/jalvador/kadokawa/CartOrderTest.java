/*
 * Robolectric tests that drive the cart and order screens end to end against the inherited server.
 * Each test seeds the cart of member test with put, works the UI by clicks and results, then
 * checks both what the screens show and what the server stored, through lines() or the member's
 * orders. Screen loads run on worker threads, so tests wait with waitFor on rows, dialogs or
 * thread exit instead of asserting at once. Helpers turn screens into strings: rows joins row
 * texts with '|', and totals joins the three cost lines.
 */
package com.jalvador.kadokawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.jalvador.kadokawa.cart.CartActivity;
import com.jalvador.kadokawa.more.LocationActivity;
import com.jalvador.kadokawa.more.LoginActivity;
import com.jalvador.kadokawa.shop.OrderActivity;
import com.jalvador.kadokawa.shop.OrderContainActivity;
import com.jalvador.kadokawa.shop.ProductDetailActivity;
import com.jalvador.kadokawa.shop.ProductDetailBasicActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

public class CartOrderTest extends ShopTestBase {
	private ActivityController<HomeActivity> home;

	@Test
	public void addToCartAsksForLoginAndChecksTheCount() {
		ProductDetailBasicActivity basic = detail(2);
		EditText count = basic.findViewById(R.id.txt_buyCount);
		// The count is 0 and nobody is signed in, so the first click asks for login before
		// checking anything. The OK result then re-runs the save, which fails on the count.
		count.setText("0");
		basic.findViewById(R.id.btn_saveCart).performClick();
		login(askedFor(basic, LoginActivity.class, ProductDetailBasicActivity.CART));
		answer(basic, ProductDetailBasicActivity.CART, Activity.RESULT_OK, null);
		// Each pass checks the error for the previous value and then tries the next. 0 is checked
		// in the first pass and 1000 in the second. The empty value's message is checked after the
		// loop.
		for (String bad : new String[] { "1000", "" }) {
			assertEquals("购买数量有误", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			count.setText(bad);
			basic.findViewById(R.id.btn_saveCart).performClick();
		}
		assertEquals("请修改购买数量在1至999之间！", dialogMessage());
		assertTrue(cart().isEmpty());
		count.setText("3");
		basic.findViewById(R.id.btn_saveCart).performClick();
		answerDialog("添加成功", AlertDialog.BUTTON_POSITIVE);
		// On this server goods 2 is product 1002, and the line keeps count 3.
		assertEquals("2/1002x3", lines());
		assertTrue(basic.getParent().isFinishing());
	}

	@Test
	public void changeCountFromCart() {
		put(1, 1001, 2);
		CartActivity cart = cartTab(1);
		ListView lv = cart.findViewById(R.id.cartlist_lv);
		// Tapping a row opens the detail screen in edit mode for that line.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("EDIT", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("ACTION_TYPE"));
		// changeCount first checks that the field shows the line's current count, 2, then saves 5
		// in place of it.
		changeCount(openNext(ProductDetailActivity.class), "2", "5");
		assertEquals("1/1001x5", lines());
		// Stopping and restarting the home group resumes the cart tab, which reloads. The new row
		// shows 5 × 28.0 = 140.0.
		home.pause().stop().restart().resume();
		waitFor("reloaded row", () -> rows(cart).equals("魔法学院的落第生 第1卷 数量：5 单价：28.0 小计：140.0|"));
		// the context menu's 修改数量 changes the count too
		((ListView) cart.findViewById(R.id.cartlist_lv)).getChildAt(0).showContextMenu();
		// The context menu's first item opens the same edit screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		changeCount(openNext(ProductDetailActivity.class), "5", "6");
		assertEquals("1/1001x6", lines());
	}

	@Test
	public void buyNowReplacesTheCartAndOrdersThatLine() {
		put(1, 1001, 2);
		signIn();
		ProductDetailBasicActivity basic = detail(3);
		((EditText) basic.findViewById(R.id.txt_buyCount)).setText("2");
		// Buy now replaces the whole server cart. The seeded 1/1001x2 is gone and only 3/1003x2 is
		// left.
		basic.findViewById(R.id.btn_buy).performClick();
		waitFor("order screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("3/1003x2", lines());
		OrderActivity order = orderChild(openNext(OrderContainActivity.class));
		// ISFASTBUY 1 marks the buy-now path. Settling the cart passes 0, as in
		// settleLogsInFirstThenOrdersTheServerCart.
		assertEquals(1, order.getIntent().getIntExtra("ISFASTBUY", -1));
		assertEquals("1 3x2", order.cartList.size() + " " + order.cartList.get(0).getGoods_id() + "x" + order.cartList.get(0).getCount());
	}

	@Test
	public void cartListsTheServerCart() {
		CartActivity cart = cartTab(0);
		// GONE is 8, VISIBLE 0 and INVISIBLE 4. The OR equals GONE when neither button is
		// INVISIBLE and at least one is GONE.
		assertEquals(View.GONE, cart.findViewById(R.id.imagepre).getVisibility() | cart.findViewById(R.id.imagenext).getVisibility());
		put(1, 1001, 2);
		put(3, 1003, 3);
		home.pause().stop().restart().resume();
		// The subtotals are 2 × 28.0 = 56.0 and 3 × 19.8 = 59.4.
		waitFor("rows", () -> rows(cart).equals("魔法学院的落第生 第1卷 数量：2 单价：28.0 小计：56.0|夏日回廊 数量：3 单价：19.8 小计：59.4|"));
		ImageButton clear = cart.findViewById(R.id.imagepre);
		assertEquals(R.drawable.clean, shadowOf(clear.getDrawable()).getCreatedFromResId());
		// VISIBLE is 0, so the OR is VISIBLE only when both buttons are visible.
		assertEquals(View.VISIBLE, clear.getVisibility() | cart.findViewById(R.id.imagenext).getVisibility());
	}

	@Test
	public void cartLaidOutBetweenReloadAndRedraw() throws Exception {
		put(1, 1001, 2);
		CartActivity cart = cartTab(1);
		put(3, 1003, 3);
		// GetGoodsList is called directly, so the reload starts while the list still shows one
		// row. The loop below waits only for cartList to fill in the background, not for the
		// redraw.
		cart.GetGoodsList();
		for (long end = System.currentTimeMillis() + 15000; cart.cartList.size() < 2 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// a layout pass before the posted redraw still sees the list the adapter was given
		ListView lv = cart.findViewById(R.id.cartlist_lv);
		// Forces a measure and layout pass at 480×800 before the posted redraw has run.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		waitFor("redrawn", () -> rows(cart).equals("魔法学院的落第生 第1卷 数量：2 单价：28.0 小计：56.0|夏日回廊 数量：3 单价：19.8 小计：59.4|"));
	}

	@Test
	public void deleteOneLineByButtonAndByContextMenu() {
		put(1, 1001, 2);
		put(3, 1003, 3);
		put(4, 1004, 1);
		CartActivity cart = cartTab(2);
		((ListView) cart.findViewById(R.id.cartlist_lv)).getChildAt(0).findViewById(R.id.cartitem_del).performClick();
		answerDialog("确定删除？", AlertDialog.BUTTON_POSITIVE);
		// Deleting row 0 removes 1/1001 on the server, and the other two lines keep their order.
		waitFor("two rows", () -> rows(cart).startsWith("夏日回廊 数量：3") && rows(cart).contains("|魔法学院的落第生 第2卷 数量：1"));
		assertEquals("3/1003x3 4/1004x1", lines());
		((ListView) cart.findViewById(R.id.cartlist_lv)).getChildAt(1).showContextMenu();
		// The context menu's second item is delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		answerDialog("确定删除？", AlertDialog.BUTTON_POSITIVE);
		waitFor("one row", () -> rows(cart).equals("夏日回廊 数量：3 单价：19.8 小计：59.4|"));
		assertEquals("3/1003x3", lines());
	}

	@Test
	public void clearCartLogsInAgainAfterTimeout() {
		put(1, 1001, 2);
		CartActivity cart = cartTab(1);
		// Forgetting every session makes the server reject the stored cookie, so the clear fails
		// as a timeout.
		server.sessions.clear();
		cart.findViewById(R.id.imagepre).performClick();
		answerDialog("温馨提示", AlertDialog.BUTTON_POSITIVE);
		waitFor("toast", () -> "登录超时，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// Re-login uses request code 0. The reload still finds the line, because the failed clear
		// changed nothing on the server.
		login(askedFor(cart, LoginActivity.class, 0));
		answer(cart, 0, Activity.RESULT_OK, null);
		waitFor("reloaded", () -> rows(cart).startsWith("魔法学院的落第生 第1卷"));
		assertEquals("1/1001x2", lines());
		cart.findViewById(R.id.imagepre).performClick();
		answerDialog("温馨提示", AlertDialog.BUTTON_POSITIVE);
		// The empty layout has no cartlist_lv, so findViewById returning null signals that the
		// cart was cleared.
		waitFor("empty cart", () -> cart.findViewById(R.id.cartlist_lv) == null);
		assertTrue(cart().isEmpty());
	}

	@Test
	public void settleLogsInFirstThenOrdersTheServerCart() {
		put(1, 1001, 2);
		put(3, 1003, 1);
		CartActivity cart = cartTab(2);
		// With COOKIES gone, the cart screen treats the member as logged out.
		cart.getSharedPreferences("Settings", 0).edit().remove("COOKIES").commit();
		cart.findViewById(R.id.imagenext).performClick();
		// Settle asks for login with request code 12, and only the OK result opens the order
		// group.
		login(askedFor(cart, LoginActivity.class, 12));
		answer(cart, 12, Activity.RESULT_OK, null);
		OrderContainActivity group = openNext(OrderContainActivity.class);
		// Settle passes no extras to the group. Its order child still gets ISFASTBUY 0 and both
		// server lines.
		assertNull(group.getIntent().getExtras());
		OrderActivity order = orderChild(group);
		assertEquals(0, order.getIntent().getIntExtra("ISFASTBUY", -1));
		assertEquals(2, order.cartList.size());
	}

	@Test
	public void loggedOutCartIsNotBlockedByDeleteAndOrdersOnlyAfterLogin() {
		put(1, 1001, 2);
		CartActivity cart = cartTab(1);
		cart.getSharedPreferences("Settings", 0).edit().remove("COOKIES").commit();
		((ListView) cart.findViewById(R.id.cartlist_lv)).getChildAt(0).findViewById(R.id.cartitem_del).performClick();
		answerDialog("确定删除？", AlertDialog.BUTTON_POSITIVE);
		ProgressDialog busy = ReflectionHelpers.getField(cart, "operdialog");
		// The delete runs without a cookie. The busy dialog must still close, and the server line
		// is untouched.
		waitFor("busy dialog hidden", () -> !busy.isShowing());
		assertEquals("1/1001x2", lines());
		// backing out of the login that settle asks for opens no order screen
		cart.findViewById(R.id.imagenext).performClick();
		askedFor(cart, LoginActivity.class, 12);
		answer(cart, 12, Activity.RESULT_CANCELED, null);
		// A cancelled login result starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void orderIsFilledInAndSubmitted() {
		put(1, 1001, 2);
		put(3, 1003, 1);
		OrderActivity order = orderForm();
		assertTrue(text(order.getWindow().getDecorView(), R.id.rdoaddr).startsWith("广东省-广州市-天河区 天河路100号3楼 \r\n收货人:张三"));
		RadioGroup ship = order.findViewById(R.id.rdoshipping);
		// The shipping methods come from the server for the default address's area.
		assertEquals("快递  (费用：￥10.0)|EMS  (费用：￥20.0)|自提  (费用：￥0.0)|", rows(ship));
		// Freight stays 0.0 until a method is chosen. Items: 2 × 28.0 + 1 × 19.8 = 75.8.
		assertEquals("  商品总价格：75.8  配送费用：0.0  订单总金额：75.8", totals(order));
		order.findViewById(R.id.btnAddOrder).performClick();
		// Submit validates shipping before payment, so each click shows the first missing choice.
		assertEquals("配送方式必须选择！", dialogMessage());
		// Child 1 is EMS at 20.0.
		ship.getChildAt(1).performClick();
		order.findViewById(R.id.btnAddOrder).performClick();
		assertEquals("付款方式必须选择！", dialogMessage());
		order.findViewById(R.id.rdo3).performClick();
		((CheckBox) order.findViewById(R.id.cbxIsTax)).setChecked(true);
		((EditText) order.findViewById(R.id.txtTaxCompany)).setText("角川公司");
		((CheckBox) order.findViewById(R.id.cbxShipTime)).setChecked(true);
		((Spinner) order.findViewById(R.id.spdate)).setSelection(3);
		((Spinner) order.findViewById(R.id.sptime)).setSelection(2);
		DatePicker date = order.findViewById(R.id.dpDate);
		waitFor("date picker", () -> date.getVisibility() == View.VISIBLE);
		date.updateDate(2026, 0, 9);
		((EditText) order.findViewById(R.id.txtPS)).setText("请包好");
		// 75.8 + 20.0 = 95.8.
		assertEquals("  商品总价格：75.8  配送费用：20.0  订单总金额：95.8", totals(order));
		OrderContainActivity group = (OrderContainActivity) order.getParent();
		GridView bar = group.findViewById(R.id.ordergvTopBar);
		// Tab 1 of the order group's bar shows the items being ordered. The order child stays
		// alive, so its button still works afterwards.
		bar.performItemClick(bar.getChildAt(1), 1, 0);
		ListView items = group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.costItemList);
		waitFor("item tab", () -> rows(items).equals("魔法学院的落第生 第1卷 数量：2 单价：28.0 小计：56.0|夏日回廊 数量：1 单价：19.8 小计：19.8|"));
		order.findViewById(R.id.btnAddOrder).performClick();
		answerDialog("恭喜！您的订单已经提交！", AlertDialog.BUTTON_POSITIVE);
		// A successful submit finishes the whole order group, not just the form child.
		assertTrue(group.isFinishing());
		ShopServer.Order o = server.members.get("test").orders.get(0);
		// The map's order matches the order in which createOrder writes the form, so this string
		// also checks that order. The empty ship_mobile shows that a missing value is sent as
		// empty.
		assertEquals("{isfastbuy=0, addr_id=1, ship_name=张三, ship_area=mainland:广东省/广州市/天河区:111, ship_addr=天河路100号3楼, "
				+ "ship_zip=510630, ship_tel=020-12345678, ship_mobile=, shipping_id=2, shipping=EMS, payment=36, is_tax=true, "
				+ "tax_company=角川公司, memo=请包好, day=specal, time=下午, specal_day=2026-01-09, ship_time=2026-01-09 下午}", o.fields.toString());
		// The lines come from the cart fields appended after the order form, and the server
		// computes the item cost, freight and total.
		assertEquals("1001x2 1003x1 75.8+20.0=95.8", o.lines.get(0).productId + "x" + o.lines.get(0).count + " "
				+ o.lines.get(1).productId + "x" + o.lines.get(1).count + " " + o.costItem + "+" + o.costFreight + "=" + o.total);
	}

	@Test
	public void failedCartLoadAndSubmitSaySo() {
		put(1, 1001, 1);
		OrderActivity order = orderForm();
		((RadioGroup) order.findViewById(R.id.rdoshipping)).getChildAt(0).performClick();
		order.findViewById(R.id.rdo1).performClick();
		// With the server stopped, submit shows the network error. A new order group built
		// afterwards fails its cart load with the same dialog.
		server.stop();
		order.findViewById(R.id.btnAddOrder).performClick();
		answerDialog("网络错误，请检查网络！", AlertDialog.BUTTON_POSITIVE);
		Robolectric.buildActivity(OrderContainActivity.class).setup();
		answerDialog("网络错误，请检查网络！", AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void orderGoesToAnotherAddress() {
		put(1, 1001, 1);
		OrderActivity order = orderForm();
		RadioGroup ship = order.findViewById(R.id.rdoshipping);
		ship.getChildAt(1).performClick();
		order.findViewById(R.id.btnModifyAddr).performClick();
		// Changing the address opens the location list with ACTION_TYPE Order under request code
		// 0.
		Intent intent = askedFor(order, LocationActivity.class, 0);
		assertEquals("Order", intent.getStringExtra("ACTION_TYPE"));
		LocationActivity location = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
		ListView list = location.findViewById(R.id.LocationList);
		waitFor("addresses", () -> list.getChildCount() == 3);
		// Picks the second of the three addresses.
		list.getChildAt(1).findViewById(R.id.cbxText).performClick();
		location.findViewById(R.id.btnSelected).performClick();
		// Relays the location screen's result code and intent to the order screen.
		answer(order, 0, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
		assertTrue(text(order.getWindow().getDecorView(), R.id.rdoaddr).startsWith("上海市-市辖区-黄浦区 南京东路200号 \r\n收货人:李四"));
		// A new address reloads shipping for its area. Only one method is left and the EMS choice
		// is dropped, so freight is back to 0.0 and submit asks for a method again.
		waitFor("shipping of 上海", () -> rows(ship).equals("快递  (费用：￥10.0)|"));
		assertEquals("  商品总价格：28.0  配送费用：0.0  订单总金额：28.0", totals(order));
		order.findViewById(R.id.rdo1).performClick();
		order.findViewById(R.id.btnAddOrder).performClick();
		assertEquals("配送方式必须选择！", dialogMessage());
		ship.getChildAt(0).performClick();
		order.findViewById(R.id.btnAddOrder).performClick();
		answerDialog("恭喜！您的订单已经提交！", AlertDialog.BUTTON_POSITIVE);
		Map<String, String> f = server.members.get("test").orders.get(0).fields;
		// The server got the second address (id 2) and shipping method 1.
		assertEquals("李四 mainland:上海市/市辖区/黄浦区:211 2 1", f.get("ship_name") + " " + f.get("ship_area") + " " + f.get("addr_id") + " " + f.get("shipping_id"));
	}

	private List<ShopServer.Line> cart() {
		// The cart of member test on the server, which every test seeds and checks.
		return server.members.get("test").cart;
	}

	private void put(long goodsId, long productId, int count) {
		ShopServer.Line l = new ShopServer.Line();
		l.goodsId = goodsId;
		l.productId = productId;
		l.count = count;
		cart().add(l);
	}

	/** The server cart as goodsId/productId x count. */
	private String lines() {
		String s = "";
		for (ShopServer.Line l : cart()) {
			// Example: two lines give " 1/1001x2 3/1003x3", and trim removes the leading space.
			s += " " + l.goodsId + "/" + l.productId + "x" + l.count;
		}
		return s.trim();
	}

	private static void signIn() {
		login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	/** Logs in, opens the cart tab and waits for its rows (or for the empty layout). */
	private CartActivity cartTab(int rows) {
		signIn();
		// Kept in the field so tests can later pause and resume the group.
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Index 2 is the cart tab.
		home.get().SwitchActivity(2);
		CartActivity cart = (CartActivity) home.get().getLocalActivityManager().getCurrentActivity();
		// both loads (onCreate's and onResume's) must end, else a late one overwrites a later one
		waitFor("cart", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(CartActivity.class.getName()))
				&& (rows == 0 ? cart.findViewById(R.id.cartlist_lv) == null : rows(cart).chars().filter(c -> c == '|').count() == rows));
		return cart;
	}

	/** Settles the cart and waits for the order form. */
	private OrderActivity orderForm() {
		// Waits for as many rows as the server cart holds.
		CartActivity cart = cartTab(cart().size());
		cart.findViewById(R.id.imagenext).performClick();
		OrderActivity order = orderChild(openNext(OrderContainActivity.class));
		// The form is ready once the shipping radios are filled from the server.
		waitFor("order form", () -> ((RadioGroup) order.findViewById(R.id.rdoshipping)).getChildCount() > 0);
		return order;
	}

	private static OrderActivity orderChild(OrderContainActivity group) {
		waitFor("order tab", () -> group.getLocalActivityManager().getCurrentActivity() instanceof OrderActivity);
		return (OrderActivity) group.getLocalActivityManager().getCurrentActivity();
	}

	private static ProductDetailBasicActivity detail(long goodsId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		intent.putExtra("GOODS_ID", goodsId);
		return basic(Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get());
	}

	private static ProductDetailBasicActivity basic(ProductDetailActivity group) {
		waitFor("detail", () -> group.getLocalActivityManager().getCurrentActivity() instanceof ProductDetailBasicActivity);
		return (ProductDetailBasicActivity) group.getLocalActivityManager().getCurrentActivity();
	}

	private static void changeCount(ProductDetailActivity group, String before, String after) {
		ProductDetailBasicActivity basic = basic(group);
		EditText count = basic.findViewById(R.id.txt_buyCount);
		assertEquals(before, count.getText().toString());
		count.setText(after);
		basic.findViewById(R.id.btn_saveCart).performClick();
		answerDialog("添加成功", AlertDialog.BUTTON_POSITIVE);
		assertTrue(group.isFinishing());
	}

	/** The intent that child started for a result, after checking its class and request code. */
	private static Intent askedFor(Activity child, Class<?> cls, int requestCode) {
		// A child of a group starts activities through its parent. So the intent is read from the
		// application's queue and the request code from the parent's; both entries are consumed.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		IntentForResult asked = shadowOf(child.getParent()).getNextStartedActivityForResult();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertEquals(requestCode, asked.requestCode);
		return intent;
	}

	/** Hands a result to a group's child as the system does: to the group, under the child's id. */
	private static void answer(Activity child, int requestCode, int resultCode, Intent data) {
		// mEmbeddedID is the id under which the group holds the child. Passing it makes the group
		// route the result to that child's onActivityResult.
		ReflectionHelpers.callInstanceMethod(Activity.class, child.getParent(), "dispatchActivityResult",
				from(String.class, ReflectionHelpers.getField(child, "mEmbeddedID")),
				from(int.class, requestCode), from(int.class, resultCode),
				from(Intent.class, data), from(ComponentCaller.class, null),
				from(String.class, "ACTIVITY_RESULT"));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String totals(Activity order) {
		View v = order.getWindow().getDecorView();
		return text(v, R.id.tvcostitem) + text(v, R.id.tvcostfreight) + text(v, R.id.tvcosttotal);
	}

	private static String rows(Activity cart) {
		return rows((ViewGroup) cart.findViewById(R.id.cartlist_lv));
	}

	/** The texts of the rows on screen, each row ending in "|". */
	private static String rows(ViewGroup list) {
		String s = "";
		// A null list, as on the empty layout, gives "".
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			s += texts(list.getChildAt(i)).trim() + "|";
		}
		return s;
	}

	private static String texts(View v) {
		// Walks depth-first: a TextView's text followed by a space, then the texts of the
		// children. A row therefore reads as its labels in layout order, separated by spaces.
		String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}
}
