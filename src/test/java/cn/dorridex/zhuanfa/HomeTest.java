/*
 * Drives both home screens under Robolectric. Each test starts a home activity, waits for its
 * requests to the test server, and checks what the screen shows and which screens its entries
 * open. The helper opens replays a list of clicks in order and turns each result into one token:
 * the started screen's simple class name with its title, URI or hufen extras, "gate" for a new
 * not-activated dialog, or "-" otherwise. Whole token strings are compared, so adding, removing or
 * reordering an entry changes the expected string. app.setState switches between not-activated and
 * activated behaviour between replays.
 */
package cn.dorridex.zhuanfa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import cn.dorridex.zhuanfanew.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both homes start, load from the server, gate their entries and open their screens. */
public class HomeTest extends AppTestBase {

	@Test
	public void listHomeStartsSplashAndLoads() throws Exception {
		MainActivity a = start(MainActivity.class);
		// Starting the list home first fires the splash screen, so the first started intent names
		// SplashActivity.
		assertEquals(SplashActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// Both the city and the login requests must have reached the server before the login state
		// and the update prompt can be checked.
		waitFor(() -> count("/city") > 0 && count("/login") > 0);
		idleQuietly();
		assertFalse(app.isUserLogin());
		assertEquals("发现新版本，是否更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(texts(a.getWindow().getDecorView()).contains("中国客源"));
	}

	@Test
	public void gridHomeAsksForCitiesAndLicence() throws Exception {
		app.setState("1");
		start(MainActivityNew.class);
		// the login answer, not activated, replaces the state set here
		waitFor(() -> count("/city") > 0 && !app.isUserLogin());
	}

	@Test
	public void everyEntryOpensItsScreen() throws Exception {
		MainActivity a = start(MainActivity.class);
		waitFor(() -> count("/cate") > 0);
		idleQuietly();
		// Drops the intent fired at start, so that opens sees only the intents the entries fire.
		nextStarted(a);
		List<Runnable> entries = new ArrayList<Runnable>();
		// Entries are collected depth-first in layout order, which fixes the token order in the
		// expected strings below.
		collectEntries(a.getWindow().getDecorView(), entries);
		// Not activated, there are 36 entries: 2 open, 11 gate, 4 open, 5 gate, 1 opens, 10 gate,
		// and the last 3 open.
		assertEquals(" TuwenTuiguangActivity ShipinTuiguangActivity" + " gate".repeat(11)
				+ " WeixinjiaqunActivity WeixinHufenActivity QQjiaqunActivity QQhufenActivity" + " gate".repeat(5)
				+ " AnlizhanshiActivity" + " gate".repeat(10)
				+ " WebViewActivity:代理查询:http://www.courses-host.example/dl/"
				+ " WebViewActivity:常见问题:http://courses-host.example/que/t2 AboutUsActivity", opens(a, entries));
		// With state "1" the same 36 entries all open screens, so this string has no gate token.
		app.setState("1");
		assertEquals(" TuwenTuiguangActivity ShipinTuiguangActivity TijiaoTuiguangActivity ZhongguoKeyuanActivity"
				+ " GuojiKeyuanActivity JingzhunKeyuanActivity ZidaoKeyuanActivity LianghaoKeyuanActivity"
				+ " WangshangkeyuanActivity ChaojikeyuanActivivty HangyeKeyuanActivity JingzhunsskeyuanActivivty"
				+ " QuyuKeyuanActivity WeixinjiaqunActivity WeixinHufenActivity QQjiaqunActivity QQhufenActivity"
				+ " TijiaoMingpian BaofenpingtaiActivity ShezhizhidingActivity BaofenyulanActivity"
				+ " WenzhangListActivity AnlizhanshiActivity MywenzhangActivity URLzhiruActivivty WenzhangzhiruActivivty"
				+ " ShipinKechengActivity:淘宝分销 ShipinKechengActivity:淘宝客 ShipinKechengActivity:微商课程"
				+ " ShipinKechengActivity:引流方法 ShipinKechengActivity:销售技巧 ShipinKechengActivity:公众号"
				+ " ShipinKechengActivity:实体开店 WebViewActivity:代理查询:http://www.courses-host.example/dl/"
				+ " WebViewActivity:常见问题:http://courses-host.example/que/t2 AboutUsActivity", opens(a, entries));

		// The grid home is started only after the state is set back to not activated, and its own
		// start intent is dropped.
		app.setState("0");
		MainActivityNew g = start(MainActivityNew.class);
		nextStarted(g);
		List<Runnable> items = new ArrayList<Runnable>();
		// Items are every cell of both grids in adapter order, then the description text. Clicking
		// cell pos passes pos as both position and id.
		for (int id : new int[] {R.id.listview1, R.id.listview2}) {
			final GridView grid = (GridView) g.findViewById(id);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				final int pos = i;
				items.add(() -> grid.performItemClick(null, pos, pos));
			}
		}
		items.add(() -> g.findViewById(R.id.tv_desc).performClick());
		String usage = " WebViewActivity:使用说明:http://courses.example/Public/scouceinstruction.html";
		// There are 15 grid cells plus the description, so 16 tokens. Not activated, only cells 6
		// and 13, counted across both grids, and the description open a screen.
		assertEquals(" gate".repeat(6) + " AboutUsActivity" + " gate".repeat(6) + " TuwenTuiguangActivity gate" + usage,
				opens(g, items));
		app.setState("1");
		// Activated, all 16 items open. The second cell reuses the group screen with isHufen set,
		// which shows as :hufen.
		assertEquals(" WeishangjiaqunActivity WeishangjiaqunActivity:hufen TijiaoMingpian"
				+ " WebViewActivity:引流课堂:http://classroom.example/ FaquanActivity TheySayActivity AboutUsActivity"
				+ " ZhongguoKeyuanActivity GuojiKeyuanActivity JingzhunKeyuanActivity ZidaoKeyuanActivity"
				+ " LianghaoKeyuanActivity SearchActivity TuwenTuiguangActivity TijiaoTuiguangActivity" + usage,
				opens(g, items));

		// The description click is repeated so that its intent can build a real WebViewActivity.
		// That screen must show the title and load the usage URL into its WebView.
		g.findViewById(R.id.tv_desc).performClick();
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, nextStarted(g)).setup().get();
		assertTrue(texts(w.getWindow().getDecorView()).contains("使用说明"));
		assertEquals("http://courses.example/Public/scouceinstruction.html",
				shadowOf((WebView) w.findViewById(R.id.common_webview)).getLastLoadedUrl());
	}

	/** Clicks on the list home's entries (views with an id named ll_…), in layout order. */
	private static void collectEntries(View v, List<Runnable> out) {
		// Views without a positive id are skipped before the name lookup. A matching view is taken
		// whole, so ll_ views inside it are not searched.
		if (v.getId() > 0 && v.getResources().getResourceEntryName(v.getId()).startsWith("ll_")) {
			out.add(v::performClick);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectEntries(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** What each click opens: the screen with its title and URL (or isHufen), "gate" for the not-activated notice. */
	private String opens(Activity a, List<Runnable> clicks) {
		StringBuilder sb = new StringBuilder();
		for (Runnable click : clicks) {
			// The latest dialog before the click lets a new dialog be told apart from one left
			// over by an earlier click.
			Dialog before = ShadowDialog.getLatestDialog();
			click.run();
			// Idling runs the work the click posted, so the intent or dialog exists before it is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = nextStarted(a);
			Dialog d = ShadowDialog.getLatestDialog();
			// A started intent takes precedence. A dialog counts as a gate only if it is new,
			// showing and carries the not-activated text.
			if (i != null) {
				String name = i.getComponent().getClassName();
				sb.append(' ').append(name.substring(name.lastIndexOf('.') + 1));
				if (i.hasExtra("title")) sb.append(':').append(i.getStringExtra("title"));
				if (i.hasExtra("URI")) sb.append(':').append(i.getStringExtra("URI"));
				if (i.getBooleanExtra("isHufen", false)) sb.append(":hufen");
			} else if (d != before && d.isShowing()
					&& texts(d.getWindow().getDecorView()).contains("您尚未激活,无法进入此栏目")) {
				sb.append(" gate");
				// Dismissed so that the next click starts with no gate open.
				d.dismiss();
			} else {
				// A click that neither starts a screen nor shows a gate gives "-", which makes the
				// comparison fail at that entry.
				sb.append(" -");
			}
		}
		return sb.toString();
	}
}
