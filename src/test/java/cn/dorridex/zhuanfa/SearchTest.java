/*
 * Drives the customer-search screens and the results list under Robolectric. Each search test
 * starts one screen and taps 搜索客源 until it gives way: first with the missing fields, where it
 * expects a toast and no new screen, then filled in, where it reads the "key" extra of the intent
 * that opens SearchResActivity. The last test starts SearchResActivity with such a key. It pages
 * the list by scrolling to the bottom, ticks rows and checks which numbers the import and clear
 * buttons write to the contacts provider.
 */
package cn.dorridex.zhuanfa;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The search screens' checks and the key they open the results with, and the results. */
public class SearchTest extends KeyuanBase {

	@Test
	public void industrySearchNeedsAreaAndIndustry() throws Exception {
		// With nothing chosen the area check comes first, so the industry message only shows once
		// an area is picked.
		HangyeKeyuanActivity a = start(HangyeKeyuanActivity.class);
		assertRefused(a, "请选择区域");
		click(a, R.id.rl_area);
		pickAddress(0);
		assertRefused(a, "请选择行业");
		click(a, R.id.rl_hangye);
		// pick(2) answers the offered industries and takes the third, 建材, which is the last word
		// of the key below.
		assertEquals(Arrays.asList("餐饮", "服装", "建材", "物流", "教育", "美容", "汽车", "农业"), pick(2));
		// The key is the picked area's three names and the industry, separated by spaces.
		assertEquals("北京 北京 东城区 建材", searchKey(a));
	}

	@Test
	public void thirdTierSearchNeedsIndustryAndKeyword() throws Exception {
		JingzhunsskeyuanActivivty a = start(JingzhunsskeyuanActivivty.class);
		assertRefused(a, "请选择行业");
		click(a, R.id.rl_type);
		// pick(1) takes the second entry, so the label then reads 四线城市商户.
		assertEquals(Arrays.asList("三线城市商户", "四线城市商户", "县城门店", "乡镇批发"), pick(1));
		assertEquals("四线城市商户", ((TextView) a.findViewById(R.id.tv_type)).getText().toString());
		((TextView) a.findViewById(R.id.et_content)).setText("五金店");
		// 五金店 is three characters, one short of the four the screen asks for; 五金批发 below has four
		// and passes.
		assertRefused(a, "关键词不得低于4个字");
		((TextView) a.findViewById(R.id.et_content)).setText("五金批发");
		assertEquals("四线城市商户 五金批发", searchKey(a));
	}

	@Test
	public void areaSearchNeedsAreaAndKeyword() throws Exception {
		QuyuKeyuanActivity a = start(QuyuKeyuanActivity.class);
		((TextView) a.findViewById(R.id.et_content)).setText("物流公司");
		// A valid keyword is already typed here, so this refusal comes from the missing area
		// alone.
		assertRefused(a, "请选择区域");
		click(a, R.id.rl_province);
		pickAddress(1);
		((TextView) a.findViewById(R.id.et_content)).setText("物流");
		// 物流 has two characters, so it fails the four-character minimum that 物流公司 passes.
		assertRefused(a, "关键词不得低于4个字");
		((TextView) a.findViewById(R.id.et_content)).setText("物流公司");
		assertEquals("天津 天津 和平区 物流公司", searchKey(a));
	}

	@Test
	public void keywordSearchNeedsKeywordAndActivation() throws Exception {
		SearchActivity a = start(SearchActivity.class);
		((TextView) a.findViewById(R.id.et_search)).setText("装修");
		click(a, R.id.tv_search);
		assertEquals("关键词不得低于4个字", toast());
		((TextView) a.findViewById(R.id.et_search)).setText("装修公司");
		click(a, R.id.tv_search);
		// An unactivated user gets a dialog instead of the results screen.
		assertNull(nextStarted(a));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您尚未激活,无法进入此栏目"));
		// With state "1" the same tap gets past the activation check and opens the results with
		// the typed keyword.
		app.setState("1");
		Intent i = clickAndNext(a, R.id.tv_search);
		assertEquals("装修公司", i.getStringExtra("key"));
	}

	@Test
	public void resultsPageAndImportTheTickedNumbers() throws Exception {
		SearchResActivity a = start(SearchResActivity.class,
				new Intent(app, SearchResActivity.class).putExtra("key", "北京 北京 东城区 建材"));
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// Results come 20 to a page: the first page fills 20 rows, each scroll to the bottom loads
		// another, and with 45 results the third page adds only 5.
		waitFor(() -> rows(lv) == 20);
		// A name is the last region word, the keyword, a suffix and the result's 1-based number:
		// 东城区 + 建材 + 批发部 + 1.
		assertEquals("东城区建材批发部1", name(lv, 0));
		a.onSrollToBottom();
		waitFor(() -> rows(lv) == 40);
		a.onSrollToBottom();
		waitFor(() -> rows(lv) == 45);
		assertEquals("东城区建材贸易有限公司42", name(lv, 41));
		a.onSrollToBottom();
		// Once every result is loaded, a further scroll only changes the footer text, and the row
		// count stays at 45.
		waitFor(() -> footer(lv).equals("没有更多了"));
		assertEquals(45, rows(lv));

		click(a, R.id.bt_import_num);
		assertEquals("请至少选择一个结果", toast());
		// Row 1 is tapped twice, which clears its tick again, so only rows 0 and 42 stay ticked;
		// the expected map below is built from those two.
		for (int p : new int[]{0, 1, 42, 1}) row(lv, p).findViewById(R.id.checkbox).performClick();
		click(a, R.id.bt_import_num);
		waitFor(() -> "保存成功".equals(toast()));
		Map<String, String> expected = new TreeMap<String, String>();
		for (int p : new int[]{0, 42}) expected.put(phone(lv, p), nameOf(phone(lv, p)));
		assertEquals(expected, contacts());

		click(a, R.id.bt_clear_num);
		waitFor(() -> "删除成功!".equals(toast()));
		assertTrue(contacts().isEmpty());
		// The ticks survive the clear, so importing again writes the same two contacts and nothing
		// more.
		click(a, R.id.bt_import_num); // the same rows again, after the clear
		waitFor(() -> "保存成功".equals(toast()));
		assertEquals(expected, contacts());
	}

	private void assertRefused(Activity a, String message) {
		// Each refusal must name the first field still missing and must start no screen.
		click(a, R.id.bt_ok);
		assertEquals(message, toast());
		assertNull(nextStarted(a));
	}

	/** Taps 搜索客源: the results screen opens; answers its key. */
	private String searchKey(Activity a) {
		Intent i = clickAndNext(a, R.id.bt_ok);
		return i.getStringExtra("key");
	}

	private Intent clickAndNext(Activity a, int id) {
		click(a, id);
		Intent i = nextStarted(a);
		// Every search screen must hand over to SearchResActivity; any other target fails here.
		assertEquals(SearchResActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String name(ListView lv, int p) {
		return ((TextView) row(lv, p).findViewById(R.id.tv_name)).getText().toString();
	}

	private static String phone(ListView lv, int p) {
		// The phone text carries a 电 话: label, which is cut off so the bare number can be compared
		// with the contacts.
		return ((TextView) row(lv, p).findViewById(R.id.tv_phone)).getText().toString().replace("电 话:", "");
	}

	private static String footer(ListView lv) {
		// The adapter's last position is the footer, whose text changes to 没有更多了 once nothing more
		// can be loaded.
		return ((TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getText().toString();
	}
}
