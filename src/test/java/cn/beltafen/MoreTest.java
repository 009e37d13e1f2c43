/*
 * Opens the more tab, logged out and from a fresh launch, before each test, then checks where its
 * rows lead: the personal centre or login, three shop pages whose HTML comes from the server,
 * search with its empty, matching and no-match cases, and clearing the image cache in settings.
 * start and more are set in @Before and used by every test.
 */
package cn.beltafen;

import static cn.beltafen.host.Host.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.beltafen.activity.BaseActivity;
import cn.beltafen.activity.BrandIntroduceActivity;
import cn.beltafen.activity.CompanyIntroduceActivity;
import cn.beltafen.activity.GoodsDetailActivity;
import cn.beltafen.activity.JdscActivity;
import cn.beltafen.activity.LoginActivity;
import cn.beltafen.activity.MoreActivity;
import cn.beltafen.activity.SearchActivity;
import cn.beltafen.activity.SettingActivity;
import cn.beltafen.activity.StoreAddressActivity;
import cn.beltafen.host.Host;
import cn.beltafen.util.domain.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The more tab, the shop's pages, search and settings. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private JdscActivity start;
	private MoreActivity more;

	@Before
	public void openMore() {
		UserInfo.getInstance().setLogin(false);
		start = Host.launch();
		// Clicking the tab button brings the more tab's activity into being before Host.tab reads
		// it.
		start.findViewById(R.id.main_tab_more).performClick();
		more = Host.tab(start, "more");
	}

	@Test
	public void personalCentreOrLogin() {
		more.findViewById(R.id.more_page_row0).performClick();
		LoginActivity login = Host.next(LoginActivity.class);
		// FromDetail is false here because login was opened from the more tab, not from a goods
		// detail.
		assertEquals(false, login.getIntent().getExtras().getBoolean("FromDetail"));
		// Login is set directly on UserInfo, with no request, so the same row now switches to the
		// "buy" tab instead of starting login.
		UserInfo.getInstance().setLogin(true);
		more.findViewById(R.id.more_page_row0).performClick();
		assertEquals("buy", JdscActivity.tabHost.getCurrentTabTag());
	}

	@Test
	public void shopPagesShowTheServersText() {
		int[] rows = { R.id.more_page_row7, R.id.more_page_row8, R.id.more_page_row9 };
		Class<?>[] pages = { CompanyIntroduceActivity.class, BrandIntroduceActivity.class, StoreAddressActivity.class };
		// each page asks the server off the main thread, so the screen never waits on the network
		Host.offMainThread(() -> {
			// rows and pages are index-aligned: each row's click must start the page at the same
			// index.
			for (int i = 0; i < rows.length; i++) {
				more.findViewById(rows[i]).performClick();
				@SuppressWarnings("unchecked")
				Activity page = Host.next((Class<Activity>) pages[i]);
				WebView web = page.findViewById(R.id.webview);
				Host.waitUntil("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
				// Only checks that the loaded data starts with "<", that is, looks like markup,
				// not what it says.
				assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<"));
			}
		});
	}

	@Test
	public void searchRefusesAnEmptyKeywordListsEveryMatchAndOpensAResult() {
		more.findViewById(R.id.more_page_row2).performClick();
		SearchActivity search = Host.next(SearchActivity.class);
		ListView results = search.findViewById(R.id.search_result_list);
		search.findViewById(R.id.search_btn).performClick();
		// An empty keyword is refused with a toast, with no wait because the toast shows at once.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.search_content_et)).setText("T恤");
		search.findViewById(R.id.search_btn).performClick();
		Host.waitUntil("results", () -> rows(results) > 0);
		// Twelve rows show that results past a first page of ten were loaded as well.
		assertEquals("every match, past one page of ten", 12, rows(results));
		for (int i = 0; i < rows(results); i++) {
			assertTrue(Host.text(Host.row(results, i)).contains("T恤"));
		}
		Host.click(results, 0);
		// A result row's view id holds the goods id, which the click stores in the application.
		assertEquals(String.valueOf(Host.row(results, 0).getId()), BaseActivity.application.getGoodsId());
		Host.next(GoodsDetailActivity.class);
		((EditText) search.findViewById(R.id.search_content_et)).setText("没有这种商品");
		search.findViewById(R.id.search_btn).performClick();
		// A keyword that matches nothing shows a toast instead of rows.
		Host.waitUntil("no results", () -> "没有找到相关商品".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void settingsClearTheImageCache() {
		more.findViewById(R.id.more_page_row4).performClick();
		SettingActivity setting = Host.next(SettingActivity.class);
		setting.findViewById(R.id.clean).performClick();
		// The toast is read with no wait, so it shows as part of the click.
		assertEquals("图片缓存已清除", ShadowToast.getTextOfLatestToast());
	}
}
