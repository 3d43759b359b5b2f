/*
 * Exercises the customer-source screens that write numbers into the phone's contacts provider,
 * against the test server. Each generating screen is filled in field by field, and the toast for
 * every missing field is checked in order. Then generate taps the generate button and reads back
 * the comma-separated numbers, and importClearAgainAndFail runs import, clear, re-import and a
 * failing import. Contacts made by the app are compared as number-to-name maps built with nameOf,
 * and contacts the test added itself must survive a clear. The group screens are checked through
 * their list rows against the server's own lists.
 */
package cn.dorridex.zhuanfa;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Customer sources whose numbers go into the phone's contacts. */
public class KeyuanTest extends KeyuanBase {

	@Test
	public void chinaSourcePicksGeneratesImportsAndClears() throws Exception {
		// These contacts belong to the user, and the clear must leave them untouched.
		addOwnContact("张三", "13900000000");
		addOwnContact(null, "13700000000"); // a number saved without a name
		ZhongguoKeyuanActivity a = start(ZhongguoKeyuanActivity.class);
		// Before a city is chosen, both the generate button and the section row answer with the
		// city prompt.
		click(a, R.id.tv_get_num);
		assertEquals("请选择城市", toast());
		click(a, R.id.rl_all_num);
		assertEquals("请选择城市", toast());

		click(a, R.id.rl_province);
		// Step 0 keeps the first province, which fills both the province and the city fields.
		pickAddress(0);
		assertEquals(Arrays.asList("北京", "北京"), Arrays.asList(text(a, R.id.tv_province), text(a, R.id.tv_city)));
		click(a, R.id.rl_right_num);
		assertEquals("请选择号段", toast());
		click(a, R.id.rl_all_num);
		// Step 1 picks the second section. The picker held 12 sections, the first labelled with
		// the city, and the chosen one shows as 131.
		List<String> sections = pick(1);
		assertEquals(Arrays.asList(12, "130+130-北京"), Arrays.asList(sections.size(), sections.get(0)));
		assertEquals("131", text(a, R.id.tv_num));
		click(a, R.id.rl_right_num);
		// The tail picker offers 10 distinct tails, and step 0 puts the first of them in the tail
		// field.
		List<String> tails = pick(0);
		assertEquals(10, new HashSet<String>(tails).size());
		assertEquals(tails.get(0), text(a, R.id.tv_right_num));

		// another city clears the pickers below it; the sections are then the new city's
		click(a, R.id.rl_city);
		// Step 1 moves to the second province, and the lower pickers fall back to their prompt
		// texts, so generate asks for a section again.
		pickAddress(1);
		assertEquals(Arrays.asList("天津", "天津", "请选择号段", "请选择精准号段"), Arrays.asList(text(a, R.id.tv_province),
				text(a, R.id.tv_city), text(a, R.id.tv_num), text(a, R.id.tv_right_num)));
		click(a, R.id.tv_get_num);
		assertEquals("请选择号段", toast());
		click(a, R.id.rl_all_num);
		assertEquals("130+130-天津", pick(1).get(0));
		click(a, R.id.tv_get_num);
		assertEquals("请选择精准号段", toast());
		click(a, R.id.rl_right_num);
		// Only the tail is kept. Together with section 131 it forms the prefix that generate
		// checks.
		String tail = pick(0).get(0);

		// Each sex button is tried in turn, and each sets its own label.
		click(a, R.id.rl_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sex_female).performClick();
		assertEquals("美女", text(a, R.id.tv_sex));
		click(a, R.id.rl_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sex_male).performClick();
		assertEquals("帅哥", text(a, R.id.tv_sex));

		// Importing with the number field empty is refused first. Then a count of 0 is refused
		// like an empty count.
		click(a, R.id.bt_import_num);
		assertEquals("请输入号码", toast());
		((TextView) a.findViewById(R.id.et_num)).setText("0");
		click(a, R.id.tv_get_num);
		assertEquals("请输入生成数量", toast());
		// Five numbers, each made of 131, the tail, then four digits.
		importClearAgainAndFail(a, generate(a, 5, "131" + tail));
	}

	@Test
	public void internationalSourcePicksCountryAndPrefix() throws Exception {
		GuojiKeyuanActivity a = start(GuojiKeyuanActivity.class);
		click(a, R.id.rl_nums);
		assertEquals("请选择国家", toast());
		click(a, R.id.rl_country);
		// Step 1 picks the second country, whose name shows without its dialling suffix.
		assertEquals(Arrays.asList("美国+1", "马来西亚+2", "日本+3", "泰国+4"), pick(1));
		assertEquals("马来西亚", text(a, R.id.tv_country));
		click(a, R.id.tv_get_num);
		assertEquals("请选择号段", toast());
		click(a, R.id.rl_nums);
		assertEquals(Arrays.asList("6012345", "6016789"), pick(1));
		assertEquals("6016789", text(a, R.id.tv_num));

		// Three numbers, each the chosen prefix plus four digits.
		importClearAgainAndFail(a, generate(a, 3, "6016789"));
	}

	@Test
	public void preciseSourceGeneratesFromPrefix() throws Exception {
		addOwnContact(null, "13700000000"); // a number saved without a name
		JingzhunKeyuanActivity a = start(JingzhunKeyuanActivity.class);
		assertEquals("输入7位号段，按号段生成精准客源号码，导入通讯录后即可在微信中添加好友。", text(a, R.id.tv_desc));
		((TextView) a.findViewById(R.id.et_right_num)).setText("1391");
		// A four-digit prefix is shorter than the seven digits the description asks for, so it is
		// refused with the number prompt.
		click(a, R.id.tv_get_num);
		assertEquals("请输入号码", toast());
		((TextView) a.findViewById(R.id.et_right_num)).setText("1391234");
		((TextView) a.findViewById(R.id.et_num)).setText("");
		// With a full seven-digit prefix, an empty count now gets the count prompt.
		click(a, R.id.tv_get_num);
		assertEquals("请输入生成数量", toast());
		// Four numbers of 1391234 plus four digits: eleven digits in all, as nameOf reads.
		importClearAgainAndFail(a, generate(a, 4, "1391234"));
	}

	@Test
	public void ownNumbersImportedAndFieldCleared() throws Exception {
		ZidaoKeyuanActivity a = start(ZidaoKeyuanActivity.class);
		assertEquals("粘贴自己的客户号码（逗号分隔），一键导入通讯录。", text(a, R.id.tv_desc));
		click(a, R.id.bt_import_num);
		assertEquals("请输入号码", toast());
		((TextView) a.findViewById(R.id.et_nums)).setText("13800000001,13612345678");
		// Pasted numbers are imported as given and in order, because the server's saved list must
		// equal them.
		importClearAgainAndFail(a, Arrays.asList("13800000001", "13612345678"));
		// This clear button only empties the text field.
		click(a, R.id.bt_clear);
		assertEquals("", text(a, R.id.et_nums));
	}

	/** 网商 group import and clear; 靓号 and 超级 are the same screen on their own lists. */
	@Test
	@SuppressWarnings("unchecked")
	public void numberGroupsImportedAndCleared() throws Exception {
		WangshangkeyuanActivity a = start(WangshangkeyuanActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.listview);
		List<String> all = serverNumbers("phonelist");
		// The first load shows three groups.
		assertEquals(Arrays.asList("第1组", "第2组", "第3组"), titles(lv));
		a.onSrollToBottom(); // past the last page: no group comes twice
		idleQuietly();
		assertEquals(Arrays.asList("第1组", "第2组", "第3组"), titles(lv));
		Map<String, String> expected = new TreeMap<String, String>();
		// Row 1 is the second group, which holds the entries of the server's list at indexes 50 to
		// 99.
		for (String n : all.subList(50, 100)) expected.put(n, nameOf(n));
		for (int i = 0; i < 2; i++) { // again after the clear
			row(lv, 1).findViewById(R.id.bt_listen_now).performClick();
			waitFor(() -> "保存成功".equals(toast()));
			assertEquals(expected, contacts());
			// This screen does not tell the server on clear, so only the toast is awaited. The
			// server's saved list must still be empty.
			clearAndCheck(a, false);
			assertTrue(contacts().isEmpty());
		}

		// These screens differ only in their title and their server list. Each is checked by its
		// title, the three group titles and the last group's numbers.
		Object[][] others = {{LianghaoKeyuanActivity.class, "靓号客源", "lianghaolist"}, {ChaojikeyuanActivivty.class, "超级客源", "chaojilist"}};
		for (Object[] o : others) {
			WangshangkeyuanActivity s = start((Class<? extends WangshangkeyuanActivity>) o[0]);
			assertEquals(o[1], text(s, R.id.tv_title_bar));
			lv = (ListView) s.findViewById(R.id.listview);
			all = serverNumbers((String) o[2]);
			assertEquals(Arrays.asList("第1组", "第2组", "第3组"), titles(lv));
			// The third group holds everything from index 100 to the end of the server's list.
			assertEquals(all.subList(100, all.size()), ((WangshangkeyuanActivity.WangshangDatas) lv.getAdapter().getItem(2)).nums);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Sets the count, taps 生成, checks the numbers (distinct, prefix + 4 digits) and answers them. */
	private List<String> generate(Activity a, int count, String prefix) {
		((TextView) a.findViewById(R.id.et_num)).setText("" + count);
		click(a, R.id.tv_get_num);
		// Generated numbers land comma-separated in the numbers field. A set as large as count
		// proves there are no repeats.
		List<String> numbers = Arrays.asList(text(a, R.id.et_nums).split(","));
		assertEquals(count, new HashSet<String>(numbers).size());
		// The prefix is used as a regular expression, which matches literally for the digit-only
		// prefixes passed here.
		for (String n : numbers) assertTrue(n, n.matches(prefix + "\\d{4}"));
		return numbers;
	}

	/** Taps 导入; the server keeps the numbers; answers the contacts they should make. */
	private Map<String, String> importAndCheck(Activity a, List<String> numbers) throws Exception {
		click(a, R.id.bt_import_num);
		waitFor(() -> "保存成功".equals(toast()));
		// The server's saved list for this device must equal the numbers, in the same order.
		assertEquals(numbers, server.saved(app.getDeviceId(app)));
		Map<String, String> m = new TreeMap<String, String>();
		// Each number maps to its nameOf name, the form the app writes into contacts.
		for (String n : numbers) m.put(n, nameOf(n));
		return m;
	}

	/**
	 * 导入 adds the numbers' contacts to the phone's own; 清空 leaves only the own ones; 导入 after
	 * the clear makes them again (new raw contacts, past the deleted ones); then a number too short
	 * to name gives 保存失败.
	 */
	private void importClearAgainAndFail(Activity a, List<String> numbers) throws Exception {
		// Own contacts are read before the import so they can be merged into the expected map.
		Map<String, String> own = contacts(), expected = importAndCheck(a, numbers);
		expected.putAll(own);
		assertEquals(expected, contacts());
		clearAndCheck(a, true);
		assertEquals(own, contacts());
		// The re-import produces the same contacts as the first, so cleared numbers can be saved
		// again.
		importAndCheck(a, numbers);
		assertEquals(expected, contacts());
		((TextView) a.findViewById(R.id.et_nums)).setText("12345");
		click(a, R.id.bt_import_num);
		waitFor(() -> "保存失败".equals(toast()));
	}

	/** Taps 清空 and waits for it (and for the server to be told, when the screen tells it). */
	private void clearAndCheck(Activity a, boolean tellsServer) throws Exception {
		click(a, R.id.bt_clear_num);
		// With tellsServer set, the wait also needs a request to /delnum, so that the saved-list
		// check below follows the delete.
		waitFor(() -> "删除成功!".equals(toast()) && (!tellsServer || count("/delnum") > 0));
		idleQuietly();
		assertTrue(server.saved(app.getDeviceId(app)).isEmpty());
	}

	private static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Only data rows are counted, because rows leaves out footer views.
		for (int i = 0; i < rows(lv); i++) out.add(((TextView) row(lv, i).findViewById(R.id.tv_title)).getText().toString());
		return out;
	}

	/** The whole number list as the server gives it. */
	private List<String> serverNumbers(String list) throws Exception {
		List<String> out = new ArrayList<String>();
		// The expected numbers are read straight from the test server, not through the app.
		try (InputStream in = new URL(server.url() + "/Home/Ios/" + list).openStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The data array holds plain strings, one number each.
			for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data")) out.add(e.getAsString());
		}
		return out;
	}
}
