/*
 * Robolectric tests that drive the real screens through the login, register, goods detail and cart
 * flows against a shop server, checking toasts, dialog messages, tab tags and the shared UserInfo.
 * Setup that is not under test, such as creating users or filling a cart, goes straight to the
 * server over HTTP through shop. Each test starts logged out, and user names are generated per run
 * so that registrations do not reuse earlier names.
 */
package cn.beltafen;

import static cn.beltafen.host.Host.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.beltafen.activity.GoodsDetailActivity;
import cn.beltafen.activity.HomeFragment;
import cn.beltafen.activity.JdscActivity;
import cn.beltafen.activity.LoginActivity;
import cn.beltafen.activity.RegisterActivity;
import cn.beltafen.host.Host;
import cn.beltafen.util.Tools;
import cn.beltafen.util.domain.UserInfo;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cart and favourites from the detail, login and register. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The password for every registered user; at eight characters it lies inside the 6 to 16 range
	 * the login screen checks.
	 */
	static final String PASSWORD = "pass1234";

	/**
	 * UserInfo is a process-wide singleton, so without this reset a login from one test would
	 * carry over into the next.
	 */
	@Before
	public void loggedOut() {
		UserInfo.getInstance().setLogin(false);
		UserInfo.getInstance().setUserId(null);
	}

	@Test
	public void loginRemembersTheUserAndShowsTheCartCount() {
		String name = uniqueName();
		String id = newUser(name);
		// Goods 1 is added twice and goods 2 once, so the expected badge of 3 counts quantities
		// rather than the two distinct goods.
		shop("app=mobile&act=cart_add&goods_id=1&spec_id=12&user_id=" + id);
		shop("app=mobile&act=cart_add&goods_id=1&spec_id=12&user_id=" + id);
		shop("app=mobile&act=cart_add&goods_id=2&spec_id=22&user_id=" + id);
		JdscActivity start = Host.launch();
		LoginActivity login = loginTab(start);
		// Ticking remember before logging in is what lets the login tab refill the name and
		// password after logout.
		login.findViewById(R.id.remember_box).performClick();
		assertEquals("登录成功", toastAfter(() -> login(login, name, PASSWORD)));
		TextView badge = start.findViewById(R.id.productnum);
		// The badge updates only after the login completes, so it is polled through waitUntil
		// instead of being read at once.
		Host.waitUntil("the cart count", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("3", badge.getText().toString());
		assertEquals(id, UserInfo.getInstance().getUserId());
		assertEquals("buy", JdscActivity.tabHost.getCurrentTabTag());
		// logging out goes back to the login tab, which fills in the remembered name and password
		Host.tab(start, "buy").findViewById(R.id.loginout_btn).performClick();
		assertEquals("login", JdscActivity.tabHost.getCurrentTabTag());
		assertFalse(UserInfo.getInstance().isLogin());
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(name, Host.text(login.findViewById(R.id.user_name_view)));
		assertEquals(PASSWORD, Host.text(login.findViewById(R.id.user_password_view)));
	}

	@Test
	public void loginRefusesShortNamesShortPasswordsAndWrongPasswords() {
		LoginActivity login = loginTab(Host.launch());
		// "ab" is two characters, one under the name minimum of 3, and "12345" is five, one under
		// the password minimum of 6; each is refused with a dialog.
		login(login, "ab", "123456");
		assertEquals("用户名长度应为3到16个字符", dialogMessage());
		login(login, "testuser", "12345");
		assertEquals("密码长度应为6到16个字符", dialogMessage());
		// A valid-length but wrong password gets a toast rather than a dialog.
		assertEquals("登录失败", toastAfter(() -> login(login, "testuser", "654321")));
		assertFalse(UserInfo.getInstance().isLogin());
	}

	@Test
	public void registerReturnsToTheLoginTabToLogIn() {
		JdscActivity start = Host.launch();
		LoginActivity login = loginTab(start);
		login.findViewById(R.id.register_btn).performClick();
		// a tab's own finish() would finish the whole start screen on a device (finishFromChild)
		assertFalse(login.isFinishing());
		RegisterActivity register = Host.next(RegisterActivity.class);
		String name = uniqueName();
		assertEquals("注册成功，请登录", toastAfter(() -> register(register, name, PASSWORD, PASSWORD)));
		assertTrue(register.isFinishing());
		// getNextStartedActivity returns null when no further activity was started, which shows
		// that registration only finished itself.
		assertNull("back on the login tab, no second login screen",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("登录成功", toastAfter(() -> login(login, name, PASSWORD)));
		assertEquals(name, UserInfo.getInstance().getUserName());
		assertEquals("buy", JdscActivity.tabHost.getCurrentTabTag());
	}

	@Test
	public void registerRefusesShortNamesMismatchedRepeatsAndTakenNames() {
		JdscActivity start = Host.launch();
		loginTab(start).findViewById(R.id.register_btn).performClick();
		RegisterActivity register = Host.next(RegisterActivity.class);
		register(register, "ab", PASSWORD, PASSWORD);
		assertEquals("用户名长度应为3到16个字符", dialogMessage());
		// Appending x makes the repeat differ from the password by one character.
		register(register, uniqueName(), PASSWORD, PASSWORD + "x");
		assertEquals("两次输入的密码不一致", dialogMessage());
		// testuser is expected to exist already on the server, so registering it again is refused.
		assertEquals("用户名已存在", toastAfter(() -> register(register, "testuser", PASSWORD, PASSWORD)));
		assertFalse(register.isFinishing());
	}

	@Test
	public void detailSendsToLoginFirstThenAddsToCartAndFavourites() {
		String name = uniqueName();
		String id = newUser(name);
		JdscActivity start = Host.launch();
		GridView hot = ((HomeFragment) Host.tab(start, "home")).findViewById(R.id.product_hot_gridview);
		// Clicking position 2 needs at least three rows loaded.
		Host.waitUntil("the hot goods", () -> rows(hot) > 2);
		Host.click(hot, 2);
		GoodsDetailActivity detail = detail("纯棉圆领T恤");
		detail.findViewById(R.id.product_collect_button).performClick();
		// Clicking collect while logged out shows a toast and finishes the detail, leading to a
		// login screen.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		// the login's back button returns to the detail, whose cart button also asks for a login
		Host.next(LoginActivity.class).findViewById(R.id.left_btn).performClick();
		detail("纯棉圆领T恤").findViewById(R.id.product_cart_button).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		LoginActivity login = Host.next(LoginActivity.class);
		assertEquals("登录成功", toastAfter(() -> login(login, name, PASSWORD)));
		// After the login, a fresh detail for the same goods is expected, found through Host.next.
		GoodsDetailActivity again = detail("纯棉圆领T恤");
		View collect = again.findViewById(R.id.product_collect_button);
		assertEquals("已加入收藏夹", toastAfter(collect::performClick));
		// A second collect on the same goods has to be refused as a duplicate.
		assertEquals("该商品已在收藏夹中", toastAfter(collect::performClick));
		View cart = again.findViewById(R.id.product_cart_button);
		assertEquals("已加入购物车", toastAfter(cart::performClick));
		// The add-to-cart confirmation is an AlertDialog; its message is read through the android
		// message view, and it is kept so its negative button can be pressed later.
		AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Host.text(added.findViewById(android.R.id.message)).contains("商品已成功加入购物车"));
		// a sold-out spec (灰色 XL, stock 0) is refused
		chip(again, R.id.product_options_color, "灰色").performClick();
		chip(again, R.id.product_options_size, "XL").performClick();
		// The stock text is polled until it reads 0, so the cart click is sure to hit the sold-out
		// spec.
		Host.waitUntil("the sold-out stock", () -> "0".equals(Host.text(again.findViewById(R.id.product_stock))));
		assertEquals("加入购物车失败", toastAfter(cart::performClick));
		// 再逛逛 goes home; a second goods joins the cart and the favourites
		added.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("home", JdscActivity.tabHost.getCurrentTabTag());
		Host.click(hot, 0);
		GoodsDetailActivity second = detail("10000毫安充电宝");
		assertEquals("已加入购物车", toastAfter(second.findViewById(R.id.product_cart_button)::performClick));
		assertEquals("已加入收藏夹", toastAfter(second.findViewById(R.id.product_collect_button)::performClick));
		// After both adds, the first store group holds two entries and the favourites list holds
		// two goods.
		assertEquals(2, JSON.parseObject(shop("app=mobile&act=shopcar_display&user_id=" + id))
				.getJSONArray("list").getJSONArray(0).size());
		assertEquals(2, JSON.parseArray(shop("app=mobile&act=collection_list&user_id=" + id)).size());
	}

	// ---- helpers ----

	/** a request to the shop server, as setup (not the screen under test) */
	static String shop(String query) {
		// startServer is called on every request, so setup can run before any screen is launched.
		Host.startServer();
		return Tools.commongetConnetion(Tools.SHOP_URL + query).getContent();
	}

	static String uniqueName() {
		// Base-36 nanoTime: 36 ns gives "u10". A long needs at most 13 digits plus a sign, so the
		// name has at most 15 characters, within the 16 the register screen allows.
		return "u" + Long.toString(System.nanoTime(), 36);
	}

	/** registers a fresh user over HTTP and returns its user_id */
	static String newUser(String name) {
		return JSON.parseObject(shop("app=mobile&act=user_register&userName=" + name + "&password=" + PASSWORD))
				.getString("user_id");
	}

	/** the login tab, opened from the bottom bar while logged out */
	static LoginActivity loginTab(JdscActivity start) {
		// Host.tab looks up the tab by its tag, so the click has to switch to the login tab first.
		start.findViewById(R.id.main_tab_buy).performClick();
		return Host.tab(start, "login");
	}

	static void login(Activity login, String name, String password) {
		((TextView) login.findViewById(R.id.user_name_view)).setText(name);
		((TextView) login.findViewById(R.id.user_password_view)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	private static void register(Activity register, String name, String password, String repeat) {
		((TextView) register.findViewById(R.id.user_name_view)).setText(name);
		((TextView) register.findViewById(R.id.user_password_view)).setText(password);
		((TextView) register.findViewById(R.id.repeat_user_password_view)).setText(repeat);
		register.findViewById(R.id.register_btn).performClick();
	}

	/** the text of the toast the action leads to */
	static String toastAfter(Runnable action) {
		// Resetting first makes sure the toast found is the one this action caused, not one left
		// over from before.
		ShadowToast.reset();
		action.run();
		// The toast can appear only after the action's work completes, so it is polled rather than
		// read at once.
		Host.waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String dialogMessage() {
		// Reads the message view of the latest dialog, so it only works for dialogs whose layout
		// contains dialog_message.
		return Host.text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message));
	}

	/** the goods detail the app asked for, once it shows the goods */
	private static GoodsDetailActivity detail(String goodsName) {
		GoodsDetailActivity detail = Host.next(GoodsDetailActivity.class);
		TextView name = detail.findViewById(R.id.product_name_adWord);
		// Waits for the goods name, since the detail fills in after loading; the name also
		// confirms that the right goods opened.
		Host.waitUntil("the detail", () -> goodsName.equals(Host.text(name)));
		return detail;
	}

	private static View chip(Activity detail, int options, String text) {
		// Finds the option chip by its label inside the given options container.
		return find(detail.findViewById(options), text);
	}

	/**
	 * Depth-first search that returns the first TextView, in child order, whose text equals the
	 * label, or null when none does.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(Host.text(view))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
