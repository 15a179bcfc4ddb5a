/*
 * Covers the More tab's account features against the in-process ShopServer: login and logout, the
 * member's address list with selection, default and delete, the address form with province, city
 * and zone spinners, the about dialog, and syncing the server cart into the phone's cart database.
 * Login state lives in the Settings shared preferences under username, password and COOKIES, where
 * COOKIES holds SESSID= followed by a token that the server maps to the member in its sessions
 * map. Tests read and change the server's members, sessions and cart data directly to set up cases
 * and to check what each action did on the server side. Address rows are found by child index, so
 * helpers lay out the list with populateItems before reading them.
 */
package com.jalvador.kadokawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.formssi.jalvador.Jalvador;
import com.jalvador.kadokawa.cart.CartDBAdapter;
import com.jalvador.kadokawa.more.LocationActivity;
import com.jalvador.kadokawa.more.LocationDetailActivity;
import com.jalvador.kadokawa.more.LoginActivity;
import com.jalvador.kadokawa.pojo.Address;
import com.jalvador.kadokawa.pojo.Cart;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class MoreAccountTest extends ShopTestBase {

	private static Activity moreTab(HomeActivity home) {
		// Index 4 is the More tab.
		home.SwitchActivity(4);
		return home.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static SharedPreferences settings(Activity a) {
		// Mode 0 opens the same private Settings file the app writes its login state to.
		return a.getSharedPreferences("Settings", 0);
	}

	/** Logged in: More → 地址 and the list of the member's addresses, loaded. */
	private static LocationActivity openAddresses(int rows) {
		// Assumes the test is already logged in, otherwise the list starts the login screen
		// instead of loading.
		moreTab(startHome()).findViewById(R.id.btnAddress).performClick();
		LocationActivity loc = openNext(LocationActivity.class);
		ListView list = loc.findViewById(R.id.LocationList);
		// The adapter has one item more than the member has addresses, so rows addresses mean rows
		// + 1 items.
		waitFor("addresses", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
		// Lays out the rows so that row() can reach them by child index.
		shadowOf(list).populateItems();
		return loc;
	}

	private static CheckedTextView row(LocationActivity loc, int i) {
		// Uses child index, which matches the adapter position only while the list is scrolled to
		// the top.
		return ((ListView) loc.findViewById(R.id.LocationList)).getChildAt(i).findViewById(R.id.cbxText);
	}

	private static Spinner spinner(Activity a, int id) {
		return a.findViewById(id);
	}

	private static void selectZone(LocationDetailActivity d, int province, String zone) {
		// The province list arrives from the server, so it is awaited before selecting.
		waitFor("provinces", () -> spinner(d, R.id.spinneProvince).getAdapter() != null);
		spinner(d, R.id.spinneProvince).setSelection(province, false);
		// Selecting a province reloads the zone list; matching its first zone shows the reload for
		// that province has happened.
		waitFor("zones", () -> spinner(d, R.id.spinneZone).getAdapter() != null
				&& String.valueOf(spinner(d, R.id.spinneZone).getAdapter().getItem(0)).equals(zone));
	}

	private static ShopServer.Addr addr(ShopServer server, long id) {
		// Looks in member test's addresses and returns null when the id is gone, which is how
		// deletion is checked.
		return server.members.get("test").addrs.stream().filter(a -> a.addrId == id).findFirst().orElse(null);
	}

	@Test
	public void loginChecksFieldsAndStoresTheSession() {
		Activity more = moreTab(startHome());
		more.findViewById(R.id.btnLogin).performClick();
		Intent intent = openNext(LoginActivity.class).getIntent();

		login(intent, "", "123456");
		// An empty user name is rejected on the phone: the message shows at once and nothing is
		// stored.
		assertEquals("请完整输入用户名密码", dialogMessage());
		login(intent, "test", "bad");
		waitFor("server's message", () -> "用户名或密码错误".equals(dialogMessage()));
		// A wrong password gets the server's message and leaves the Settings file empty.
		assertTrue(settings(more).getAll().isEmpty());

		LoginActivity login = login(intent);
		assertTrue(login.isFinishing());
		assertEquals("test", settings(more).getString("username", null));
		assertEquals("123456", settings(more).getString("password", null));
		// Removing the SESSID= prefix leaves the bare token, which the server must map back to
		// member test.
		String token = settings(more).getString("COOKIES", "").replace("SESSID=", "");
		assertEquals("test", server.sessions.get(token));
	}

	@Test
	public void loginWithoutTheServerSaysSo() {
		server.stop();
		login(new Intent(), "test", "123456");
		waitFor("network error", () -> "网络错误，请检查网络！".equals(dialogMessage()));
		// Besides the error, the progress dialog from the failed request must not be left showing.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void logoutFromMore() {
		HomeActivity home = startHome();
		assertEquals("登录", text(moreTab(home), R.id.lblLogin));
		login(new Intent());
		// Leaving and re-entering the More tab lets it redraw its label after the login done
		// outside it.
		home.SwitchActivity(0);
		Activity more = moreTab(home);
		assertEquals("注销", text(more, R.id.lblLogin));

		more.findViewById(R.id.btnLogin).performClick();
		assertEquals("登录", text(more, R.id.lblLogin));
		// Logging out clears every stored setting, not only the cookie.
		assertTrue(settings(more).getAll().isEmpty());
		more.findViewById(R.id.btnLogin).performClick();
		openNext(LoginActivity.class);
	}

	@Test
	public void addressListAsksLoginSelectsSetsDefaultAndDeletes() {
		moreTab(startHome()).findViewById(R.id.btnAddress).performClick();
		LocationActivity loc = openNext(LocationActivity.class);
		// Without a login, the list asks for one with request code LOCATION.
		IntentForResult asked = shadowOf(loc).getNextStartedActivityForResult();
		assertEquals(LocationActivity.LOCATION, asked.requestCode);
		LoginActivity login = login(asked.intent);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Handing the login's OK result back makes the list load: two addresses plus one more
		// adapter item.
		shadowOf(loc).receiveResult(asked.intent, Activity.RESULT_OK, null);
		ListView list = loc.findViewById(R.id.LocationList);
		waitFor("addresses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		shadowOf(list).populateItems();
		assertTrue(row(loc, 0).getText().toString().startsWith("广东省-广州市-天河区  天河路100号3楼"));
		// The member's default address starts out checked.
		assertTrue(row(loc, 0).isChecked());
		assertFalse(row(loc, 1).isChecked());

		// Checking a row unchecks the others, so exactly one address is selected.
		row(loc, 1).performClick();
		assertTrue(row(loc, 1).isChecked());
		assertFalse(row(loc, 0).isChecked());
		Object shown = list.getAdapter();
		loc.findViewById(R.id.btnDefault).performClick();
		answerDialog("确定设置？", AlertDialog.BUTTON_POSITIVE);
		answerDialog("操作成功", AlertDialog.BUTTON_POSITIVE);
		// Setting address 2 as default moves the server's flag from 1 to 2, and the list is
		// reloaded with a new adapter.
		assertEquals(0, addr(server, 1).defAddr);
		assertEquals(1, addr(server, 2).defAddr);
		waitFor("reloaded", () -> list.getAdapter() != shown);
		shadowOf(list).populateItems();
		assertTrue(row(loc, 1).isChecked());

		Object before = list.getAdapter();
		loc.findViewById(R.id.btnDel).performClick();
		answerDialog("确定删除？", AlertDialog.BUTTON_POSITIVE);
		// Delete acts on the selected address 2, which leaves one address and the extra item.
		waitFor("deleted and reloaded", () -> list.getAdapter() != before);
		shadowOf(list).populateItems();
		assertEquals(2, list.getAdapter().getCount());
		assertNull(addr(server, 2));

		loc.findViewById(R.id.btnEdit).performClick();
		// Edit starts the form with request code 1 and the selected address, now address 1 after
		// the deletion.
		assertEquals(1, shadowOf(loc).getNextStartedActivityForResult().requestCode);
		assertEquals("张三", text(openNext(LocationDetailActivity.class), R.id.txtUserName));
		loc.findViewById(R.id.tvAddress).performClick();
		// The add row starts an empty form with request code 0.
		assertEquals(0, shadowOf(loc).getNextStartedActivityForResult().requestCode);
		assertEquals("", text(openNext(LocationDetailActivity.class), R.id.txtUserName));
	}

	@Test
	public void addressSelectionHoldsInAListLongerThanTheScreen() {
		login(new Intent());
		// Adds four addresses with ids 3 to 6, making six, using address 2's valid area so that
		// each row can be displayed.
		for (long id = 3; id < 7; id++) {
			ShopServer.Addr a = new ShopServer.Addr();
			a.addrId = id;
			a.name = a.addr = a.zip = a.tel = a.mobile = "" + id;
			a.area = addr(server, 2).area;
			server.members.get("test").addrs.add(a);
		}
		moreTab(startHome()).findViewById(R.id.btnAddress).performClick();
		LocationActivity loc = openNext(LocationActivity.class);
		ListView list = loc.findViewById(R.id.LocationList);
		waitFor("rows on the screen", () -> list.getChildCount() > 1);
		// Fewer than seven children means the list scrolls and recycles rows.
		assertTrue(list.getChildCount() < 7);
		row(loc, 1).performClick();
		list.scrollListBy(1000);
		// Scrolling away and back reuses row views; the check must follow the selected address,
		// not the recycled view.
		list.scrollListBy(-1000);
		assertTrue(row(loc, 1).isChecked());
		assertFalse(row(loc, 0).isChecked());
		loc.findViewById(R.id.btnEdit).performClick();
		// Edit still opens the second address, the one selected before scrolling.
		assertEquals("李四", text(openNext(LocationDetailActivity.class), R.id.txtUserName));
	}

	@Test
	public void addressListWithoutAddressesOffersAddingAndBack() {
		login(new Intent());
		server.members.get("test").addrs.clear();
		// The Order action type makes the screen a picker; it must still open with no addresses.
		LocationActivity loc = Robolectric.buildActivity(LocationActivity.class, new Intent().putExtra("ACTION_TYPE", "Order")).setup().get();
		ListView list = loc.findViewById(R.id.LocationList);
		waitFor("empty list", () -> list.getAdapter() != null);
		for (int id : new int[] { R.id.btnEdit, R.id.btnDel, R.id.btnDefault, R.id.btnSelected }) {
			// With nothing to act on, edit, delete, default and select are all hidden.
			assertEquals(View.GONE, loc.findViewById(id).getVisibility());
		}
		loc.findViewById(R.id.imagepre).performClick();
		assertTrue(loc.isFinishing());
		// Going back sets no result intent, so the caller receives no chosen address.
		assertNull(shadowOf(loc).getResultIntent());
	}

	@Test
	public void newAddressIsCheckedAddedWithItsAreaAndListed() {
		login(new Intent());
		LocationActivity loc = openAddresses(2);
		loc.findViewById(R.id.tvAddress).performClick();
		IntentForResult asked = shadowOf(loc).getNextStartedActivityForResult();
		LocationDetailActivity d = openNext(LocationDetailActivity.class);
		// The form preselects zone 111, the first zone of the first province, before anything is
		// chosen.
		waitFor("first zone", () -> "111".equals(d.selectedZoneID));
		selectZone(d, 1, "黄浦区");
		spinner(d, R.id.spinneZone).setSelection(1, false);
		// The second zone of province 1 has id 212.
		waitFor("zone", () -> "212".equals(d.selectedZoneID));

		String[][] steps = { { "收货人必须填写！", "" + R.id.txtUserName, "王五" }, { "联系电话和联系手机必须填写一项!", "" + R.id.txtMobile, "13900000000" },
				{ "邮政编码必须填写！", "" + R.id.txtZip, "200030" }, { "地址必须填写！", "" + R.id.txtAddress, "徐家汇路1号" } };
		// Each submit reports the first required field still empty; filling it moves the next
		// check into view, in the order name, phone or mobile, zip, address.
		for (String[] step : steps) {
			d.findViewById(R.id.imagenext).performClick();
			assertEquals(step[0], dialogMessage());
			type(d, Integer.parseInt(step[1]), step[2]);
		}
		d.findViewById(R.id.imagenext).performClick();
		answerDialog("操作成功", AlertDialog.BUTTON_POSITIVE);
		ShopServer.Addr added = addr(server, 3);
		assertEquals("王五", added.name);
		// The area is stored as mainland:province/city/zone:zoneId, built from the three spinner
		// selections.
		assertEquals("mainland:上海市/市辖区/徐汇区:212", added.area);
		assertEquals("13900000000", added.mobile);
		assertEquals("200030", added.zip);

		assertTrue(d.isFinishing());
		ListView list = loc.findViewById(R.id.LocationList);
		Object before = list.getAdapter();
		shadowOf(loc).receiveResult(asked.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// Handing the form's result back reloads the list, now three addresses plus one, with the
		// new one third.
		waitFor("list with the new address", () -> list.getAdapter() != before && list.getAdapter().getCount() == 4);
		shadowOf(list).populateItems();
		assertTrue(row(loc, 2).getText().toString().startsWith("上海市-市辖区-徐汇区  徐家汇路1号"));
	}

	@Test
	public void editedAddressPreselectsItsRegionsAndIsModified() {
		login(new Intent());
		LocationActivity loc = openAddresses(2);
		row(loc, 1).performClick();
		loc.findViewById(R.id.btnEdit).performClick();
		LocationDetailActivity d = openNext(LocationDetailActivity.class);
		// Editing preselects the address's own province, city and zone, here zone 211.
		waitFor("own zone", () -> "211".equals(d.selectedZoneID));
		assertEquals("上海市", spinner(d, R.id.spinneProvince).getSelectedItem());
		assertEquals("市辖区", spinner(d, R.id.spinneCity).getSelectedItem());
		assertEquals("黄浦区", spinner(d, R.id.spinneZone).getSelectedItem());
		assertEquals("李四", text(d, R.id.txtUserName));
		assertEquals("13800138000", text(d, R.id.txtMobile));

		selectZone(d, 0, "天河区");
		spinner(d, R.id.spinneZone).setSelection(1, false);
		waitFor("zone", () -> "112".equals(d.selectedZoneID));
		type(d, R.id.txtAddress, "北京路1号");
		d.findViewById(R.id.imagenext).performClick();
		answerDialog("操作成功", AlertDialog.BUTTON_POSITIVE);
		// Saving an edit modifies address 2 on the server instead of adding a third.
		assertEquals(2, server.members.get("test").addrs.size());
		assertEquals("mainland:广东省/广州市/越秀区:112", addr(server, 2).area);
		assertEquals("北京路1号", addr(server, 2).addr);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
	}

	@Test
	public void editedAddressMovesToAProvinceWithFewerCities() {
		login(new Intent());
		// Puts address 2 in the second city of its province, zone 221.
		addr(server, 2).area = "mainland:上海市/县/崇明县:221";
		LocationActivity loc = openAddresses(2);
		row(loc, 1).performClick();
		loc.findViewById(R.id.btnEdit).performClick();
		LocationDetailActivity d = openNext(LocationDetailActivity.class);
		waitFor("own zone", () -> "221".equals(d.selectedZoneID));
		selectZone(d, 2, "锦江区");
		// After moving to province 2, city and zone settle on its first ones, 成都市 and zone 311,
		// although the previous city was the second.
		waitFor("new province's zone", () -> "311".equals(d.selectedZoneID));
		assertEquals("成都市", spinner(d, R.id.spinneCity).getSelectedItem());
	}

	@Test
	public void zoneWithoutANameIsListedWithTheOthers() {
		login(new Intent());
		openAddresses(2).findViewById(R.id.tvAddress).performClick();
		LocationDetailActivity d = openNext(LocationDetailActivity.class);
		waitFor("first zone", () -> "111".equals(d.selectedZoneID));
		spinner(d, R.id.spinneCity).setSelection(1, false);
		// Choosing the second city of the first province reloads zones; its first zone proves the
		// reload.
		waitFor("深圳市's zones", () -> "福田区".equals(spinner(d, R.id.spinneZone).getItemAtPosition(0)));
		assertEquals(3, spinner(d, R.id.spinneZone).getCount());
		// A zone with an empty name is still listed, as an empty string in the last of three
		// places.
		assertEquals("", spinner(d, R.id.spinneZone).getItemAtPosition(2));
	}

	@Test
	public void formOfAnAddressWithoutAreaAndWithoutTheServer() {
		LocationDetailActivity d = Robolectric.buildActivity(LocationDetailActivity.class,
				new Intent().putExtra("Address", new Address())).setup().get();
		// An address with no area falls back to the first zone, 111.
		waitFor("first zone", () -> "111".equals(d.selectedZoneID));

		server.stop();
		// With the server stopped, opening the form fails to load its regions and shows the
		// network error.
		Robolectric.buildActivity(LocationDetailActivity.class).setup();
		waitFor("network error", () -> "网络错误，请检查网络！".equals(dialogMessage()));
	}

	@Test
	public void aboutDialog() {
		moreTab(startHome()).findViewById(R.id.btnAbout).performClick();
		assertEquals("示例商城", dialogMessage());
		assertEquals("关于本软件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void syncStoresTheServerCartInThePhonesDatabase() throws Exception {
		Activity more = moreTab(startHome());
		// Sync without a login first opens the login screen.
		more.findViewById(R.id.btnSync).performClick();
		login(openNext(LoginActivity.class).getIntent());
		String cookies = settings(more).getString("COOKIES", "");
		new Jalvador().addCart(cookies, 1, 2);
		new Jalvador().addCart(cookies, 3, 1);

		// The first sync stores two cart lines; afterwards the server cart is changed in three
		// ways before syncing again.
		more.findViewById(R.id.btnSync).performClick();
		answerDialog("同步成功", AlertDialog.BUTTON_POSITIVE);
		server.members.get("test").cart.get(0).count = 5;
		server.members.get("test").cart.remove(1);
		new Jalvador().addCart(cookies, 2, 3);
		more.findViewById(R.id.btnSync).performClick();
		answerDialog("同步成功", AlertDialog.BUTTON_POSITIVE);
		List<Cart> stored = new CartDBAdapter(more).getAllGoods();
		// The second sync replaces the stored cart: the removed line is gone, the changed count is
		// 5 and the new line is added.
		assertEquals(2, stored.size());
		assertEquals(1001, stored.get(0).getProduct_id());
		assertEquals(5, stored.get(0).getCount());
		assertEquals("魔法学院的落第生 第1卷", stored.get(0).getGood_name());
		assertEquals(1002, stored.get(1).getProduct_id());
		assertEquals(3, stored.get(1).getCount());
	}

	@Test
	public void cartDatabaseFindsAStoredLineByProductIdAndReadsAMissingOneEmpty() throws Exception {
		login(new Intent());
		Activity more = moreTab(startHome());
		new Jalvador().addCart(settings(more).getString("COOKIES", ""), 1, 2);
		more.findViewById(R.id.btnSync).performClick();
		answerDialog("同步成功", AlertDialog.BUTTON_POSITIVE);
		CartDBAdapter db = new CartDBAdapter(more);
		assertEquals(2, db.getOneGoods(1001).getCount());
		// Reading a product id the database lacks returns an object with product id 0, not null.
		assertEquals(0, db.getOneGoods(1003).getProduct_id());
	}

	@Test
	public void addressListErrorPaths() {
		// Cancelling the login closes the list.
		moreTab(startHome()).findViewById(R.id.btnAddress).performClick();
		LocationActivity loc = openNext(LocationActivity.class);
		// Cancelling the login request closes the address list.
		shadowOf(loc).receiveResult(shadowOf(loc).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(loc.isFinishing());

		// An expired session asks for a new login and changes nothing.
		login(new Intent());
		loc = openAddresses(2);
		// Clearing the server's sessions makes the stored cookie stale before the delete is sent.
		server.sessions.clear();
		loc.findViewById(R.id.btnDel).performClick();
		answerDialog("确定删除？", AlertDialog.BUTTON_POSITIVE);
		waitFor("timeout toast", () -> "登录超时，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The stale session leads to a timeout toast and a new login request with code 1, while
		// both server addresses remain.
		assertEquals(1, shadowOf(loc).getNextStartedActivityForResult().requestCode);
		assertEquals(2, server.members.get("test").addrs.size());
	}
}
