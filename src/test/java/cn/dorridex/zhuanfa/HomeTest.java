package cn.dorridex.zhuanfa;

import android.app.Dialog;
import android.content.Intent;

import cn.dorridex.zhuanfanew.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1, H2, H6: both homes start, load from the server and gate their entries. */
public class HomeTest extends AppTestBase {

	@Test
	public void listHomeLoadsAndGatesEntries() throws Exception {
		MainActivity a = start(MainActivity.class);
		assertEquals(SplashActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		waitFor(() -> app.getCityDatas() != null && count("/login") > 0);
		assertFalse(app.isUserLogin());
		assertEquals("发现新版本，是否更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(texts(a.getWindow().getDecorView()).contains("中国客源"));

		click(a, R.id.ll_zhongguokeyuan);
		assertNull(nextStarted(a));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(texts(notice.getWindow().getDecorView()).contains("您尚未激活,无法进入此栏目"));

		app.setState("1");
		click(a, R.id.ll_zhongguokeyuan);
		assertEquals(ZhongguoKeyuanActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.ll_taobaoke);
		Intent course = nextStarted(a);
		assertEquals(ShipinKechengActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("淘宝客", course.getStringExtra("title"));
	}

	@Test
	public void gridHomeBuildsItsGrids() throws Exception {
		MainActivityNew a = start(MainActivityNew.class);
		waitFor(() -> app.getCityDatas() != null && count("/login") > 0);
		assertTrue(texts(a.getWindow().getDecorView()).contains("一键跟圈"));
	}
}
