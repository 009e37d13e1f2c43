/*
 * Exercises the cart tab, the quantity editor and the payment screen in Robolectric against the
 * shop's HTTP interface. launch() registers a user, adds the goods over HTTP, logs the user in and
 * launches the start screen, storing it in start. cart(n) then selects the cart tab and fills car
 * and rows, which row(), total() and tick() read, so launch must come first and cart must be
 * called again after anything that rebuilds the list. Quantity edits go through EditNumActivity
 * and confirm(), which brings the start screen back so the cart reloads.
 */
package cn.beltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import cn.beltafen.activity.CarActivity;
import cn.beltafen.activity.CategoryActivity;
import cn.beltafen.activity.EditNumActivity;
import cn.beltafen.activity.JdscActivity;
import cn.beltafen.activity.ManagerActivity;
import cn.beltafen.activity.PayMentActivity;
import cn.beltafen.host.Host;
import cn.beltafen.util.Tools;
import cn.beltafen.util.domain.UserInfo;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * The cart, editing a quantity, payment. Each test on a fresh user whose cart holds goods 1 (59.00, spec 12,
 * stock 13) twice and goods 2 (special price 49.00, spec 22) once, put there over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	/**
	 * Base of every shop request, with the action appended after act=.
	 */
	static final String SHOP = "http://shop.example/mobile/index.php?app=mobile&act=";
	private JdscActivity start;
	private CarActivity car;
	private ViewGroup rows;

	/** the start screen for a fresh logged-in user with the cart filled */
	private JdscActivity launch() {
		Host.startServer();
		// nanoTime modulo one billion keeps successive user names apart.
		String user = JSON.parseObject(Tools.commongetConnetion(SHOP + "user_register&password=123456&userName=c"
				+ System.nanoTime() % 1000000000L).getContent()).getString("user_id");
		// Adding goods 1 with spec 12 twice gives one cart row with quantity 2, next to goods 2
		// with quantity 1.
		for (String goods : new String[] { "1&spec_id=12", "1&spec_id=12", "2&spec_id=22" }) {
			Tools.commongetConnetion(SHOP + "cart_add&user_id=" + user + "&goods_id=" + goods);
		}
		UserInfo.getInstance().setLogin(true);
		UserInfo.getInstance().setUserId(user);
		return start = Host.launch();
	}

	/** the cart tab, once it shows the given number of goods */
	private void cart(int goods) {
		car = Host.tab(start, "car");
		rows = car.findViewById(R.id.store_goods_layout);
		// Each goods takes two children of the layout, so n goods means 2n children; the hidden
		// progress bar marks the load as finished.
		Host.waitUntil("the cart", () -> rows.getChildCount() == goods * 2
				&& car.findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	private View row(int i) {
		// The goods row is the first child of its pair.
		return rows.getChildAt(i * 2);
	}

	private static CheckBox tick(View view) {
		// Depth-first search for the first CheckBox in the row; returns null if the row holds
		// none.
		if (view instanceof CheckBox) {
			return (CheckBox) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			CheckBox box = tick(((ViewGroup) view).getChildAt(i));
			if (box != null) {
				return box;
			}
		}
		return null;
	}

	private String total() {
		return Host.text(car.findViewById(R.id.textView2));
	}

	private EditNumActivity editQuantity(int i) {
		row(i).findViewById(R.id.goods_num).performClick();
		return Host.next(EditNumActivity.class);
	}

	/** confirms, waits for the answer, and comes back to the start screen as the system would */
	private String confirm(EditNumActivity edit) {
		edit.findViewById(R.id.confirm_btn).performClick();
		// The editor finishes once the server has answered.
		Host.waitUntil("the quantity answer", edit::isFinishing);
		// The start screen is paused and resumed by hand, as the system would when the editor
		// closes, so the cart reloads.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(start);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(start);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void cartFromPersonalCentre() {
		launch();
		((RadioButton) start.findViewById(R.id.main_tab_buy)).performClick();
		ManagerActivity manager = Host.tab(start, "buy");
		manager.findViewById(R.id.shop_cart_view).performClick();
		// The personal centre's cart entry switches the tab host to the car tab rather than
		// starting a new screen.
		assertEquals("car", JdscActivity.tabHost.getCurrentTabTag());
		cart(2);
		assertEquals("纯棉圆领T恤 颜色:白色 尺码:L ￥59.0 数量  2", Host.text(row(0)));
		assertEquals("印花短袖T恤 颜色:白色 尺码:L ￥49.0 数量  1", Host.text(row(1)));
		assertTrue(tick(row(0)).isChecked() && tick(row(1)).isChecked());
		// All goods start ticked: 2 × 59.0 + 49.0 = 167.0.
		assertEquals("￥167.0", total());
		// The tab label counts items, 2 + 1 = 3, not rows.
		assertEquals("购物车 3", Host.text(start.findViewById(R.id.main_tab_car)));
	}

	@Test
	public void totalAfterUnticking() {
		launch().findViewById(R.id.main_tab_car).performClick();
		cart(2);
		// Clicking a row toggles its tick; without goods 2 the total is 2 × 59.0 = 118.0.
		row(1).performClick();
		assertEquals("￥118.0", total());
		row(0).performClick();
		assertEquals("￥0.0", total());
		// With nothing ticked the payment bar is hidden.
		assertEquals(View.GONE, car.findViewById(R.id.paylayout).getVisibility());
		row(1).performClick();
		assertEquals("￥49.0", total());
		assertEquals(View.VISIBLE, car.findViewById(R.id.right_btn).getVisibility());
	}

	@Test
	public void deleteTickedThenGoAround() {
		launch().findViewById(R.id.main_tab_car).performClick();
		cart(2);
		// Unticks goods 1, so the delete button removes only goods 2.
		row(0).performClick();
		car.findViewById(R.id.right_btn).performClick();
		cart(1);
		assertEquals("删除数据成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.text(row(0)).startsWith("纯棉圆领T恤"));
		// After the reload the remaining goods is ticked again, giving 118.0.
		assertEquals("￥118.0", total());
		car.findViewById(R.id.right_btn).performClick();
		Host.waitUntil("an empty cart", () -> car.findViewById(R.id.no_cart_item).getVisibility() == View.VISIBLE);
		assertEquals(0, rows.getChildCount());
		assertEquals("the badge goes with the last goods", View.GONE, JdscActivity.mRadioButton.findViewById(R.id.productnum).getVisibility());
		car.findViewById(R.id.go_around).performClick();
		assertEquals("catagory", JdscActivity.tabHost.getCurrentTabTag());
		// The go-around button switches to the category tab, whose current activity is
		// CategoryActivity.
		assertTrue(((TabActivity) start).getLocalActivityManager().getCurrentActivity() instanceof CategoryActivity);
	}

	@Test
	public void aDeleteThatFailsEndsTheWaitAndSaysSo() {
		launch().findViewById(R.id.main_tab_car).performClick();
		cart(2);
		String port = System.getProperty("http.proxyPort");
		// Requests through port 1 find nothing listening, so the delete fails; the old port is put
		// back in finally for later tests.
		System.setProperty("http.proxyPort", "1"); // the network fails: nothing answers there
		try {
			car.findViewById(R.id.right_btn).performClick();
			Host.waitUntil("the failure", () -> "删除数据失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The progress dialog is closed after the failure, and the rows stay at 4 children, two
		// goods.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4, rows.getChildCount());
	}

	@Test
	public void quantitySavedAndRefused() {
		launch().findViewById(R.id.main_tab_car).performClick();
		cart(2);
		EditNumActivity edit = editQuantity(0);
		// The editor's total for goods 1 at quantity 2 is 118.0; plus makes it 3 × 59.0 = 177.0.
		assertEquals("￥118.0", Host.text(edit.findViewById(R.id.topay)));
		edit.findViewById(R.id.plus_btn).performClick();
		assertEquals("3 ￥177.0", Host.text(edit.findViewById(R.id.edit_goods_num)) + " " + Host.text(edit.findViewById(R.id.topay)));
		assertEquals("修改数据成功", confirm(edit));
		// the cart comes back a second time and shows the saved quantity
		Host.waitUntil("the saved quantity", () -> Host.text(row(0)).endsWith("数量  3"));
		assertFalse(car.isFinishing());
		// 177.0 + 49.0 = 226.0.
		assertEquals("￥226.0", total());
		// down past zero stays at zero, which the shop refuses; the cart keeps its quantity
		edit = editQuantity(0);
		// Four presses from 3 go 2, 1, 0, 0.
		for (int i = 0; i < 4; i++) {
			edit.findViewById(R.id.textView2).performClick();
		}
		assertEquals("0", Host.text(edit.findViewById(R.id.edit_goods_num)));
		assertEquals("修改数据失败", confirm(edit));
		// The cart is reloaded after the refusal and still shows quantity 3.
		cart(2);
		assertTrue(Host.text(row(0)).endsWith("数量  3"));
	}

	@Test
	public void payShowsAmountAndUnpaid() {
		launch().findViewById(R.id.main_tab_car).performClick();
		cart(2);
		row(1).performClick();
		car.findViewById(R.id.buyButton).performClick();
		PayMentActivity pay = Host.next(PayMentActivity.class);
		// Only goods 1 is ticked, so payment shows 2 × 59.0 = 118.0.
		assertEquals("￥118.0", Host.text(pay.findViewById(R.id.total_money)));
		pay.findViewById(R.id.pay).performClick();
		assertEquals("支付未完成", Host.text(pay.findViewById(R.id.status)));
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// An unfinished payment leaves the pay button usable for another try.
		assertTrue(pay.findViewById(R.id.pay).isEnabled());
	}
}
