/*
 * Launches the start screen logged out before each test, then checks the bottom tabs, the home
 * screen's server data and the screens it opens, the push-message service and what an uncaught
 * exception does to open screens. home is the activity of the "home" tab, so reading its grids
 * means waiting for the server's data. The push test relaunches after setting a device id and
 * logging in, then starts the message service by hand with the intent the first launch recorded.
 */
package cn.beltafen;

import static cn.beltafen.host.Host.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import cn.beltafen.activity.BaseActivity;
import cn.beltafen.activity.CarActivity;
import cn.beltafen.activity.CategoryActivity;
import cn.beltafen.activity.GoodsDetailActivity;
import cn.beltafen.activity.GoodsListActivity;
import cn.beltafen.activity.HomeFragment;
import cn.beltafen.activity.JdscActivity;
import cn.beltafen.activity.LoginActivity;
import cn.beltafen.activity.ManagerActivity;
import cn.beltafen.activity.MsgReceiveService;
import cn.beltafen.activity.SearchActivity;
import cn.beltafen.host.Host;
import cn.beltafen.util.Common;
import cn.beltafen.util.domain.UserInfo;

import com.trendpower.advertiseview.TPGalleryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The start screen, home, push messages and crash handling. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private JdscActivity start;
	private HomeFragment home;

	@Before
	public void startApp() {
		UserInfo.getInstance().setLogin(false);
		start = Host.launch();
		home = Host.tab(start, "home");
	}

	@Test
	public void bottomBarSwitchesTabs() {
		assertEquals("home", JdscActivity.tabHost.getCurrentTabTag());
		// The count badge on the cart button starts hidden.
		assertEquals(View.GONE, JdscActivity.mRadioButton.findViewById(R.id.productnum).getVisibility());
		start.findViewById(R.id.main_tab_catagory).performClick();
		assertTrue(Host.tab(start, "catagory") instanceof CategoryActivity);
		start.findViewById(R.id.main_tab_buy).performClick();
		assertTrue("logged out, the personal button opens login", Host.tab(start, "login") instanceof LoginActivity);
		assertEquals("login", JdscActivity.tabHost.getCurrentTabTag());
		// mRadioButton is the cart button, held statically on JdscActivity.
		JdscActivity.mRadioButton.performClick();
		assertTrue(Host.tab(start, "car") instanceof CarActivity);
		// Login is set directly on UserInfo, so the same personal button now shows the personal
		// centre.
		UserInfo.getInstance().setLogin(true);
		start.findViewById(R.id.main_tab_buy).performClick();
		assertTrue(Host.tab(start, "buy") instanceof ManagerActivity);
	}

	@Test
	public void homeShowsTheServersDataAndOpensItsScreens() {
		GridView categories = home.findViewById(R.id.gridView);
		GridView newGoods = home.findViewById(R.id.product_recommend_gridview);
		TPGalleryView ads = home.findViewById(R.id.advertiseview);
		Gallery gallery = ads.getGallery();
		// The categories, ads and new goods load independently, so the wait covers all three.
		Host.waitUntil("home data", () -> rows(categories) == 3 && rows(gallery) > 0 && rows(newGoods) > 0);
		// the data has five ads, three of them with status "1"
		assertEquals(3, rows(gallery));
		// The indicator's private count field is read by reflection; it matches the three ads
		// shown.
		assertEquals(3, (int) ReflectionHelpers.getField(ads.getIndicator(), "count"));
		assertEquals(6, rows((GridView) home.findViewById(R.id.product_hot_gridview)));
		// Home saves the store settings into afinal.db; exactly one row with a non-empty name is
		// expected, and try-with-resources closes the cursor and the database.
		try (SQLiteDatabase db = home.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
				Cursor row = db.rawQuery("SELECT store_name FROM cn_beltafen_domain_StoreSetting", null)) {
			assertTrue(row.moveToFirst());
			assertTrue(row.getString(0).length() > 0);
			assertEquals(1, row.getCount());
		}
		Host.click(categories, 1);
		// The category click sets the shared PUBLIC_ID before the goods list starts, and the list
		// reads it from there.
		assertEquals("2", Common.PUBLIC_ID);
		Host.next(GoodsListActivity.class);
		Host.click(gallery, 0);
		// The first ad leads to goods "2".
		assertEquals("2", BaseActivity.application.getGoodsId());
		Host.next(GoodsDetailActivity.class);
		Host.click(newGoods, 0);
		// A goods row's view id is the goods id, the same rule the search results follow.
		assertEquals(String.valueOf(Host.row(newGoods, 0).getId()), BaseActivity.application.getGoodsId());
		Host.next(GoodsDetailActivity.class);
		home.findViewById(R.id.home_search).performClick();
		Host.next(SearchActivity.class);
	}

	@Test
	public void pushMessagesOfTheDeviceShowAsNotifications() {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MsgReceiveService.class.getName(), service.getComponent().getClassName());
		// a phone that gives its device id; the data's user logs in on it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The device id is set before the relaunch so the app can read it when it starts.
		shadowOf((TelephonyManager) home.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		start = Host.launch();
		start.findViewById(R.id.main_tab_buy).performClick();
		LoginActivity login = Host.tab(start, "login");
		((TextView) login.findViewById(R.id.user_name_view)).setText("testuser");
		((TextView) login.findViewById(R.id.user_password_view)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		Host.waitUntil("login", () -> UserInfo.getInstance().isLogin());
		// Creates the service with the recorded intent and runs its start command with flags 0 and
		// start id 1.
		Robolectric.buildService(MsgReceiveService.class, service).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notifications arrive asynchronously, and three are expected for the data's messages.
		Host.waitUntil("notifications", () -> shadowOf(notifications).size() == 3);
	}

	@Test
	public void aCrashEndsTheOpenScreens() throws Exception {
		// The exception escapes a worker thread uncaught; the test expects the app's handling of
		// it to finish both the start screen and home.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		worker.start();
		// join makes sure the thread has died, and its exception been handled, before the wait
		// starts.
		worker.join();
		Host.waitUntil("the screens to end", () -> ((Activity) start).isFinishing() && home.isFinishing());
	}
}
