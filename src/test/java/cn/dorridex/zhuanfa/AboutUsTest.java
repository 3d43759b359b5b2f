/*
 * Robolectric tests of the About screen against the test server. The first test checks these
 * steps: the device id is shown and copied, OK needs a ticked box and a non-blank code, phone and
 * WeChat fields are demanded before any doreg request, and a refused code leaves the user logged
 * out. The second test checks the toast for an empty description, the type chosen in the picker
 * dialog and the feedback row the server stored.
 */
package cn.dorridex.zhuanfa;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** About screen, activation form (refused by the licence server) and feedback. */
public class AboutUsTest extends AppTestBase {

	@Test
	public void activationIsRefusedAndStaysOff() throws Exception {
		AboutUsActivity a = start(AboutUsActivity.class);
		String id = app.getDeviceId(app);
		assertEquals(id, text(a, R.id.tv_number));
		assertEquals("1.0", text(a, R.id.tv_verson));
		click(a, R.id.bt_submit);
		// Tapping submit copies the shown device id to the clipboard.
		assertEquals(id, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		Button ok = (Button) a.findViewById(R.id.bt_ok);
		assertFalse(ok.isEnabled());
		type(a, R.id.et_number, "ZF-2024");
		assertFalse(ok.isEnabled());
		click(a, R.id.checkbox);
		assertTrue(ok.isEnabled());
		// Whitespace alone counts as empty and disables OK again.
		type(a, R.id.et_number, "  ");
		assertFalse(ok.isEnabled());
		type(a, R.id.et_number, "ZF-2024");
		click(a, R.id.bt_ok);
		assertEquals("请输入手机号", toast());
		type(a, R.id.et_phone, "13800000000");
		click(a, R.id.bt_ok);
		assertEquals("请输入微信号", toast());
		// No request reaches the activation endpoint while a required field is missing.
		assertEquals(0, count("doreg"));
		type(a, R.id.et_wx, "zf_user");
		click(a, R.id.bt_ok);
		waitFor(() -> "激活码无效".equals(toast()));
		assertEquals(1, count("doreg"));
		assertFalse(app.isUserLogin());
		assertEquals("未激活", text(a, R.id.tv_state));
	}

	@Test
	public void feedbackNeedsDescriptionAndSendsType() throws Exception {
		AboutUsActivity a = start(AboutUsActivity.class);
		click(a, R.id.bt_yijian_submit);
		assertEquals("请输入描述内容", toast());
		click(a, R.id.rl_sex);
		Dialog picker = ShadowDialog.getLatestDialog();
		// Entry 1 of the picker is the complaint type, later stored as qtype "1".
		ShellTest.pick(picker.findViewById(R.id.pick_view), 1);
		picker.findViewById(R.id.btn_wheel_view_ok).performClick();
		assertEquals("投诉举报", text(a, R.id.tv_type));
		type(a, R.id.et_miaosu, "群里有人发广告");
		click(a, R.id.bt_yijian_submit);
		waitFor(() -> "提交成功".equals(toast()));
		List<JsonObject> stored = server.rows("feedback");
		assertEquals(1, stored.size());
		assertEquals("1", stored.get(0).get("qtype").getAsString());
		assertEquals("群里有人发广告", stored.get(0).get("contents").getAsString());
	}

	private static String text(AboutUsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(AboutUsActivity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}
}
