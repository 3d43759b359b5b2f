/*
 * Exercises the fan platform screen, its settings form and the preview list against the stub
 * server. platform() reads the server's own copy of the platform through a direct POST outside the
 * app, and the tests compare it with what the screens show and save. A long press on the code
 * picture must write a file whose bytes match the server's picture. Returning to the platform
 * screen is simulated with pause and resume on a kept ActivityController, which makes the screen
 * load again.
 */
package cn.dorridex.zhuanfa;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.dialog.BaofenDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** 爆粉平台 and its settings, 爆粉预览. */
public class BaofenTest extends CardTestBase {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The device's platform as the server holds it. */
	private JsonObject platform() throws Exception {
		// Reads the data object of the /Bf/bfpt answer for this device, so asserts see what was
		// stored, not what a screen shows.
		return JsonParser.parseString(post("/Bf/bfpt", "cid", deviceId())).getAsJsonObject().getAsJsonObject("data");
	}

	private void longPressSaves(BaofenpingtaiActivity p, String url) throws Exception {
		// Files are counted before the press, so waitSaved checks only the one file the press
		// adds.
		int before = saved("").size();
		p.findViewById(R.id.iv_er_code).performLongClick();
		waitSaved("", before, url);
	}

	@Test
	public void platformShowsSavesAndItsSettingsSubmit() throws Exception {
		// Built by hand to keep the controller, which is paused and resumed later to make the
		// screen load again.
		ActivityController<BaofenpingtaiActivity> c = Robolectric.buildActivity(BaofenpingtaiActivity.class).setup();
		BaofenpingtaiActivity p = c.get();
		idleQuietly();
		String qr = platform().get("qrcode").getAsString();
		waitFor(() -> ((ImageView) p.findViewById(R.id.iv_er_code)).getDrawable() != null);
		longPressSaves(p, qr);

		// 设置: current picture and name loaded; a submit without a new picture sends the current URL
		assertEquals("设置", text(p.getWindow().getDecorView(), R.id.bt_title_right));
		click(p, R.id.bt_title_right);
		assertEquals(BaofenpingtaiShezhiActivity.class.getName(), nextStarted(p).getComponent().getClassName());
		BaofenpingtaiShezhiActivity s = start(BaofenpingtaiShezhiActivity.class);
		assertEquals("赚法爆粉平台", text(s.getWindow().getDecorView(), R.id.et_title));
		// The add-picture placeholder is hidden because the current picture is shown.
		assertEquals(View.GONE, s.findViewById(R.id.rl_add_code_img).getVisibility());
		waitFor(() -> ((ImageView) s.findViewById(R.id.iv_code)).getDrawable() != null);
		((TextView) s.findViewById(R.id.et_title)).setText("新平台");
		click(s, R.id.bt_ok);
		waitFor(s::isFinishing);
		assertEquals("提交成功", toast());
		assertEquals("新平台", platform().get("name").getAsString());
		// A submit without a new picture leaves the stored code address unchanged.
		assertEquals(qr, platform().get("qrcode").getAsString());
		// Requests are counted before the resume, so the wait sees the new load.
		int loads = count("/Bf/bfpt");
		c.pause().resume();
		waitFor(() -> count("/Bf/bfpt") > loads);

		// with a new picture, that picture is sent; the platform reloads and shows it
		BaofenpingtaiShezhiActivity s2 = start(BaofenpingtaiShezhiActivity.class);
		// pickImage writes a new PNG, so the server stores a different picture.
		pickImage(s2, R.id.iv_code);
		click(s2, R.id.bt_ok);
		waitFor(s2::isFinishing);
		String qr2 = platform().get("qrcode").getAsString();
		assertNotEquals(qr, qr2);
		c.pause().resume();
		idleQuietly();
		// Saving the new address after the reload shows that the screen now displays the new
		// picture.
		longPressSaves(p, qr2);
	}

	private ListView preview() throws Exception {
		// Each call opens a new preview screen, so it loads the server's current data.
		ListView lv = list(Robolectric.buildActivity(BaofenyulanActivity.class).setup().get());
		waitFor(() -> rows(lv) > 0);
		return lv;
	}

	@Test
	public void previewListsPinnedFirstWithCountdown() throws Exception {
		// seed pins (3600 s, 7200 s) counting down, then the 25 cards without time
		ListView lv = preview();
		assertEquals(27, rows(lv));
		String first = text(row(lv, 0), R.id.tv_time);
		// Four digits, because pins of 3600 s and 7200 s stay within that width while they count
		// down.
		assertTrue(first, first.matches("置顶剩余:\\d{4}秒"));
		assertEquals("", text(row(lv, 2), R.id.tv_time));
		// A changed text shows that the countdown ticks.
		waitFor(() -> !first.equals(text(row(lv, 0), R.id.tv_time)));

		// a pin with 5 s left comes third and is dropped at 0
		post("/Bf/wxgrzd", "cid", deviceId(), "title", "快到期", "wxname", "zf_soon", "time", "5");
		ListView lv2 = preview();
		assertEquals(28, rows(lv2));
		assertEquals("zf_soon", text(row(lv2, 2), R.id.tv_title));
		assertTrue(text(row(lv2, 2), R.id.tv_time).matches("置顶剩余:[1-5]秒"));
		assertEquals("", text(row(lv2, 3), R.id.tv_time));
		// The count falling back to 27 shows the expired pin leaves the list, and the row that
		// takes its place has no time.
		waitFor(() -> rows(lv2) == 27);
		assertEquals("", text(row(lv2, 2), R.id.tv_time));

		row(lv2, 0).findViewById(R.id.bt_add).performClick();
		// The add button opens a BaofenDialog that is shown at once.
		assertTrue(ShadowDialog.getLatestDialog() instanceof BaofenDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
