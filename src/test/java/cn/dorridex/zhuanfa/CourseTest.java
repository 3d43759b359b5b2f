/*
 * Follows one user path through the course screens. The home screen loads categories, the 淘宝分销
 * entry lists its six courses, and a course opens its video page with comment and description
 * tabs. Play then starts VideoViewDemo. The new comment is checked by reading it back from the
 * stub server. The play step switches the shadowed network type to show that a mobile network
 * needs confirmation first.
 */
package cn.dorridex.zhuanfa;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course category → its videos → video page (tabs, comment) → play. */
public class CourseTest extends AppTestBase {

	@Test
	public void categoryCoursesVideoPageCommentAndPlay() throws Exception {
		MainActivity home = start(MainActivity.class);
		// Waits for both startup requests, then idles so their answers are handled before the
		// state is set below.
		waitFor(() -> count("/cate") > 0 && count("/login") > 0);
		idleQuietly();
		app.setState("1"); // after the licence server's answer
		// Drops the splash intent, so the next nextStarted returns the course list.
		nextStarted(home); // the splash
		click(home, R.id.ll_taobaofenxiao);
		ShipinKechengActivity courses = start(ShipinKechengActivity.class, nextStarted(home));
		assertEquals("淘宝分销", ((TextView) courses.findViewById(R.id.tv_title_bar)).getText().toString());
		ListView list = (ListView) courses.findViewById(R.id.listview);
		// The list holds all six courses after the first load.
		assertEquals(6, courses.datas.size());
		courses.onSrollToBottom(); // past the last page: no course comes twice
		idleQuietly();
		assertEquals(6, courses.datas.size());
		// Row 1 is drawn afresh to read its title and press its listen button.
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(texts(row).contains("淘宝分销：实战案例拆解"));
		row.findViewById(R.id.bt_listen_now).performClick();
		Intent open = nextStarted(courses);
		assertEquals(courses.datas.get(1).getId(), open.getStringExtra("id"));

		VideoDescActivity v = start(VideoDescActivity.class, open);
		assertEquals("淘宝分销：实战案例拆解", ((TextView) v.findViewById(R.id.tv_title_bar)).getText().toString());
		assertTrue(texts(v.findViewById(R.id.tab_page_indicator)).containsAll(Arrays.asList("在线互动", "课程介绍")));
		waitFor(() -> ((ImageView) v.findViewById(R.id.iv_img)).getDrawable() != null);
		// The video's comment list was requested when the page opened.
		assertTrue(count("/liuyan") > 0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The progress dialog has been dismissed by the time loading settles.
		assertFalse(progress.isShowing());

		// 在线互动: an empty comment is refused, a written one is stored for this video
		click(v, R.id.bt_submit);
		assertEquals("请输入内容", toast());
		((TextView) v.findViewById(R.id.et_tiwen)).setText("讲得很清楚");
		click(v, R.id.bt_submit);
		waitFor(() -> "提交成功".equals(toast()));
		// Reads the comments directly from the server to show that the new one is stored under
		// this video's id.
		try (InputStream in = new URL(server.url() + "/liuyan?id=" + open.getStringExtra("id")).openStream()) {
			assertTrue(JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).toString().contains("讲得很清楚"));
		}

		// 课程介绍
		((ViewGroup) ((ViewGroup) v.findViewById(R.id.tab_page_indicator)).getChildAt(0)).getChildAt(1).performClick();
		// Tab 1 of the indicator's strip is 课程介绍; idling lets its page bind its data.
		idleQuietly();
		assertEquals("时长:18:05", ((TextView) v.findViewById(R.id.tv_time)).getText().toString());
		assertEquals("逐步拆解一个成功案例。", ((TextView) v.findViewById(R.id.tv_content)).getText().toString());

		// play: on WiFi at once; on a mobile network only after confirming
		network(ConnectivityManager.TYPE_WIFI);
		click(v, R.id.iv_play);
		Intent play = nextStarted(v);
		assertEquals(VideoViewDemo.class.getName(), play.getComponent().getClassName());
		network(ConnectivityManager.TYPE_MOBILE);
		click(v, R.id.iv_play);
		// On a mobile network nothing starts until the dialog is confirmed.
		assertNull(nextStarted(v));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("您正在使用非WiFi网络，播放将产生流量费用"));
		ask.findViewById(R.id.bt_yesno_ok).performClick();
		play = nextStarted(v);
		assertEquals(VideoViewDemo.class.getName(), play.getComponent().getClassName());
		assertEquals("淘宝分销：实战案例拆解", play.getStringExtra("title"));
		// The video path is built from the server URL and the course id.
		assertEquals(server.url() + "/video/" + open.getStringExtra("id") + ".mp4", play.getStringExtra("path"));
		// Starting the player with this intent checks that it comes up with the given extras.
		start(VideoViewDemo.class, play);
	}

	private void network(int type) {
		// Replaces the shadowed active network with a connected one of the given type, which the
		// video page reads when play is tapped.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}
}
