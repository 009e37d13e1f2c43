/*
 * Launches the app's start activity, waits for the home tab's category grid, new-goods grid and ad
 * gallery to fill, and prints the ids and row texts they show. It then waits a fixed time, lays
 * out the whole window at display size, draws it into a bitmap and writes it as a PNG. Native
 * graphics mode is set so that this drawing produces real pixels.
 */
package cn.beltafen;

import static cn.beltafen.host.Host.row;
import static cn.beltafen.host.Host.rows;
import static cn.beltafen.host.Host.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;

import cn.beltafen.activity.HomeFragment;
import cn.beltafen.activity.JdscActivity;
import cn.beltafen.host.Host;

import com.trendpower.advertiseview.TPGalleryView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the launcher activity against the stand-in shop server, prints
 * what the home tab shows and writes a screenshot of the window. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		JdscActivity start = Host.launch();
		HomeFragment home = Host.tab(start, "home");
		GridView categories = home.findViewById(R.id.gridView);
		GridView newGoods = home.findViewById(R.id.product_recommend_gridview);
		GridView hotGoods = home.findViewById(R.id.product_hot_gridview);
		Gallery ads = ((TPGalleryView) home.findViewById(R.id.advertiseview)).getGallery();
		// Hot goods are not waited for, so that section may print empty.
		Host.waitUntil("the home screen's data", () -> rows(categories) > 0 && rows(newGoods) > 0 && rows(ads) > 0);
		StringBuilder out = new StringBuilder("\n== 首页 (home tab of " + start.getClass().getSimpleName() + ") ==\n");
		out.append("categories (cate_id):");
		for (int i = 0; i < rows(categories); i++) {
			// Each cell view's id is printed as its category id; the ads below likewise print
			// their views' ids.
			out.append(' ').append(row(categories, i).getId());
		}
		out.append("\nactive ads (goods_id):");
		for (int i = 0; i < rows(ads); i++) {
			out.append(' ').append(row(ads, i).getId());
		}
		out.append("\nnew goods:\n");
		for (int i = 0; i < rows(newGoods); i++) {
			out.append("  ").append(text(row(newGoods, i))).append('\n');
		}
		out.append("hot goods:\n");
		for (int i = 0; i < rows(hotGoods); i++) {
			out.append("  ").append(text(row(hotGoods, i))).append('\n');
		}
		// pictures arrive on their own threads
		long until = System.currentTimeMillis() + 1500;
		// The condition turns true only after 1.5 seconds of wall-clock time, so this call is the
		// whole wait.
		Host.waitUntil("pictures", () -> System.currentTimeMillis() > until);
		View window = start.getWindow().getDecorView();
		int width = window.getResources().getDisplayMetrics().widthPixels;
		int height = window.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY specs force the decor view to the full display size before layout, since it is
		// drawn off screen.
		window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, width, height);
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// Resolved against the working directory; mkdirs creates target/screenshots on the first
		// run.
		File png = new File("target/screenshots/home.png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (FileOutputStream file = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		out.append("screenshot: ").append(png);
		System.out.println(out);
	}
}
