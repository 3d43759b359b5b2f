/*
 * Checks the picture-promotion grid, the video-promotion list and the submit-promotion form
 * against the test server. The grid and the list are paged. The tests watch the activity's datas
 * list grow and the request count per path, then open items and check the started intents. Tapping
 * an image saves it, and assertSaved checks that the picture folder holds one file of the expected
 * width. The form is filled one field at a time with the refusal toast checked at each step,
 * pictures come back through the picker activity's result, and the stored post is then read back
 * from the server.
 */
package cn.dorridex.zhuanfa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.utils.FileUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 图文推广, 视频推广, 提交推广. */
public class PromotionTest extends AppTestBase {

	@Test
	public void tuwenGridPagesAndDetailSavesCode() throws Exception {
		TuwenTuiguangActivity a = start(TuwenTuiguangActivity.class);
		GridView grid = (GridView) a.findViewById(R.id.listview);
		// the first page fits on the screen, so the grid's end is reached and the second page asked for
		waitFor(() -> a.datas.size() == 20);
		// There are two requests to /twtg: the first page and the next one asked for.
		assertEquals(2, count("/twtg"));
		assertEquals("夏季新品推广", title(grid.getAdapter(), 0, grid));
		// Item 15 has its own title, so later items are not copies of the first.
		assertEquals("夏季新品推广 6", title(grid.getAdapter(), 15, grid));

		// Clicking position 1 opens the detail screen for that item, which then loads its image
		// and its code picture.
		grid.performItemClick(null, 1, 1);
		Intent detail = nextStarted(a);
		assertEquals(TuwenTuiguangDetailActivity.class.getName(), detail.getComponent().getClassName());
		TuwenTuiguangDetailActivity d = start(TuwenTuiguangDetailActivity.class, detail);
		// Both pictures load in the background, so the wait needs both drawables to be set.
		waitFor(() -> ((ImageView) d.findViewById(R.id.iv_img)).getDrawable() != null
				&& ((ImageView) d.findViewById(R.id.iv_code)).getDrawable() != null);
		assertEquals("家乡特产直供", ((TextView) d.findViewById(R.id.tv_title_bar)).getText().toString());
		assertEquals("家乡特产直供", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("产地直发，新鲜到家，扫码下单。", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());

		click(d, R.id.iv_code);
		// Tapping the code picture saves it 240 pixels wide.
		assertSaved(240);
	}

	@Test
	public void shipinRowsShowTilesInOrderAndSaveImage() throws Exception {
		ShipinTuiguangActivity a = start(ShipinTuiguangActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listview);
		// The first load gives 15 items. Selecting the last row asks for the next page, which
		// brings the total to 20.
		assertEquals(15, a.datas.size());
		list.setSelection(14);
		waitForRequest("/sptg");
		assertEquals(20, a.datas.size());

		// tiles follow the code's order (爱奇艺, 56, 乐视, 土豆, 腾讯, 优酷): row 1 sends a 优酷 and a 腾讯 link
		List<String> opened = new ArrayList<String>();
		// Each of the first two rows has two tiles, clicked in order, and each click opens a web
		// view with its link.
		for (int row = 0; row < 2; row++) {
			View v = list.getAdapter().getView(row, null, list);
			GridView tiles = (GridView) v.findViewById(R.id.gridview);
			assertEquals(2, tiles.getAdapter().getCount());
			for (int k = 0; k < 2; k++) {
				tiles.performItemClick(tiles.getAdapter().getView(k, null, tiles), k, k);
				Intent web = nextStarted(a);
				assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
				opened.add(web.getStringExtra("URI"));
			}
		}
		assertEquals(Arrays.asList("http://v.qq.example/a1", "http://v.youku.example/a1",
				"http://www.iqiyi.example/b2", "http://www.tudou.example/b2"), opened);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("三分钟学会引流", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// Tapping the row's image also saves a picture 240 pixels wide.
		row.findViewById(R.id.iv_img).performClick();
		assertSaved(240);
	}

	@Test
	public void tijiaoNeedsEveryFieldThenSubmitsAndListsIt() throws Exception {
		app.setState("1");
		TijiaoTuiguangActivity a = start(TijiaoTuiguangActivity.class);
		// The form opens with a help page in its WebView and an empty history list.
		assertEquals("http://server.example/que/t1", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(0, ((ListView) a.findViewById(R.id.listview_submit_record)).getAdapter().getCount());

		// Missing fields are refused in this order: product picture, code picture, title,
		// description.
		click(a, R.id.bt_ok);
		assertEquals("请选择商品图片", toast());
		// suffixes differ: the screen names each re-encoded copy by the current millisecond plus the suffix
		pick(a, R.id.rl_add_product_img, picture("product.jpg", 60, 40, "jpg"));
		click(a, R.id.bt_ok);
		assertEquals("请选择二维码图片", toast());
		pick(a, R.id.rl_add_code_img, picture("code.png", 30, 30, "png"));
		click(a, R.id.bt_ok);
		assertEquals("请输入标题", toast());
		((TextView) a.findViewById(R.id.et_title)).setText("春季上新");
		click(a, R.id.bt_ok);
		assertEquals("请输入描述", toast());
		// No submit request reaches the server during the refusals.
		assertEquals(0, count("/dotjtg"));

		((TextView) a.findViewById(R.id.et_desc)).setText("新品八折");
		click(a, R.id.bt_ok);
		// The screen finishes after a successful submit.
		waitFor(() -> a.isFinishing());
		assertEquals("提交成功", toast());
		// The stored post for this device is read back. Its pictures keep the chosen widths, 60
		// and 30, after re-encoding.
		JsonObject stored = get("/tjtgwz?cid=" + app.getDeviceId(app)).getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("新品八折", stored.get("ms").getAsString());
		assertEquals(60, image(stored.get("pic").getAsString()).getWidth());
		assertEquals(30, image(stored.get("ewm").getAsString()).getWidth());

		// A fresh start lists the one submission with its title and a pending-review label.
		TijiaoTuiguangActivity again = start(TijiaoTuiguangActivity.class);
		ListView history = (ListView) again.findViewById(R.id.listview_submit_record);
		assertEquals(1, history.getAdapter().getCount());
		List<String> shown = texts(history.getAdapter().getView(0, null, history));
		assertTrue(shown.toString(), shown.contains("春季上新") && shown.contains("审核中"));
	}

	private static String title(ListAdapter adapter, int position, AdapterView<?> parent) {
		return ((TextView) adapter.getView(position, null, parent).findViewById(R.id.tv_title)).getText().toString();
	}

	/** Waits for the save toast; the picture folder then holds one picture of the given width. */
	private void assertSaved(int width) throws Exception {
		waitFor(() -> "图片已保存到相册".equals(toast()));
		// The folder must hold exactly the one saved picture.
		File[] saved = new File(FileUtils.getImageFolder()).listFiles();
		assertEquals(1, saved.length);
		assertEquals(width, ImageIO.read(saved[0]).getWidth());
	}

	/**
	 * Writes a real image of the given size and format into the cache folder.
	 */
	private File picture(String name, int w, int h, String format) throws Exception {
		File f = new File(app.getCacheDir(), name);
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, f);
		return f;
	}

	/** Taps the view that opens the picker and answers with the file, as PickNativePics does. */
	private void pick(Activity a, int id, File f) {
		click(a, id);
		// The picker must have been started for a result. The reply carries the file's path in a
		// photos list.
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PickNativePics.class.getName(), req.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("photos", new ArrayList<String>(Arrays.asList(f.getAbsolutePath()))));
	}

	private JsonObject get(String path) throws Exception {
		// Reads a JSON object straight from the test server, bypassing the app.
		try (InputStream in = new URL(server.url() + path).openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
		}
	}

	private static BufferedImage image(String url) throws Exception {
		// Reads the stored picture from its URL so its size can be checked.
		return ImageIO.read(new URL(url));
	}
}
