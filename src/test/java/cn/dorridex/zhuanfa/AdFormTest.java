/*
 * Robolectric tests that drive the ad forms end to end against the test server, then fetch the
 * generated share page over HTTP to check what was stored. A form gets its images either through
 * pick, which hands back the picker's result directly, or through pickThroughPicker, which runs
 * PickNativePics itself. Both need png to have written a file first. Each test finds the page to
 * download through AnliDetailActivity.shareUrl, the static field the forms set after a successful
 * submit.
 */
package cn.dorridex.zhuanfa;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad forms: 置入广告, 添加置入广告, URL广告, reached from URL直入 and 文章直入. */
public class AdFormTest extends AppTestBase {

	@Test
	public void formAsksForProductImageThenAdImageThenDescription() throws Exception {
		ZhiruguanggaoActivity f = start(ZhiruguanggaoActivity.class, adForm(ZhiruguanggaoActivity.class, "5"));
		String png = png();
		// Validation runs in a fixed order, product image, then ad image, then description, and
		// each check stops the submit with its own toast.
		click(f, R.id.bt_ok);
		assertEquals(f.getString(R.string.please_choose_code_img), toast());
		pick(f, R.id.rl_add_product_img, png);
		click(f, R.id.bt_ok);
		assertEquals("请选择广告图片", toast());
		pick(f, R.id.rl_add_ad_img, png);
		click(f, R.id.bt_ok);
		assertEquals("请输入描述", toast());
		// After pending work runs, the only /adver/ request is the lookup made when the form
		// opened.
		idleQuietly();
		assertEquals(1, count("/adver/"));
		assertFalse(f.isFinishing());
	}

	@Test
	public void adIsSubmittedWithPickedImagesThenLoadedByBothForms() throws Exception {
		ZhiruguanggaoActivity f = start(ZhiruguanggaoActivity.class, adForm(ZhiruguanggaoActivity.class, "5"));
		assertEquals(1, count("/adver/"));
		// A new article has no ad yet, so the ad preview is hidden.
		assertEquals(View.GONE, f.findViewById(R.id.iv_ad).getVisibility());
		// Writes the picture so the picker has something to list; the returned path is not needed.
		png();
		pickThroughPicker(f, R.id.rl_add_product_img);
		pickThroughPicker(f, R.id.rl_add_ad_img);
		desc(f, "新店开业");
		click(f, R.id.bt_ok);
		waitFor(f::isFinishing);
		assertEquals("提交成功", toast());
		String url = AnliDetailActivity.shareUrl;
		assertTrue(url.startsWith(server.url() + "/share/"));
		String html = new String(get(url), StandardCharsets.UTF_8);
		assertTrue(html.contains("新店开业"));
		List<String> uploads = uploads(html);
		assertEquals(2, uploads.size());
		for (String img : uploads) {
			byte[] b = get(img);
			// JPEG files begin with bytes FF D8; byte 0 as the low byte and byte 1 as the high
			// byte gives 0xD8FF.
			assertEquals("re-encoded as JPEG", 0xD8FF, (b[0] & 0xff) | (b[1] & 0xff) << 8);
		}

		// 添加置入广告: the same form, started by its own intent, finds this ad and updates it
		AddZhiruguanggaoActivity g = start(AddZhiruguanggaoActivity.class, adForm(AddZhiruguanggaoActivity.class, "5"));
		// Opened on the same article, the add form loads the saved description, shows the existing
		// ad image and hides its ad-image slot, so only a product image is picked again.
		assertEquals("新店开业", ((TextView) g.findViewById(R.id.et_desc)).getText().toString());
		assertEquals(View.VISIBLE, g.findViewById(R.id.iv_ad).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.rl_add_ad_img).getVisibility());
		pick(g, R.id.rl_add_product_img, png());
		desc(g, "开业大酬宾");
		click(g, R.id.bt_ok);
		waitFor(g::isFinishing);
		// The update keeps the same share page, and the first picture found on it before is still
		// referenced.
		assertEquals(url, AnliDetailActivity.shareUrl);
		html = new String(get(url), StandardCharsets.UTF_8);
		assertTrue(html.contains("开业大酬宾"));
		assertTrue(html.contains(uploads.get(0)));

		ZhiruguanggaoActivity again = start(ZhiruguanggaoActivity.class, adForm(ZhiruguanggaoActivity.class, "5"));
		assertEquals("开业大酬宾", ((TextView) again.findViewById(R.id.et_desc)).getText().toString());
	}

	@Test
	public void urlArticleGoesThroughItsPageToTheUrlAdForm() throws Exception {
		URLzhiruActivivty u = start(URLzhiruActivivty.class);
		setText(u, R.id.et_nums, "http://mp.weixin.qq.com/s/kaidian");
		click(u, R.id.bt_import_num);
		assertEquals("请输入标题", toast());
		// A missing title stops the form before it starts any activity.
		assertNull(nextStarted(u));
		setText(u, R.id.et_title, "开店心得");
		click(u, R.id.bt_import_num);
		Intent open = nextStarted(u);
		assertTrue(open.getBooleanExtra("isUrlzhiru", false));
		AnliDetailActivity page = start(AnliDetailActivity.class, open);
		assertEquals("http://mp.weixin.qq.com/s/kaidian", shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
		click(page, R.id.bt_ok);
		Intent form = nextStarted(page);
		assertEquals(ZhiruURLguanggaoActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("http://mp.weixin.qq.com/s/kaidian", form.getStringExtra("url"));
		assertEquals("开店心得", form.getStringExtra("wenzhangtitle"));

		ZhiruURLguanggaoActivity f = submitUrlAdForm(form);
		// Unlike the text-article path, the URL path opens no share page after submitting.
		assertNull(nextStarted(f));
		String html = new String(get(AnliDetailActivity.shareUrl), StandardCharsets.UTF_8);
		// The share page joins the article title and URL with the description entered in the form.
		assertTrue(html, html.contains("开店心得") && html.contains("http://mp.weixin.qq.com/s/kaidian") && html.contains("欢迎进店"));
	}

	@Test
	public void textArticleIsSubmittedAndItsSharePageOpens() throws Exception {
		WenzhangzhiruActivivty w = start(WenzhangzhiruActivivty.class);
		setText(w, R.id.et_nums, "第一个月只卖出三单，第二个月学会了写朋友圈。");
		click(w, R.id.bt_import_num);
		assertEquals("请输入标题", toast());
		assertNull(nextStarted(w));
		setText(w, R.id.et_title, "三个月的微商路");
		click(w, R.id.bt_import_num);
		// A text article goes straight to the URL ad form, with no article page in between.
		Intent form = nextStarted(w);
		assertEquals(ZhiruURLguanggaoActivity.class.getName(), form.getComponent().getClassName());

		ZhiruURLguanggaoActivity f = submitUrlAdForm(form);
		Intent share = nextStarted(f);
		assertEquals(AnliDetailActivity.class.getName(), share.getComponent().getClassName());
		// The started page's URI extra is the share URL the form recorded.
		assertEquals(AnliDetailActivity.shareUrl, share.getStringExtra("URI"));
		String html = new String(get(share.getStringExtra("URI")), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("三个月的微商路") && html.contains("第一个月只卖出三单，第二个月学会了写朋友圈。"));
	}

	/**
	 * Used by both article paths: puts the same picture in both slots, enters 欢迎进店, submits and
	 * waits for the form to finish.
	 */
	private ZhiruURLguanggaoActivity submitUrlAdForm(Intent form) throws Exception {
		ZhiruURLguanggaoActivity f = start(ZhiruURLguanggaoActivity.class, form);
		String png = png();
		pick(f, R.id.rl_add_product_img, png);
		pick(f, R.id.rl_add_ad_img, png);
		desc(f, "欢迎进店");
		click(f, R.id.bt_ok);
		waitFor(f::isFinishing);
		assertEquals("提交成功", toast());
		assertTrue(AnliDetailActivity.shareUrl.startsWith(server.url() + "/share/"));
		return f;
	}

	/**
	 * The title extra is always 置入广告; only the activity class and the article id vary.
	 */
	private Intent adForm(Class<?> cls, String article) {
		return new Intent(app, cls).putExtra("id", article).putExtra("title", "置入广告");
	}

	/** A PNG in the device's picture folder, where PickNativePics looks. */
	private static String png() throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File f = new File(dir, "ad.png");
		// A 40 by 30 picture whose left 20 columns are one colour and right 20 columns another.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, x < 20 ? 0xE84E40 : 0x2B8CE0);
		ImageIO.write(img, "png", f);
		return f.getAbsolutePath();
	}

	/** Taps the form's image slot and answers as PickNativePics does. */
	private void pick(Activity form, int slot, String path) {
		click(form, slot);
		nextStarted(form);
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(PickNativePics.class.getName(), started.intent.getComponent().getClassName());
		shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("photos", new ArrayList<String>(Arrays.asList(path))));
		// Idling the main looper lets the form handle the returned picture before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the form's image slot, picks the first picture in PickNativePics and confirms. */
	private void pickThroughPicker(Activity form, int slot) {
		click(form, slot);
		nextStarted(form);
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		PickNativePics picker = Robolectric.buildActivity(PickNativePics.class, started.intent).setup().get();
		GridView grid = picker.findViewById(R.id.gridview);
		// Position 0 can be picked only because png put a picture in the folder the picker lists.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		click(picker, R.id.bt_title_right);
		assertTrue(picker.isFinishing());
		// Hands the picker's own result code and intent back to the form, as the system would.
		shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void desc(Activity form, String text) {
		setText(form, R.id.et_desc, text);
	}

	private static void setText(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The pictures the server stored from uploads, in page order. */
	private List<String> uploads(String html) {
		List<String> out = new ArrayList<String>();
		// Only src values on the test server's /img/ path named u, digits and .png are counted;
		// the server URL is quoted so its dots and colons match literally.
		Matcher m = Pattern.compile("src=\"(" + Pattern.quote(server.url()) + "/img/u\\d+\\.png)\"").matcher(html);
		while (m.find()) out.add(m.group(1));
		return out;
	}
}
