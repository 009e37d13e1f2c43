/*
 * Drives the goods detail screen under Robolectric, reaching it by clicking a named item in one of
 * the home screen's goods grids, and checks prices, per-spec stock, the description page, the
 * image pager's pinch zoom, and the comments list with its paging. comments builds on detail: it
 * opens the detail first, then clicks the comment count. Every detail call starts over with
 * Host.launch. chip finds the option to click in a view tree. pinch builds a two-finger gesture
 * out of events from fingers, and scale reads the zoom back from the image matrix. Loads that
 * finish asynchronously are awaited with Host.waitUntil, never assumed done.
 */
package cn.beltafen;

import static cn.beltafen.CatalogTest.names;
import static cn.beltafen.CatalogTest.resume;
import static cn.beltafen.CatalogTest.toBottom;
import static cn.beltafen.host.Host.row;
import static cn.beltafen.host.Host.rows;
import static cn.beltafen.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.beltafen.activity.GoodsCommentsActivity;
import cn.beltafen.activity.GoodsDescriptionActivity;
import cn.beltafen.activity.GoodsDetailActivity;
import cn.beltafen.activity.GoodsImageActivity;
import cn.beltafen.activity.HomeFragment;
import cn.beltafen.host.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods detail, comments and big images, from the home screen's goods. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

	@Test
	public void detailShowsPricesAndTheStockOfTheChosenSpec() {
		GoodsDetailActivity detail = detail(R.id.product_hot_gridview, "纯棉圆领T恤");
		TextView stock = detail.findViewById(R.id.product_stock);
		assertEquals("现价:￥59.00", text(detail.findViewById(R.id.product_jdPrice)));
		assertEquals("市场价:￥99.00", text(detail.findViewById(R.id.product_marketPrice)));
		assertEquals(View.GONE, detail.findViewById(R.id.product_specialPrice).getVisibility());
		assertEquals("13", text(stock)); // the default spec 白色 L
		View colours = detail.findViewById(R.id.product_options_color);
		View sizes = detail.findViewById(R.id.product_options_size);
		assertEquals("颜色： 白色 黑色 灰色", text(colours));
		assertEquals("尺寸： M L XL", text(sizes)); // the default spec is not the first one
		// Each chip click changes one dimension of the spec and keeps the other, so the clicks
		// walk 黑色 L, 黑色 XL and then 灰色 XL; the stock changes asynchronously, hence the waits.
		chip(colours, "黑色").performClick();
		Host.waitUntil("the stock of 黑色 L", () -> text(stock).equals("2"));
		chip(sizes, "XL").performClick();
		Host.waitUntil("the stock of 黑色 XL", () -> text(stock).equals("5"));
		chip(colours, "灰色").performClick();
		// A spec with nothing left still shows "0" rather than hiding the field.
		Host.waitUntil("the stock of 灰色 XL (none left)", () -> text(stock).equals("0"));

		detail.findViewById(R.id.product_image_detail).performClick();
		// Host.next fails unless the last started activity is the description screen, so the
		// image-detail click must be what launched it.
		WebView description = Host.next(GoodsDescriptionActivity.class).findViewById(R.id.webview);
		// The description reaches the WebView as HTML data loaded with a base URL, read back here
		// from the WebView's shadow.
		assertEquals("<h3>纯棉圆领T恤</h3><p>精选棉质面料，柔软透气，日常百搭。</p>",
				shadowOf(description).getLastLoadDataWithBaseURL().data);

		// The recommend grid holds an offer item, so the special-price branch of the same screen
		// is checked.
		GoodsDetailActivity offer = detail(R.id.product_recommend_gridview, "印花短袖T恤");
		assertEquals("促销:￥49.00", text(offer.findViewById(R.id.product_specialPrice)));
		assertEquals(View.GONE, offer.findViewById(R.id.product_jdPrice).getVisibility());
		assertEquals("5", text(offer.findViewById(R.id.product_stock)));
	}

	@Test
	public void imagesOpenInAPagerThatZoomsUpToTheScreensMaximum() {
		GoodsDetailActivity detail = detail(R.id.product_hot_gridview, "纯棉圆领T恤");
		Gallery gallery = detail.findViewById(R.id.product_gallery);
		Host.waitUntil("the detail's images", () -> rows(gallery) == 3);
		Host.click(gallery, 0);
		GoodsImageActivity images = Host.next(GoodsImageActivity.class);
		ViewPager pager = images.findViewById(R.id.myviewpager);
		assertEquals("1", text(images.findViewById(R.id.pageText)));
		assertEquals("3", text(images.findViewById(R.id.totalPageText)));
		Host.waitUntil("the first page", () -> pager.getChildCount() > 0);
		ImageView image = pager.getChildAt(0).findViewById(R.id.imgview);
		// The fitted scale depends on both the drawable and the laid-out width, so it is read only
		// once both exist.
		Host.waitUntil("the big image", () -> image.getDrawable() != null && image.getWidth() > 0);
		// fitted is the starting horizontal scale; zoom is then checked as a multiple of it.
		float fitted = scale(image);
		pinch(pager, 100, 1000); // ten times wider apart: held at the screen's maximum, 4
		assertEquals(4 * fitted, scale(image), 0.001);
		// A second pinch of 200 to 300 (1.5 times) while already at the maximum leaves the scale
		// at 4 times fitted, so the cap holds across gestures.
		pinch(pager, 200, 300);
		assertEquals(4 * fitted, scale(image), 0.001);

		pager.setCurrentItem(2, false);
		assertEquals("3", text(images.findViewById(R.id.pageText)));
	}

	@Test
	public void commentsListAndACommentOpensInADialog() {
		ListView list = comments(R.id.product_hot_gridview, "纯棉圆领T恤");
		// The first page holds ten comments; further pages arrive on scrolling, as the next test
		// shows.
		assertEquals(10, rows(list));
		// Host.text joins the commenter's name and the comment text with a space.
		assertEquals("李四 尺码标准，穿着舒服。", text(row(list, 0)));
		// The dialog holding the second comment is found as the latest dialog Robolectric
		// recorded.
		Host.click(list, 1);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("面料柔软，洗了不变形。", text(dialog.findViewById(R.id.dialog_message)));
	}

	@Test
	public void commentsNextPageThenTheEndAndGoodsWithoutComments() {
		ListView list = comments(R.id.product_hot_gridview, "纯棉圆领T恤");
		// shown a second time (back from another screen), it starts over at the first page
		resume((Activity) list.getContext());
		// After the resume the list is back at the ten rows of the first page.
		assertEquals(10, rows(list));
		toBottom(list);
		// The second page adds only three rows, 10 to 13, which marks it as the last.
		Host.waitUntil("the second page of comments", () -> rows(list) == 13);
		assertEquals(Arrays.asList("思思", "婷婷", "张三"), names(list).subList(10, 13));
		toBottom(list);
		// Scrolling past the last page loads nothing more and only shows the toast, so the count
		// stays 13.
		Host.waitUntil("the end of the comments", () -> "已全部加载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, rows(list));

		// The earlier toast already satisfies the wait inside comments, so the specific
		// no-comments toast is awaited separately here.
		comments(R.id.product_recommend_gridview, "亨利领T恤");
		Host.waitUntil("no comments", () -> "该商品暂无评论".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** opens the goods named from a goods grid of the home screen and waits for its detail */
	private static GoodsDetailActivity detail(int grid, String name) {
		HomeFragment home = Host.tab(Host.launch(), "home");
		GridView goods = home.findViewById(grid);
		Host.waitUntil("the home goods", () -> rows(goods) > 0);
		// The name must be in the grid, because the scan stops only on a row whose text starts
		// with it; prefix matching is used because a row's text may hold more than the name.
		int i = 0;
		while (!text(row(goods, i)).startsWith(name)) {
			i++;
		}
		Host.click(goods, i);
		GoodsDetailActivity detail = Host.next(GoodsDetailActivity.class);
		View title = detail.findViewById(R.id.product_name_adWord);
		// The title fills asynchronously; waiting for it to equal the name confirms that this
		// goods' detail loaded.
		Host.waitUntil("the detail of " + name, () -> text(title).equals(name));
		return detail;
	}

	/** the comments screen of the goods named, opened from its detail's comment count */
	private static ListView comments(int grid, String name) {
		detail(grid, name).findViewById(R.id.product_comment_count).performClick();
		ListView list = Host.next(GoodsCommentsActivity.class).findViewById(R.id.listView);
		// Goods without comments show a toast instead of rows, so the wait ends in either case.
		Host.waitUntil("the comments", () -> rows(list) > 0 || ShadowToast.getTextOfLatestToast() != null);
		return list;
	}

	/**
	 * Depth-first search that checks the view itself before its children in order; it returns the
	 * first TextView whose whole text equals the label, or null.
	 */
	private static View chip(View group, String label) {
		if (group instanceof TextView && label.equals(text(group))) {
			return group;
		}
		// The instanceof test in the loop condition makes a leaf view skip the loop and fall
		// through to null.
		for (int i = 0; group instanceof ViewGroup && i < ((ViewGroup) group).getChildCount(); i++) {
			View found = chip(((ViewGroup) group).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// getValues fills the 3x3 matrix row by row, so index 0 is the x scale, which equals the
		// zoom factor while the matrix has no rotation.
		return values[0];
	}

	/** two fingers on the view's centre, moved apart vertically from one distance to another */
	private static void pinch(View view, float from, float to) {
		// All events share down time t; the ten moves are 20 ms apart, ending at t+200, and both
		// lifts come at t+220.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, view, from, 1));
		// The action carries pointer index 1, so it is the second finger going down while the
		// first stays.
		view.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), view, from, 2));
		for (int i = 1; i <= 10; i++) {
			// The distance grows linearly. For 100 to 1000, step i gives 100 + 900*i/10, so step 5
			// gives 550.
			view.dispatchTouchEvent(fingers(t, t + i * 20, MotionEvent.ACTION_MOVE, view, from + (to - from) * i / 10, 2));
		}
		view.dispatchTouchEvent(fingers(t, t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), view, to, 2));
		view.dispatchTouchEvent(fingers(t, t + 220, MotionEvent.ACTION_UP, view, to, 1));
	}

	/**
	 * Every finger sits at the horizontal centre. Pointer 0 is apart/2 above the vertical centre
	 * and pointer 1 apart/2 below it, so they are exactly apart pixels from each other; with a
	 * height of 800 and apart of 100 they sit at y 350 and 450.
	 */
	private static MotionEvent fingers(long down, long t, int action, View view, float apart, int count) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = view.getWidth() / 2f;
			at[i].y = view.getHeight() / 2f + (i == 0 ? -apart : apart) / 2;
			at[i].pressure = 1;
			at[i].size = 1;
		}
		// The trailing arguments are meta state 0, button state 0, x and y precision 1, device id
		// 0, edge flags 0, a touchscreen source and flags 0.
		return MotionEvent.obtain(down, t, action, count, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}
