/*
 * Drives the address screens end to end in Robolectric against the shop's HTTP interface. Each
 * test registers a new user over HTTP, may store addresses for it, logs that user in through
 * UserInfo and opens the address list from the personal-centre tab. Helpers then open the add or
 * edit screen from the list, fill its four text fields, and pick a province and city either with
 * the spinners or through the area picker before pressing save. Results are read from the latest
 * toast and checked again by fetching the user's list with saved(). userId is set by openAddresses
 * and read by saved(), so saved() only works after openAddresses in the same test.
 */
package cn.beltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import cn.beltafen.activity.AddressAddActivity;
import cn.beltafen.activity.AddressAreaActivity;
import cn.beltafen.activity.AddressManagerActivity;
import cn.beltafen.activity.JdscActivity;
import cn.beltafen.activity.ManagerActivity;
import cn.beltafen.host.Host;
import cn.beltafen.util.Tools;
import cn.beltafen.util.domain.UserInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Addresses, adding and editing one, the area picker; each test on a fresh user. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	/**
	 * Base of every shop request; the action name is appended after act= and further parameters
	 * follow as query pairs.
	 */
	static final String SHOP = "http://shop.example/mobile/index.php?app=mobile&act=";
	/**
	 * Id of the user registered by openAddresses; saved() reads this user's addresses.
	 */
	private String userId;

	/** a fresh user, logged in, with the saved addresses given as region_id, region_name pairs (setup over HTTP) */
	private AddressManagerActivity openAddresses(String... regions) {
		// The server has to be up before the registration and address requests below go out.
		Host.startServer();
		userId = newUser();
		// The arguments must come in pairs and are read two at a time; pair k gets consignee Ck
		// and street Sk, e.g. the second pair (i = 2) is stored as C1 at S1.
		for (int i = 0; i < regions.length; i += 2) {
			Tools.commongetConnetion(SHOP + "address_add&consignee=C" + i / 2 + "&address=S" + i / 2 + "&phone_mob=13800000000&user_id="
					+ userId + "&region_id=" + regions[i] + "&region_name=" + URLEncoder.encode(regions[i + 1], StandardCharsets.UTF_8));
		}
		// Login state is set before launch so the start screen and personal centre see this user.
		UserInfo.getInstance().setLogin(true);
		UserInfo.getInstance().setUserId(userId);
		JdscActivity start = Host.launch();
		((RadioButton) start.findViewById(R.id.main_tab_buy)).performClick();
		ManagerActivity manager = Host.tab(start, "buy");
		manager.findViewById(R.id.address_view).performClick();
		AddressManagerActivity list = Host.next(AddressManagerActivity.class);
		// Waits until the list shows one row per stored pair, e.g. four arguments give two rows;
		// with no arguments it waits for an empty list.
		Host.waitUntil("the address list", () -> Host.rows((ListView) list.findViewById(R.id.listView)) == regions.length / 2);
		return list;
	}

	private static String newUser() {
		// The name ends in nanoTime modulo one billion, up to nine digits, so successive
		// registrations get different names; the user_id field of the JSON answer is returned.
		return JSON.parseObject(Tools.commongetConnetion(SHOP + "user_register&password=123456&userName=a"
				+ System.nanoTime() % 1000000000L).getContent()).getString("user_id");
	}

	private static AddressAddActivity openAdd(AddressManagerActivity list, int row) {
		// A negative row means the add button, which opens a new, empty address; otherwise the
		// list row is clicked to edit that address.
		if (row < 0) {
			list.findViewById(R.id.submit_btn).performClick();
		} else {
			Host.click((ListView) list.findViewById(R.id.listView), row);
		}
		AddressAddActivity add = Host.next(AddressAddActivity.class);
		// The province spinner holds more than one entry only once its list has loaded, so callers
		// can then select by position.
		Host.waitUntil("provinces", () -> ((Spinner) add.findViewById(R.id.proviceSpinner)).getCount() > 1);
		return add;
	}

	/** picks 广东, then 深圳 */
	private static void pickSpinners(AddressAddActivity add) {
		// Each selection triggers a load, so the helper waits for the first province's city list
		// (first city 广州) before choosing position 1, and then for 深圳 to be the selected city.
		Spinner cities = add.findViewById(R.id.citySpinner);
		((Spinner) add.findViewById(R.id.proviceSpinner)).setSelection(1, false);
		Host.waitUntil("cities", () -> "广州".equals(cities.getItemAtPosition(0)));
		cities.setSelection(1, false);
		Host.waitUntil("the city", () -> "深圳".equals(cities.getSelectedItem()));
	}

	private static void type(Activity screen, String consignee, String street, String mobile, String telephone) {
		((EditText) screen.findViewById(R.id.area_region_consignee)).setText(consignee);
		((EditText) screen.findViewById(R.id.area_region_street)).setText(street);
		((EditText) screen.findViewById(R.id.area_region_cell_phone)).setText(mobile);
		((EditText) screen.findViewById(R.id.area_region_phone)).setText(telephone);
	}

	private static String save(Activity screen) {
		// Clearing earlier toasts makes the wait below end only on the toast this click produces.
		ShadowToast.reset();
		screen.findViewById(R.id.button).performClick();
		Host.waitUntil("the save answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static AddressAreaActivity openArea(AddressAddActivity add) {
		add.findViewById(R.id.area_region).performClick();
		AddressAreaActivity area = Host.next(AddressAreaActivity.class);
		// The picker starts with an empty list; at least one row means its first level has loaded.
		Host.waitUntil("regions", () -> Host.rows((ListView) area.findViewById(R.id.listView)) > 0);
		return area;
	}

	/** the rows of the picker's list, then the province and city labels */
	private static String shown(AddressAreaActivity area) {
		ListView list = area.findViewById(R.id.listView);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < Host.rows(list); i++) {
			// Each row loses its " >" marker and is followed by a comma, so the result keeps a
			// trailing comma before the labels; at the top level with empty labels it reads
			// "广东,浙江,江苏,澳门,/".
			text.append(Host.text(Host.row(list, i)).replace(" >", "")).append(',');
		}
		return text + Host.text(area.findViewById(R.id.province)) + "/" + Host.text(area.findViewById(R.id.city));
	}

	/**
	 * clicks a row whose answer closes the picker, resumes the screen below as the system would
	 * and waits for its spinners to show the picked province and city
	 */
	private static void pickLast(AddressAreaActivity area, int row, AddressAddActivity below) {
		Host.click((ListView) area.findViewById(R.id.listView), row);
		// The row click is answered asynchronously; the picker finishing is the sign the pick was
		// made.
		Host.waitUntil("the picker to close", area::isFinishing);
		// Pause and resume are called by hand to run the return path of the screen below, as the
		// system would when the picker closes.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(below);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(below);
		// The labels are read from the finished picker, e.g. 广东 and 深圳 give "广东深圳", the value the
		// two spinners must show together.
		String picked = Host.text(area.findViewById(R.id.province)) + Host.text(area.findViewById(R.id.city));
		Spinner provinces = below.findViewById(R.id.proviceSpinner);
		// The "" prefix turns the two selected items into one string even while one is still null,
		// and the adapter count check waits out an empty province list.
		Host.waitUntil("the picked province and city", () -> provinces.getAdapter().getCount() > 1
				&& picked.equals("" + provinces.getSelectedItem() + ((Spinner) below.findViewById(R.id.citySpinner)).getSelectedItem()));
	}

	private JSONArray saved() {
		// Fetches the user's stored addresses as a JSON array, used to check what a save sent to
		// the server.
		return JSONArray.parseArray(Tools.commongetConnetion(SHOP + "get_address_list&user_id=" + userId).getContent());
	}

	@Test
	public void addressesListAndOpen() {
		// Two addresses: the second pair becomes row 1 with consignee C1 and street S1.
		AddressManagerActivity list = openAddresses("32", "广东深圳", "411", "浙江杭州西湖区");
		ListView rows = list.findViewById(R.id.listView);
		assertEquals(2, Host.rows(rows));
		assertTrue(Host.text(Host.row(rows, 1)).contains("浙江杭州西湖区 S1"));
		AddressAddActivity edit = openAdd(list, 1);
		assertEquals("C1", Host.text(edit.findViewById(R.id.area_region_consignee)));
		assertEquals("浙江杭州西湖区", Host.text(edit.findViewById(R.id.area_region)));
		AddressAddActivity add = openAdd(list, -1);
		assertEquals("", Host.text(add.findViewById(R.id.area_region_consignee)));
		assertEquals("", Host.text(add.findViewById(R.id.area_region)));
	}

	@Test
	public void addAddressWithSpinners() {
		AddressManagerActivity list = openAddresses();
		AddressAddActivity add = openAdd(list, -1);
		type(add, "王五", "天河路1号", "13900000000", "020-12345678");
		// Saving before any province is chosen is refused with this message.
		assertEquals("请选择省份", save(add));
		// the city spinner is left on the first city the province brings
		Spinner cities = add.findViewById(R.id.citySpinner);
		((Spinner) add.findViewById(R.id.proviceSpinner)).setSelection(1, false);
		Host.waitUntil("cities", () -> "广州".equals(cities.getSelectedItem()));
		assertEquals("操作成功", save(add));
		assertTrue(add.isFinishing());
		// Index 0 of the fetched list is the only address stored for this new user.
		assertEquals(31, saved().getJSONObject(0).getIntValue("region_id"));
		// Resuming the list screen makes it fetch again, which brings in the new row.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(list);
		Host.waitUntil("the new row", () -> Host.rows((ListView) list.findViewById(R.id.listView)) == 1);
		assertTrue(Host.text(Host.row((ListView) list.findViewById(R.id.listView), 0)).contains("王五"));
	}

	@Test
	public void aListEmptiedOnTheServerShowsNoRowsWhenTheScreenComesBack() {
		AddressManagerActivity list = openAddresses("32", "广东深圳");
		// meanwhile the server's list for the user has become empty
		UserInfo.getInstance().setUserId(newUser());
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(list);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(list);
		Host.waitUntil("no rows", () -> Host.rows((ListView) list.findViewById(R.id.listView)) == 0);
	}

	@Test
	public void aProvinceWithoutCitiesSavesItselfNotACityOfTheProvinceBefore() {
		AddressAddActivity add = openAdd(openAddresses(), -1);
		pickSpinners(add);
		Spinner cities = add.findViewById(R.id.citySpinner);
		((Spinner) add.findViewById(R.id.proviceSpinner)).setSelection(4, false);
		// Position 4 is a province whose city spinner shows only this entry.
		Host.waitUntil("no cities", () -> "没有城市".equals(cities.getSelectedItem()));
		type(add, "王五", "路1号", "13900000000", "");
		assertEquals("操作成功", save(add));
		// The stored region follows the province at position 4, not the 深圳 left over from
		// pickSpinners.
		assertEquals(6, saved().getJSONObject(0).getIntValue("region_id"));
	}

	@Test
	public void refusedFieldsShowTheirMessages() {
		AddressAddActivity add = openAdd(openAddresses(), -1);
		pickSpinners(add);
		// Each case lists consignee, street, mobile, telephone and the expected message, with one
		// field wrong per case; the telephone is empty except in the last case.
		String[][] cases = { { "", "路1号", "13900000000", "", "收货人不能为空" }, { "王五", "", "13900000000", "", "地址不能为空" },
				{ "王五", "路1号", "139", "", "手机号码不正确" }, { "王五", "路1号", "", "", "手机号码不正确" },
				{ "王五", "路1号", "13900000000", "电话abc", "电话号码不正确" } };
		for (String[] c : cases) {
			type(add, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], save(add));
			// A refused save keeps the screen open, so the next case reuses it.
			assertFalse(add.isFinishing());
		}
		// No case reached the server.
		assertTrue(saved().isEmpty());
	}

	@Test
	public void areaPickerDrillsDownGoesBackUpAndSavesThePick() {
		AddressAddActivity add = openAdd(openAddresses(), -1);
		AddressAreaActivity area = openArea(add);
		ListView regions = area.findViewById(R.id.listView);
		// Provinces with both labels still empty, hence the lone "/".
		assertEquals("广东,浙江,江苏,澳门,/", shown(area));
		Host.click(regions, 1);
		Host.waitUntil("cities", () -> shown(area).startsWith("杭州,宁波,"));
		Host.click(regions, 0);
		// Choosing 杭州 under 浙江 fills both labels and lists its areas.
		Host.waitUntil("areas", () -> shown(area).equals("西湖区,上城区,浙江/杭州"));
		// back up from the province label: the next two rows are a province and a city again
		area.findViewById(R.id.province).performClick();
		Host.waitUntil("provinces", () -> shown(area).startsWith("广东,浙江,江苏,"));
		Host.click(regions, 0);
		Host.waitUntil("cities", () -> shown(area).startsWith("广州,深圳,珠海,"));
		Host.click(regions, 1);
		Host.waitUntil("areas", () -> shown(area).equals("南山区,福田区,广东/深圳"));
		// Row 1 of 深圳's areas is 福田区; the field shows province, city and area run together.
		pickLast(area, 1, add);
		assertEquals("广东深圳福田区", Host.text(add.findViewById(R.id.area_region)));
		// picked before the spinners were touched: they follow the pick, which is what gets saved
		type(add, "王五", "科技园1号", "13900000000", "");
		assertEquals("操作成功", save(add));
		// region_name keeps only province and city even though an area was picked.
		assertEquals(322, saved().getJSONObject(0).getIntValue("region_id"));
		assertEquals("广东深圳", saved().getJSONObject(0).getString("region_name"));
	}

	@Test
	public void editedAddressKeepsItsRegionAndTypedFieldsAndSavesANewPick() {
		// The second address is stored at an area id, the first at a city id, both under 广东深圳.
		AddressManagerActivity list = openAddresses("32", "广东深圳", "321", "广东深圳");
		// an address saved at an area, saved again unchanged, keeps its area
		assertEquals("操作成功", save(openSaved(list, 1)));
		// Index 1 of the fetched list is the second stored address.
		assertEquals(321, saved().getJSONObject(1).getIntValue("region_id"));
		// a saved city: the picker shows its province and city and its areas
		AddressAddActivity edit = openSaved(list, 0);
		((EditText) edit.findViewById(R.id.area_region_consignee)).setText("王六");
		AddressAreaActivity chain = openArea(edit);
		// Opened from a saved city, the picker starts at that city's areas with both labels
		// filled.
		assertEquals("南山区,福田区,广东/深圳", shown(chain));
		pickLast(chain, 1, edit);
		assertEquals("广东深圳福田区", Host.text(edit.findViewById(R.id.area_region)));
		// The consignee typed before the round trip through the picker survives it.
		assertEquals("王六", Host.text(edit.findViewById(R.id.area_region_consignee)));
		// back up from the city label of the picked area's chain, then down to another city's area
		AddressAreaActivity area = openArea(edit);
		// The city label goes back up one level, to the cities of 广东.
		area.findViewById(R.id.city).performClick();
		Host.waitUntil("cities", () -> shown(area).startsWith("广州,深圳,珠海,"));
		Host.click((ListView) area.findViewById(R.id.listView), 0);
		Host.waitUntil("areas", () -> shown(area).startsWith("天河区,越秀区,海珠区,"));
		pickLast(area, 1, edit);
		// Row 0 is 广州 and row 1 of its areas is 越秀区.
		assertEquals("广东广州越秀区", Host.text(edit.findViewById(R.id.area_region)));
		assertEquals("操作成功", save(edit));
		assertEquals(312, saved().getJSONObject(0).getIntValue("region_id"));
		assertEquals("广东广州", saved().getJSONObject(0).getString("region_name"));
		assertEquals("王六", saved().getJSONObject(0).getString("consignee"));
	}

	/** opens a saved address, once its spinners show its province and city */
	private static AddressAddActivity openSaved(AddressManagerActivity list, int row) {
		AddressAddActivity edit = openAdd(list, row);
		// This helper only suits addresses in 深圳, since it waits for that city.
		Host.waitUntil("the saved city", () -> "深圳".equals(((Spinner) edit.findViewById(R.id.citySpinner)).getSelectedItem()));
		return edit;
	}
}
