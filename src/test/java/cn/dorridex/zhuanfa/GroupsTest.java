/*
 * Runs the same checks over the group and fan list screens. pagedTaggedFiltered covers paging, tag
 * rows on fresh and recycled views, and the area filter. saves covers saving ticked codes and a
 * single row's code, comparing the file bytes with the server's pictures. The QQ lists add
 * decoding and a hidden save button, and WeishangjiaqunActivity is run in both of its isHufen
 * modes.
 */
package cn.dorridex.zhuanfa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.domain.WeixinQunData;
import cn.norvemex.purchase.widget.FooterListViewUtil;
import cn.norvemex.purchase.widget.MyCheckBox;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The group and fan lists (paging, tags, area filter, saving codes, QQ join, WeChat). */
public class GroupsTest extends CardTestBase {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Pages 1 and 2 of the list, each row with the tags of its codes (seed bq "1,2", "3", "4", ""
	 * on a recycled row), then 广东省/广州市 in the address dialog reloads it as 广东-广州 and shows it.
	 */
	private <T extends Activity> T pagedTaggedFiltered(Class<T> cls, String path) throws Exception {
		T a = start(cls);
		ListView lv = list(a);
		assertEquals(10, rows(lv));
		((FooterListViewUtil.FooterScrollListener) a).onSrollToBottom();
		waitFor(() -> rows(lv) == 20);
		View r = null;
		List<List<String>> tags = Arrays.asList(Arrays.asList("资源互换", "同行交流"), Arrays.asList("线下拜访"),
				Arrays.asList("经验分享"), Collections.<String>emptyList());
		for (int i = 0; i < 4; i++) {
			// Each row after the first is bound into the previous row's view, so row 3 with no
			// tags shows that tags from the previous binding are cleared.
			r = row(lv, i, r);
			assertEquals(tags.get(i), texts(r.findViewById(R.id.ll_resource)));
		}
		// Requests to this list are counted before the filter, so the wait sees the reload; the
		// count matches by substring.
		int n = count("/" + path);
		// Province index 18 gives 广东, as the labels checked below show.
		pickArea(a, R.id.ll_province, 18);
		waitFor(() -> count("/" + path) > n);
		idleQuietly();
		assertEquals("广东 广州", text(a.getWindow().getDecorView(), R.id.tv_province) + " "
				+ text(a.getWindow().getDecorView(), R.id.tv_city));
		// Five seed entries match 广东-广州.
		assertEquals(5, rows(lv));
		for (int i = 0; i < 5; i++) assertEquals("广东-广州", text(row(lv, i), R.id.tv_province));
		return a;
	}

	/** None ticked → toast; ticked rows + 保存 save exactly their codes; a row's button saves its code. */
	private void saves(Activity a, List<WeixinQunData> datas) throws Exception {
		ListView lv = list(a);
		click(a, R.id.ll_save);
		assertEquals("请至少选择一个二维码", toast());
		// Rows are drawn afresh on every call, so the ticks must be held in the row data for row 3
		// to show as checked when it is drawn again.
		row(lv, 1).findViewById(R.id.checkbox).performClick();
		row(lv, 3).findViewById(R.id.checkbox).performClick();
		assertTrue(((MyCheckBox) row(lv, 3).findViewById(R.id.checkbox)).isChecked());
		int before = saved("").size();
		click(a, R.id.ll_save);
		// The two new files, in name order, must hold the codes of rows 1 and 3.
		waitSaved("", before, datas.get(1).getEwm(), datas.get(3).getEwm());
		assertEquals("图片已保存到相册", toast());
		row(lv, 4).findViewById(R.id.bt_save_code).performClick();
		// The row button adds one more file without needing a tick.
		waitSaved("", before + 2, datas.get(4).getEwm());
	}

	@Test
	public void weixinJiaqun() throws Exception {
		WeixinjiaqunActivity a = pagedTaggedFiltered(WeixinjiaqunActivity.class, "wxq");
		saves(a, a.datas);
	}

	@Test
	public void weixinHufen() throws Exception {
		WeixinHufenActivity a = pagedTaggedFiltered(WeixinHufenActivity.class, "wxgr");
		saves(a, a.datas);
	}

	@Test
	public void qqJiaqunDecodesAndOpensTheLink() throws Exception {
		QQjiaqunActivity a = pagedTaggedFiltered(QQjiaqunActivity.class, "qqq");
		row(list(a), 0).findViewById(R.id.bt_save_code).performClick();
		Intent[] got = new Intent[1];
		// The one-element array lets the lambda hand the started intent out; the intent may arrive
		// later, so it is polled.
		waitFor(() -> (got[0] = nextStarted(a)) != null);
		assertTrue(got[0].getDataString(), got[0].getDataString().startsWith("http://qm.qq.com/cgi-bin/qm/qr?k=g4x"));
	}

	@Test
	public void qqHufen() throws Exception {
		QQhufenActivity a = pagedTaggedFiltered(QQhufenActivity.class, "qqgr");
		// This list hides the save button in its rows.
		assertEquals(View.GONE, row(list(a), 0).findViewById(R.id.bt_save_code).getVisibility());
	}

	@Test
	public void weishangListsItsKindAndOpensWeChat() throws Exception {
		for (boolean hufen : new boolean[]{false, true}) {
			WeishangjiaqunActivity a = start(WeishangjiaqunActivity.class,
					new Intent(app, WeishangjiaqunActivity.class).putExtra("isHufen", hufen));
			assertEquals(hufen ? "微商互粉" : "微商加群", text(a.getWindow().getDecorView(), R.id.tv_title_bar));
			View r = row(list(a), 0);
			// Seed numbers start with zf_1x in the hufen list and with zf_2x in the group list.
			assertTrue(text(r, R.id.tv_wx).startsWith("微信号：zf_" + (hufen ? "1x" : "2x")));
			assertEquals(hufen ? "添加好友" : "保存二维码并打开微信加群", text(r, R.id.bt_save_code));
			// Only the hufen mode goes on to save a code and launch the chat app.
			if (!hufen) continue;
			// The code is saved into the share subfolder before the chat app's launcher component
			// is started.
			int before = saved("share").size();
			r.findViewById(R.id.bt_save_code).performClick();
			waitSaved("share", before, a.datas.get(0).getEwm());
			Intent wx = nextStarted(a);
			assertEquals("com.tencent.mm.ui.LauncherUI", wx.getComponent().getClassName());
		}
	}
}
