/*
 * Walks the category tree and goods lists from the start screen in Robolectric. Categories are
 * shown in the first child list of a ScrollLayout, which is refilled in place as a row is opened
 * or the back button pressed; a leaf starts GoodsListActivity. Goods lists load ten rows a page
 * and fetch the next page when toBottom drags the list to its last row. names() and the price
 * parsing read the rows' text, and resume() replays a pause and resume to check that the list
 * starts over.
 */
package cn.beltafen;

import static cn.beltafen.host.Host.row;
import static cn.beltafen.host.Host.rows;
import static cn.beltafen.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.beltafen.activity.CategoryActivity;
import cn.beltafen.activity.GoodsDetailActivity;
import cn.beltafen.activity.GoodsListActivity;
import cn.beltafen.activity.HomeFragment;
import cn.beltafen.activity.JdscActivity;
import cn.beltafen.host.Host;
import cn.beltafen.view.ScrollLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Categories and the goods list, from the start screen against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	@Test
	public void categoriesDrillDownBackUpAndLeafOpensGoodsList() {
		JdscActivity start = Host.launch();
		start.findViewById(R.id.main_tab_catagory).performClick();
		CategoryActivity categories = Host.tab(start, "catagory");
		ScrollLayout holder = categories.findViewById(R.id.scrollLayout);
		View back = categories.findViewById(R.id.left_btn);
		// The list is created by the first load, so its presence is awaited before it is read.
		Host.waitUntil("top categories", () -> holder.getChildCount() > 0 && rows((ListView) holder.getChildAt(0)) > 0);
		ListView list = (ListView) holder.getChildAt(0);
		assertEquals(Arrays.asList("服装", "鞋包", "数码"), names(list));
		// At the top level the back button is hidden.
		assertEquals(View.GONE, back.getVisibility());

		open(list, "服装", "男装", "女装");
		assertEquals(View.VISIBLE, back.getVisibility());
		open(list, "男装", "T恤", "衬衫");
		// Back goes up one level at a time: from T恤/衬衫 to 服装's children, then to the top.
		back.performClick();
		assertEquals(Arrays.asList("男装", "女装"), names(list));
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals(Arrays.asList("服装", "鞋包", "数码"), names(list));
		assertEquals(View.GONE, back.getVisibility());

		open(list, "鞋包", "运动鞋", "背包");
		// Row 1 of 鞋包's children is 背包, a leaf.
		Host.click(list, 1);
		// The goods list starts only after the click is handled, so the test waits for the start
		// request before taking the activity.
		Host.waitUntil("the goods list to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ListView goods = Host.next(GoodsListActivity.class).findViewById(R.id.listView);
		Host.waitUntil("the goods of 背包", () -> rows(goods) > 0);
		assertEquals(Arrays.asList("双肩电脑包", "帆布斜挎包"), names(goods));
	}

	@Test
	public void goodsListPagesAtTheBottomAndARowOpensTheDetail() {
		ListView list = goodsListOfFirstHomeCategory();
		// The first page holds 10 of the category's 18 goods.
		assertEquals(10, rows(list));
		assertEquals("纯棉圆领T恤", names(list).get(0));
		// the screen goes off and on: it starts over at the first page
		resume((Activity) list.getContext());
		assertEquals(10, rows(list));
		toBottom(list);
		// The second page adds the remaining 8, giving 18.
		Host.waitUntil("the second page", () -> rows(list) == 18);
		assertEquals("羊毛呢大衣", names(list).get(17));
		toBottom(list);
		// A drag at the end brings no more rows and shows the end toast.
		Host.waitUntil("the end of the list", () -> "已全部加载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(18, rows(list));

		// Row 14 lies on the second page.
		Host.click(list, 14);
		GoodsDetailActivity detail = Host.next(GoodsDetailActivity.class);
		View name = detail.findViewById(R.id.product_name_adWord);
		Host.waitUntil("the detail", () -> !text(name).isEmpty());
		assertEquals("碎花连衣裙", text(name));
	}

	@Test
	public void salesAndPriceOrdersAreOrderedAndPageAfterTheDefaultOrderHasPaged() {
		ListView list = goodsListOfFirstHomeCategory();
		Activity screen = (Activity) list.getContext();
		toBottom(list);
		Host.waitUntil("the default order's second page", () -> rows(list) == 18);

		screen.findViewById(R.id.salesBtn).performClick();
		// Switching order drops back to a first page of 10 rows.
		Host.waitUntil("the sales order", () -> rows(list) == 10);
		assertEquals(Arrays.asList("纯棉圆领T恤", "宽松落肩T恤", "碎花连衣裙"), names(list).subList(0, 3));
		toBottom(list);
		Host.waitUntil("the sales order's second page", () -> rows(list) == 18);
		assertEquals(Arrays.asList("亨利领T恤", "莫代尔T恤"), names(list).subList(16, 18));

		screen.findViewById(R.id.priceBtn).performClick();
		Host.waitUntil("the price order", () -> rows(list) == 10);
		toBottom(list);
		Host.waitUntil("the price order's second page", () -> rows(list) == 18);
		double last = 0;
		for (int i = 0; i < rows(list); i++) {
			// The greedy pattern removes everything up to the last "￥ ", leaving the price at the
			// row's end.
			double price = Double.parseDouble(text(row(list, i)).replaceAll(".*￥ ", ""));
			// Prices must not fall from one row to the next across both pages.
			assertTrue("price order at row " + i, price >= last);
			last = price;
		}
		assertEquals(55.0, Double.parseDouble(text(row(list, 0)).replaceAll(".*￥ ", "")), 0);

		// orders already loaded come back whole, without a new request
		screen.findViewById(R.id.defaultBtn).performClick();
		// Read right after the click with no wait: the default order's 18 rows are shown again at
		// once.
		assertEquals(18, rows(list));
		assertEquals("纯棉圆领T恤", names(list).get(0));
	}

	/** the home screen's first category (服装, 18 goods) opened from its grid */
	private static ListView goodsListOfFirstHomeCategory() {
		HomeFragment home = Host.tab(Host.launch(), "home");
		GridView grid = home.findViewById(R.id.gridView);
		Host.waitUntil("the home categories", () -> rows(grid) > 0);
		Host.click(grid, 0);
		ListView list = Host.next(GoodsListActivity.class).findViewById(R.id.listView);
		Host.waitUntil("the first page", () -> rows(list) > 0);
		return list;
	}

	/** pauses and resumes the screen as the system would, and waits for its first page */
	static void resume(Activity screen) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
		// The hidden progress bar signals that the first page has loaded again.
		Host.waitUntil("the first page again", () -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	/** clicks the row named parent and waits for its children */
	private static void open(ListView list, String parent, String... children) {
		// The row is found by its name, so callers pass names rather than positions.
		Host.click(list, names(list).indexOf(parent));
		// Waits for exactly these children, in this order.
		Host.waitUntil("children of " + parent, () -> names(list).equals(Arrays.asList(children)));
	}

	/** the first word of each row (name without price or arrow) */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			// Rows are split on spaces and only the first word is kept, so a name containing a
			// space would be cut short.
			names.add(text(row(list, i)).split(" ")[0]);
		}
		return names;
	}

	/** drags the list up with a finger until its last row shows, as a user scrolls to the bottom */
	static void toBottom(ListView list) {
		// At most ten drags, each covering about one list height.
		for (int n = 0; n < 10; n++) {
			long t = SystemClock.uptimeMillis();
			// The finger starts 10 px above the bottom edge; e.g. a height of 800 puts y at 790.
			float x = list.getWidth() / 2f, y = list.getHeight() - 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				// Ten moves 100 ms apart carry the finger up to y = 10; with y at 790 each step is
				// 78 px.
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * (y - 10) / 10, 0));
			}
			// lifted after a rest: no fling, the list stops (idle) at once
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, 10, 0));
			// The condition is already true, so this returns after a single turn of
			// Host.waitUntil.
			Host.waitUntil("the drag", () -> true);
			if (list.getLastVisiblePosition() == rows(list) - 1) {
				return;
			}
		}
		// Ten drags without reaching the last row fail the test.
		throw new AssertionError("the list never showed its last row");
	}
}
