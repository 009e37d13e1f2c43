/*
 * Tests the personal centre that appears after logging in: its links to orders, favourites,
 * addresses and the cart; the avatar change by camera or gallery followed by a crop; the orders
 * list; and the favourites list with its long-press menu. Most tests create a fresh user through
 * AccountTest's newUser and uniqueName, while the orders test logs in as testuser, whose orders
 * are fixed. AccountTest.shop sends requests to the server directly, to seed favourites and to
 * check what the server holds. MediaScan answers the media provider call that the camera request
 * makes, and records the path it was given so the test can write the camera's picture there.
 */
package cn.beltafen;

import static cn.beltafen.AccountTest.PASSWORD;
import static cn.beltafen.AccountTest.newUser;
import static cn.beltafen.AccountTest.shop;
import static cn.beltafen.AccountTest.toastAfter;
import static cn.beltafen.AccountTest.uniqueName;
import static cn.beltafen.host.Host.row;
import static cn.beltafen.host.Host.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.beltafen.activity.AddressManagerActivity;
import cn.beltafen.activity.FavoriteActivity;
import cn.beltafen.activity.GoodsDetailActivity;
import cn.beltafen.activity.JdscActivity;
import cn.beltafen.activity.ManagerActivity;
import cn.beltafen.activity.OrderActivity;
import cn.beltafen.host.Host;
import cn.beltafen.util.domain.UserInfo;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The personal centre, orders and favourites. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

	@Before
	public void loggedOut() {
		// UserInfo is reached through getInstance, so its state outlives one test; clearing the
		// login and id keeps a previous login from carrying over.
		UserInfo.getInstance().setLogin(false);
		UserInfo.getInstance().setUserId(null);
	}

	@Test
	public void personalCentreOpensOrdersFavouritesAddressesAndCart() {
		String name = uniqueName();
		newUser(name);
		JdscActivity start = Host.launch();
		ManagerActivity manager = logIn(start, name, PASSWORD);
		manager.findViewById(R.id.order_view).performClick();
		OrderActivity orders = Host.next(OrderActivity.class);
		// A new user has no orders, so the empty-orders view shows once the list loads.
		Host.waitUntil("no orders", () -> orders.findViewById(R.id.orderNull).getVisibility() == View.VISIBLE);
		manager.findViewById(R.id.favorite_view).performClick();
		FavoriteActivity favourites = Host.next(FavoriteActivity.class);
		Host.waitUntil("no favourites", () -> favourites.findViewById(R.id.nofavorite_tip).getVisibility() == View.VISIBLE);
		manager.findViewById(R.id.address_view).performClick();
		Host.next(AddressManagerActivity.class);
		manager.findViewById(R.id.shop_cart_view).performClick();
		// The cart button switches the start screen's tab instead of starting an activity, so the
		// static tabHost is checked rather than Host.next.
		assertEquals("car", JdscActivity.tabHost.getCurrentTabTag());
	}

	@Test
	public void avatarFromCameraThenGalleryIsCroppedAndSaved() throws Exception {
		String name = uniqueName();
		newUser(name);
		ManagerActivity manager = logIn(Host.launch(), name, PASSWORD);
		// the camera saves its picture where it was asked to (the system gives the file a media
		// address), then the crop answers with a bitmap
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		Intent camera = choose(manager, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output extra equals the address MediaScan hands back, so the app took the file's
		// media address from the provider call.
		assertEquals(MediaScan.ADDRESS, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// scanned holds the file the app named during that call, and the test writes a 100-pixel
		// green JPEG there, as a camera would.
		File photo = MediaScan.scanned;
		try (FileOutputStream out = new FileOutputStream(photo)) {
			solid(100, Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The camera answers with no data, so the crop request must point at the saved file's Uri,
		// which avatar checks.
		File fromCamera = avatar(manager, camera, null, Uri.fromFile(photo), Color.RED);
		assertFalse("the camera's picture gives way to the cropped one", photo.exists());
		// the gallery answers with the picked picture's address
		Intent gallery = choose(manager, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The picked address is arbitrary; avatar only checks that the crop request carries it
		// back unchanged.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		File fromGallery = avatar(manager, gallery, new Intent().setData(picked), picked, Color.BLUE);
		// The assertion fails if the camera-derived avatar file is still there or the gallery one
		// is missing.
		assertFalse("one avatar file is kept", fromCamera.exists() || !fromGallery.exists());
	}

	@Test
	public void ordersShowNumberAmountTimeStateAndPictures() {
		JdscActivity start = Host.launch();
		logIn(start, "testuser", "123456").findViewById(R.id.order_view).performClick();
		ListView list = Host.next(OrderActivity.class).findViewById(R.id.orderList);
		// testuser's data has three orders, listed oldest first.
		Host.waitUntil("the orders", () -> rows(list) == 3);
		View first = row(list, 0);
		assertEquals("订单号： 2024052011020301 金额：￥ 526.00 状态： 交易完成 下单时间： 2024-05-20 11:02:03", Host.text(first));
		assertEquals("订单号： 2024061509301502 金额：￥ 417.00 状态： 正在出货 下单时间： 2024-06-15 09:30:15", Host.text(row(list, 1)));
		assertEquals("订单号： 2024070120451003 金额：￥ 69.00 状态： 等待支付 下单时间： 2024-07-01 20:45:10", Host.text(row(list, 2)));
		Gallery pictures = first.findViewById(R.id.gallery);
		// The first order's picture gallery fills asynchronously and holds three pictures.
		Host.waitUntil("the order's pictures", () -> rows(pictures) == 3);
	}

	@Test
	public void favouritesListAndLongPressCancelsOne() {
		String name = uniqueName();
		String id = newUser(name);
		// Goods 2 is added before goods 1, and the list shows them in that order: the remaining
		// row after the delete opens goods "1".
		shop("app=collection&act=add&goods_id=2&user_id=" + id);
		shop("app=collection&act=add&goods_id=1&user_id=" + id);
		JdscActivity start = Host.launch();
		logIn(start, name, PASSWORD).findViewById(R.id.favorite_view).performClick();
		ListView list = Host.next(FavoriteActivity.class).findViewById(R.id.list);
		Host.waitUntil("the favourites", () -> rows(list) == 2);
		assertEquals("印花短袖T恤 ￥49.00", Host.text(row(list, 0)));
		assertEquals("纯棉圆领T恤 ￥59.00", Host.text(row(list, 1)));
		pressAndHoldFirstRow(list);
		// Long-pressing a row must not also trigger an item click that would start the detail.
		assertNull("a long press opens no detail", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("取消收藏", menu.getItems()[0]);
		// The cancel request must run off the main thread; toastAfter returns the text of the
		// toast that the menu click produced.
		Host.offMainThread(() -> assertEquals("删除成功", toastAfter(() -> menu.clickOnItem(0))));
		// The row is gone from the list as soon as the toast shows.
		assertEquals(1, rows(list));
		assertEquals("纯棉圆领T恤 ￥59.00", Host.text(row(list, 0)));
		// Checks on the server side that the user's collection now has exactly one entry.
		assertEquals(1, JSON.parseArray(shop("app=mobile&act=collection_list&user_id=" + id)).size());
		Host.click(list, 0);
		Host.next(GoodsDetailActivity.class);
		// The item click stores the goods id in the application before the detail starts.
		assertEquals("1", JdscActivity.application.getGoodsId());
	}

	// ---- helpers ----

	/** a finger on the list's first row: down, held past the long-press timeout, up */
	private static void pressAndHoldFirstRow(ListView list) {
		// getChildAt returns children only after layout, so the wait comes first.
		Host.waitUntil("the rows laid out", () -> list.getChildCount() > 0);
		View first = list.getChildAt(0);
		// x is the row's centre and y its centre within the list, using the row's top offset.
		float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper's clock past the tap timeout plus the long-press timeout, plus a
		// 100 ms margin, lets the long-press callback posted on the down event run before the
		// finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Runs whatever the up event posted, so the menu dialog exists for the caller to read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** logs in from the login tab; the personal centre ("buy" tab) is then shown */
	private static ManagerActivity logIn(JdscActivity start, String name, String password) {
		AccountTest.login(AccountTest.loginTab(start), name, password);
		// A successful login switches the start screen to the "buy" tab, which is what the wait
		// observes.
		Host.waitUntil("login", () -> "buy".equals(JdscActivity.tabHost.getCurrentTabTag()));
		return Host.tab(start, "buy");
	}

	/** taps the avatar and one of the popup's buttons; returns what the app asked to start */
	private static Intent choose(ManagerActivity manager, int button) {
		manager.findViewById(R.id.userimageView).performClick();
		// The avatar tap opens a popup, read as the latest popup window Robolectric recorded.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
		assertFalse(popup.isShowing());
		// Reading the next started activity also removes it from Robolectric's queue, so the later
		// reads in avatar see only later starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * answers the picture request as its app would, checks the crop request that follows, answers
	 * it with a cropped bitmap of the colour and returns the file the avatar was saved to
	 */
	private static File avatar(ManagerActivity manager, Intent request, Intent answer,
			Uri picture, int colour) {
		// a device routes the answer through the start screen to its tab; Robolectric records no
		// tab for a tab's request, so the answer goes to the personal centre itself
		shadowOf(manager).receiveResult(request, Activity.RESULT_OK, answer);
		// The first answer makes the app request a crop, which is the next started activity.
		Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		// The crop asks for 70-pixel output, which matches the 70-pixel bitmap answered below and
		// the width read back from the saved file.
		assertEquals(70, crop.getIntExtra("outputX", 0));
		Bitmap cropped = solid(70, colour);
		// The crop's answer carries the bitmap in the "data" extra.
		shadowOf(manager).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView shown = manager.findViewById(R.id.userimageView);
		// The avatar view shows the very bitmap object returned by the crop.
		assertEquals(cropped, ((BitmapDrawable) shown.getDrawable()).getBitmap());
		// The saved file's name is stored in the "temp" preferences under "tempName" and resolved
		// against external storage.
		String saved = manager.getSharedPreferences("temp", Context.MODE_PRIVATE).getString("tempName", "");
		File file = new File(Environment.getExternalStorageDirectory(), saved);
		// A width of 70 shows the cropped bitmap was written, not the 100-pixel camera picture.
		assertEquals(70, BitmapFactory.decodeFile(file.getPath()).getWidth());
		return file;
	}

	/** the system's media provider, as far as the camera request needs it: a file's media address */
	public static class MediaScan extends ContentProvider {
		static final Uri ADDRESS = Uri.parse("content://media/external/images/media/1");
		/**
		 * Static so the test can read the path after the camera request without holding the
		 * provider instance.
		 */
		static File scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The call's argument is taken as a file path, the one the app wants a media address
			// for.
			scanned = new File(arg);
			Bundle out = new Bundle();
			// The address goes back under EXTRA_STREAM, and the test then finds it as the camera
			// request's output.
			out.putParcelable(Intent.EXTRA_STREAM, ADDRESS);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Square bitmap of a single colour; size sets both width and height.
	 */
	private static Bitmap solid(int size, int colour) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return bitmap;
	}
}
