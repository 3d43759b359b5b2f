/*
 * Tests the card form TijiaoMingpianDetailActivity, opened both from the submit menu and from the
 * pin lists. It checks the picture, number, title, description and area in that order, then the
 * pin time for types 5 and 6. Each failed check shows a toast and sends nothing, and a passed
 * submit finishes the screen with 提交成功. Submitted cards are then looked for in the list screens.
 * Pins are checked for their countdown, for delete with confirmation and for the limit of five per
 * list.
 */
package cn.dorridex.zhuanfa;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 提交二维码 and 设置置顶. */
public class CardsTest extends CardTestBase {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(android.app.Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Fills the card form: picture, id, title, description and area (北京-北京). */
	private void fill(TijiaoMingpianDetailActivity d, String id, String title) throws Exception {
		// fill leaves the pin time out, so a test can check that it is required.
		pickImage(d, R.id.rl_add_product_img);
		type(d, R.id.et_weixin, id);
		type(d, R.id.et_title, title);
		type(d, R.id.et_desc, "描述");
		pickArea(d, R.id.tv_area, 0);
	}

	private void submit(TijiaoMingpianDetailActivity d) throws Exception {
		click(d, R.id.bt_ok);
		// A finished screen marks a passed submit; the toast is checked after it.
		waitFor(d::isFinishing);
		assertEquals("提交成功", toast());
	}

	@Test
	public void submitCardsShowInTheirLists() throws Exception {
		TijiaoMingpian m = start(TijiaoMingpian.class);
		int[] buttons = {R.id.bt_qq_person, R.id.bt_qq_group, R.id.bt_weixin_person, R.id.bt_weixin_group};
		Intent[] forms = new Intent[4];
		for (int i = 0; i < 4; i++) {
			click(m, buttons[i]);
			forms[i] = nextStarted(m);
			// The four menu buttons pass their position, 1 to 4, as type.
			assertEquals(i + 1, forms[i].getIntExtra("type", 0));
			TijiaoMingpianDetailActivity d = start(TijiaoMingpianDetailActivity.class, forms[i]);
			// Types 1 and 2 label the number QQ号, and types 3 and 4 label it 微信号.
			assertEquals(i < 2 ? "QQ号" : "微信号", text(d, R.id.tv_tag_wx));
			// The pin time row is hidden for all four submit types.
			assertEquals(View.GONE, d.findViewById(R.id.ll_zhiding_time).getVisibility());
		}

		// QQ群 (type 2): each missing field in turn, tags toggled, submitted as server type 4 (qqq)
		TijiaoMingpianDetailActivity d = start(TijiaoMingpianDetailActivity.class, forms[1]);
		// With nothing filled in, the picture is the first check.
		click(d, R.id.bt_ok);
		assertEquals("请选择二维码图片", toast());
		pickImage(d, R.id.rl_add_product_img);
		assertEquals(View.VISIBLE, d.findViewById(R.id.iv_product).getVisibility());
		pickImage(d, R.id.iv_product); // tapping the picked picture picks another
		// Each step clicks OK, expects the toast for the first empty field, then fills that field;
		// the view ids are kept as strings in the array and parsed back.
		String[][] steps = {{"请输入QQ号", "" + R.id.et_weixin, "12345678"}, {"请输入标题", "" + R.id.et_title, "新QQ群"},
				{"请输入描述", "" + R.id.et_desc, "群描述"}};
		for (String[] s : steps) {
			click(d, R.id.bt_ok);
			assertEquals(s[0], toast());
			type(d, Integer.parseInt(s[1]), s[2]);
		}
		click(d, R.id.bt_ok);
		assertEquals("请选择地区", toast());
		pickArea(d, R.id.tv_area, 0);
		assertEquals("北京-北京", text(d, R.id.tv_area));
		// Tapping a tag twice leaves it off, so only 线下拜访 is left selected.
		click(d, R.id.tv_tag_ziyuanhuhuan);
		click(d, R.id.tv_tag_ziyuanhuhuan);
		click(d, R.id.tv_tag_xianxiabaifang);
		submit(d);

		// first in QQ加群: its area, number, the tag as picked; its picture is no QR code
		QQjiaqunActivity q = start(QQjiaqunActivity.class);
		View row = row(list(q), 0);
		// The first row shows the new card's title, area, number, description and the one tag left
		// on.
		assertEquals(Arrays.asList("新QQ群", "北京-北京", "QQ号：12345678", "群描述", "线下拜访"), texts(row).subList(0, 5));
		row.findViewById(R.id.bt_save_code).performClick();
		// The picked picture is a blank 48x48 PNG, so decoding fails and no screen is started.
		waitFor(() -> "识别失败".equals(toast()));
		assertNull(nextStarted(q));

		// 微信个人 (type 3) goes to server type 1 (微信互粉)
		d = start(TijiaoMingpianDetailActivity.class, forms[2]);
		fill(d, "wx_new", "新微信号");
		submit(d);
		WeixinHufenActivity h = start(WeixinHufenActivity.class);
		assertEquals("新微信号", ((TextView) row(list(h), 0).findViewById(R.id.tv_title)).getText().toString());
	}

	private Dialog confirmDelete(ListView lv, int i) {
		// Asserts the confirmation text and returns the dialog, so the caller chooses OK or
		// cancel.
		row(lv, i).findViewById(R.id.bt_delete).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(texts(dlg.getWindow().getDecorView()).contains("是否确认删除"));
		return dlg;
	}

	@Test
	public void pinsCountDownDeleteAndAdd() throws Exception {
		ShezhizhidingActivity s = start(ShezhizhidingActivity.class);
		click(s, R.id.bt_weixin_person);
		Intent person = nextStarted(s);
		assertEquals(5, person.getIntExtra("type", 0));
		click(s, R.id.bt_weixin_group);
		Intent group = nextStarted(s);
		assertEquals(6, group.getIntExtra("type", 0));
		click(s, R.id.bt_set);
		assertEquals(BaofenpingtaiShezhiActivity.class.getName(), nextStarted(s).getComponent().getClassName());

		// type 5: empty list; 添加 opens the form with its pin time, which is required
		ActivityController<GerenCodeActivity> c = Robolectric.buildActivity(GerenCodeActivity.class, person).setup();
		GerenCodeActivity g = c.get();
		idleQuietly();
		ListView lv = list(g);
		// The seed holds no type 5 pins for this device.
		assertEquals(0, rows(lv));
		click(g, R.id.bt_ok);
		Intent add = nextStarted(g);
		assertEquals(5, add.getIntExtra("type", 0));
		TijiaoMingpianDetailActivity d = start(TijiaoMingpianDetailActivity.class, add);
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_zhiding_time).getVisibility());
		fill(d, "zf_pin", "短时置顶");
		click(d, R.id.bt_ok);
		// The pin time is checked only after all the other fields pass.
		assertEquals("请输入置顶时间", toast());
		type(d, R.id.et_time, "4");
		submit(d);
		// Only one request was sent, because the refused submit sent nothing.
		assertEquals(1, count("/Bf/wxgrzd"));

		// back on the list it reloads and counts down each second to 0, where it stays
		c.pause().resume();
		waitFor(() -> rows(lv) == 1);
		assertEquals("短时置顶", ((TextView) row(lv, 0).findViewById(R.id.tv_title)).getText().toString());
		// Four seconds counted down once a second reach 0.
		waitFor(() -> "0".equals(((TextView) row(lv, 0).findViewById(R.id.tv_second)).getText().toString()));
		// Sleeping past one more tick shows that the count stays at 0 and the row stays in the
		// list.
		Thread.sleep(1500);
		idleQuietly();
		assertEquals("0", ((TextView) row(lv, 0).findViewById(R.id.tv_second)).getText().toString());

		// delete: cancel keeps it, 删除 removes it
		confirmDelete(lv, 0).findViewById(R.id.bt_yesno_cancel).performClick();
		idleQuietly();
		assertEquals(1, rows(lv));
		confirmDelete(lv, 0).findViewById(R.id.bt_yesno_ok).performClick();
		waitFor(() -> rows(lv) == 0);
		// Only OK sends a delete request; cancel sent none.
		assertEquals(1, count("/Bf/grdelete"));

		// type 6 with five pins: no more can be added; after a delete the form opens again
		for (int i = 0; i < 5; i++) post("/Bf/wxqzd", "cid", deviceId(), "title", "群" + i, "time", "3600");
		GerenCodeActivity gq = start(GerenCodeActivity.class, group);
		ListView lq = list(gq);
		assertEquals(5, rows(lq));
		click(gq, R.id.bt_ok);
		assertEquals("最多可设置5条置顶信息", toast());
		// At the limit, 添加 starts nothing.
		assertNull(nextStarted(gq));
		confirmDelete(lq, 2).findViewById(R.id.bt_yesno_ok).performClick();
		waitFor(() -> rows(lq) == 4);
		// Deleting 群2 at index 2 moves 群3 into its place, so the rows keep the order in which they
		// were added.
		assertEquals("群3", ((TextView) row(lq, 2).findViewById(R.id.tv_title)).getText().toString());
		click(gq, R.id.bt_ok);
		// Below the limit, the form opens again with type 6.
		assertEquals(6, nextStarted(gq).getIntExtra("type", 0));
	}
}
