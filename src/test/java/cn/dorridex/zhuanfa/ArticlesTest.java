/*
 * Checks the article screens against the stub server. The browse list pages ten at a time and
 * opens an article in WebViewActivity. The type tabs list eight articles each, and their rows open
 * AnliDetailActivity with its ad button. The seed device's own articles show their review states,
 * are deleted only after a confirmation, and are shared when approved. Every test starts screens
 * through AppTestBase, drives them with clicks or scroll callbacks, and reads started intents with
 * nextStarted and rows through rows.
 */
package cn.dorridex.zhuanfa;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.domain.WenzhangListData;
import cn.dorridex.jingwu.fragment.WenzhangListFragment;
import cn.norvemex.purchase.utils.SharedPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 文章浏览, 选择文章, the article page (its 置入广告 and 分享), 我的文章. */
public class ArticlesTest extends AppTestBase {

	/** The seed device that owns one article in each review state (stubs/server/seed.json). */
	private static final String SEED_DEVICE = "5d4c3b2a-1e0f-4a9b-8c7d-6e5f4a3b2c1d";

	/**
	 * Ten rows after start and twenty after one bottom scroll, with twenty distinct ids, show that
	 * the second page is appended and does not repeat the first.
	 */
	@Test
	public void browseListPagesAndOpensArticle() throws Exception {
		AnlizhanshiActivity a = start(AnlizhanshiActivity.class);
		ListView lv = a.findViewById(R.id.listview);
		assertEquals(10, rows(lv).getCount());
		a.onSrollToBottom();
		waitFor(() -> rows(lv).getCount() == 20);
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 20; i++) ids.add(((WenzhangListData) rows(lv).getItem(i)).getId());
		assertEquals(20, ids.size());

		WenzhangListData first = (WenzhangListData) rows(lv).getItem(0);
		lv.performItemClick(rows(lv).getView(0, null, lv), 0, 0);
		Intent open = nextStarted(a);
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		// The page address is built from the stub's URL and the row's id, so this also checks that
		// the screen uses the saved server address.
		assertEquals(server.url() + "/article/" + first.getId(), open.getStringExtra("URI"));
		assertEquals(first.getId(), open.getStringExtra("id"));
		WebViewActivity page = start(WebViewActivity.class, open);
		assertEquals(first.getTitle(), ((TextView) page.findViewById(R.id.tv_title_bar)).getText().toString());
		assertEquals(open.getStringExtra("URI"), shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
	}

	@Test
	public void typeTabsListArticlesThatOpenWithAdButton() throws Exception {
		WenzhangListActivity a = start(WenzhangListActivity.class);
		ViewPager pager = a.findViewById(R.id.tag_page_viewpager);
		// The pager gets its adapter only after the types have loaded, so the tab texts are read
		// after that.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(Arrays.asList("营销案例", "微商干货", "创业故事"), texts(a.findViewById(R.id.tab_page_indicator)));

		List<String> firstIds = new ArrayList<String>();
		for (int tab = 0; tab < 2; tab++) {
			// The indicator's first child holds one view per tab; only the first two tabs are
			// exercised.
			ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tab_page_indicator)).getChildAt(0);
			tabs.getChildAt(tab).performClick();
			Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
			ListView lv = f.getView().findViewById(R.id.listview);
			waitFor(() -> rows(lv).getCount() == 8);
			// scrolling past the last page asks for the next one and adds no row again
			int asked = count("/articlescrap");
			((WenzhangListFragment) f).onSrollToBottom();
			// The wait is on the request count rather than on rows, because the row count must
			// stay at 8.
			waitFor(() -> count("/articlescrap") > asked);
			idleQuietly();
			assertEquals(8, rows(lv).getCount());
			lv.performItemClick(rows(lv).getView(0, null, lv), 0, 0);
			Intent open = nextStarted(a);
			assertEquals(AnliDetailActivity.class.getName(), open.getComponent().getClassName());
			WenzhangListData item = (WenzhangListData) rows(lv).getItem(0);
			// The detail intent carries the row's xgid as URI, along with the row's title and
			// image.
			assertEquals(item.getXgid(), open.getStringExtra("URI"));
			assertEquals(item.getTitle(), open.getStringExtra("title"));
			assertEquals(item.getImg(), open.getStringExtra("image"));
			firstIds.add(open.getStringExtra("id"));
			// Only the first tab goes on to open the article page and its ad form.
			if (tab == 0) {
				// the article page: its 置入广告 opens the ad form for this article
				AnliDetailActivity page = start(AnliDetailActivity.class, open);
				assertEquals(item.getTitle(), ((TextView) page.findViewById(R.id.tv_title_bar)).getText().toString());
				assertEquals(item.getXgid(), shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
				click(page, R.id.bt_ok);
				Intent form = nextStarted(page);
				assertEquals(ZhiruguanggaoActivity.class.getName(), form.getComponent().getClassName());
				assertEquals(item.getId(), form.getStringExtra("id"));
			}
		}
		// Different first ids show that each tab lists its own type.
		assertNotEquals(firstIds.get(0), firstIds.get(1));
	}

	@Test
	public void myArticlesShowStatesDeleteAndShare() throws Exception {
		// The device id is saved before the screen starts, so its first load asks for the seed
		// device's articles, one in each state.
		SharedPreference.saveToSP(app, "device_id", SEED_DEVICE);
		MywenzhangActivity a = start(MywenzhangActivity.class);
		ListView lv = a.findViewById(R.id.listview);
		waitFor(() -> rows(lv).getCount() == 3);
		assertEquals(new HashSet<String>(Arrays.asList("审核通过", "审核未通过", "正在审核")), new HashSet<String>(states(lv)));
		a.onSrollToBottom(); // past the last page: no article comes twice
		idleQuietly();
		assertEquals(3, rows(lv).getCount());

		// The refused row is found by its state text, because the order of the states is not
		// asserted.
		View refused = rows(lv).getView(states(lv).indexOf("审核未通过"), null, lv);
		refused.findViewById(R.id.bt_delete).performClick();
		idleQuietly();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("是否确认删除"));
		// No delete request yet: the row button alone only asks for confirmation.
		assertEquals(0, count("deletebitinew"));
		confirm.findViewById(R.id.bt_yesno_ok).performClick();
		waitFor(() -> rows(lv).getCount() == 2);
		// A new screen loads again from the server, which shows the article was deleted there and
		// not only taken out of the list.
		MywenzhangActivity again = start(MywenzhangActivity.class);
		ListView lv2 = again.findViewById(R.id.listview);
		waitFor(() -> rows(lv2).getCount() == 2);
		assertFalse(states(lv2).contains("审核未通过"));

		// an approved article opens with 分享, which shares its title and url
		int approved = states(lv2).indexOf("审核通过");
		// Tapping the approved row opens the page with shouldShare set and a share URL under
		// /share/.
		rows(lv2).getView(approved, null, lv2).findViewById(R.id.rl_out).performClick();
		Intent open = nextStarted(again);
		assertTrue(open.getBooleanExtra("shouldShare", false));
		String url = open.getStringExtra("shareUrl");
		assertTrue(url.startsWith(server.url() + "/share/"));
		AnliDetailActivity page = start(AnliDetailActivity.class, open);
		// The ad button is hidden when the page is opened for sharing.
		assertEquals(View.GONE, page.findViewById(R.id.bt_ok).getVisibility());
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
		TextView share = page.findViewById(R.id.bt_title_right);
		assertEquals("分享", share.getText().toString());
		click(page, R.id.bt_title_right);
		// The started intent is a chooser, and the send intent it wraps is read from its
		// EXTRA_INTENT.
		Intent send = nextStarted(page).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("一条朋友圈带来三百个客户", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static ListAdapter rows(ListView lv) {
		ListAdapter ad = lv.getAdapter();
		// A list may wrap its adapter to add a header or footer; unwrapping gives the count and
		// items of the articles alone.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	private static List<String> states(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(lv).getCount(); i++) {
			// Each row is drawn afresh, without a recycled view, to read its state label.
			out.add(((TextView) rows(lv).getView(i, null, lv).findViewById(R.id.tv_state)).getText().toString());
		}
		return out;
	}
}
