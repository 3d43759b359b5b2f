/*
 * Covers following a device's posts, sharing one of them, and posting and then deleting the user's
 * own post, with the state set to activated before each screen. TheySayActivity fills its list
 * from the test server in pages. FaquanActivity's picture picker is answered directly through the
 * shadow activity. Results are checked through toasts, the clipboard, the started share intent and
 * the list's row count without footers.
 */
package cn.dorridex.zhuanfa;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 一键跟圈, 我的发圈, 我要发圈. */
public class MomentsTest extends AppTestBase {
	/**
	 * A device seeded on the test server with 25 posts, more than the first 20 rows the list
	 * loads.
	 */
	private static final String DEVICE = "3f2b8c1e-7d4a-4e5b-9c6d-1a2b3c4d5e6f"; // seed device with 25 posts

	@Test
	public void followShareAndUnfollowADevice() throws Exception {
		app.setState("1");
		final TheySayActivity a = start(TheySayActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.listview_evaluation);
		// The list stays empty until a device is followed.
		assertEquals(0, rows(list));

		// An unknown device id is refused with a toast before a known one is followed.
		type(a, R.id.et_search, "00000000-no-such-device");
		click(a, R.id.bt_focus);
		waitFor(() -> "设备号不存在".equals(toast()));
		type(a, R.id.et_search, DEVICE);
		click(a, R.id.bt_focus);
		// Following loads 20 posts, and scrolling to the bottom adds the remaining 5.
		waitFor(() -> "关注成功".equals(toast()) && rows(list) == 20);
		a.onSrollToBottom();
		waitFor(() -> rows(list) == 25);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("设备号：" + DEVICE, text(row, R.id.tv_device));
		// Tapping the device label copies the bare id, without the label text.
		row.findViewById(R.id.tv_device).performClick();
		assertEquals(DEVICE, clipboard());
		assertEquals("已复制到粘贴板", toast());

		// The picture count is read before sharing so the share intent's stream list can be
		// matched against it.
		final int pics = ((GridView) row.findViewById(R.id.listview)).getAdapter().getCount();
		row.findViewById(R.id.bt_share).performClick();
		// Sharing first copies the post's title, then sends its pictures as files.
		assertEquals(text(row, R.id.tv_title), clipboard());
		final Intent[] share = new Intent[1];
		// The share intent starts after background work, so the start is awaited and the intent is
		// kept in a one-element array that the lambda can assign.
		waitFor(() -> (share[0] = nextStarted(a)) != null);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share[0].getAction());
		assertEquals("com.tencent.mm", share[0].getComponent().getPackageName());
		List<Uri> images = share[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(3, pics);
		assertEquals(pics, images.size());
		// Each streamed picture must be a non-empty file on disk.
		for (Uri u : images) assertTrue(new File(u.getPath()).length() > 0);

		// Unfollowing asks for confirmation. Once it is accepted, the list empties.
		row.findViewById(R.id.bt_focus).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_yesno_ok).performClick();
		waitFor(() -> rows(list) == 0);
	}

	@Test
	public void shareOfAPostWithoutPicturesCopiesItsTitle() throws Exception {
		String other = "8a9b0c1d-2e3f-4a5b-8c7d-6e5f4a3b2c1d"; // seed device with 6 posts
		// a post another client made without pictures
		new URL(server.url() + "/api/SCSInterface?addcid=" + other + "&title=" + URLEncoder.encode("只有文字", "UTF-8")).openStream().close();
		app.setState("1");
		TheySayActivity a = start(TheySayActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listview_evaluation);
		type(a, R.id.et_search, other);
		click(a, R.id.bt_focus);
		// Six seeded posts plus the added one give 7 rows, and row 0 is the added post.
		waitFor(() -> rows(list) == 7);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("只有文字", text(row, R.id.tv_title));
		// The post has no pictures, so only the copied title and its toast are checked.
		row.findViewById(R.id.bt_share).performClick();
		assertEquals("只有文字", clipboard());
		assertEquals("已复制到粘贴板", toast());
	}

	@Test
	public void postListDeleteOwnMoment() throws Exception {
		app.setState("1");
		FaquanActivity f = start(FaquanActivity.class);
		// The title-bar button opens the own-posts list, marked by the isMy extra.
		click(f, R.id.bt_title_right);
		Intent mine = nextStarted(f);
		assertEquals(TheySayActivity.class.getName(), mine.getComponent().getClassName());
		assertTrue(mine.getBooleanExtra("isMy", false));

		// Empty content is refused first, then missing pictures.
		click(f, R.id.bt_ok);
		assertEquals("请输入内容", toast());
		type(f, R.id.et_content, "新品到货，欢迎选购");
		click(f, R.id.bt_ok);
		assertEquals("请选择图片", toast());
		click(f, R.id.bt_add_pic);
		Intent pick = nextStarted(f);
		assertEquals(PickNativePics.class.getName(), pick.getComponent().getClassName());
		// A 64 by 48 PNG is written to the public pictures folder and returned as the picker's
		// result.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File png = new File(dir, "moment.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(f).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("photos", new ArrayList<String>(Arrays.asList(png.getPath()))));
		assertEquals(1, ((GridView) f.findViewById(R.id.gv_pics)).getAdapter().getCount());
		click(f, R.id.bt_ok);
		// The screen finishes once the server accepts the post.
		waitFor(f::isFinishing);
		assertEquals("提交成功", toast());

		// Reusing the own-posts intent shows the list with the post just made.
		TheySayActivity my = start(TheySayActivity.class, mine);
		final ListView list = (ListView) my.findViewById(R.id.listview_evaluation);
		assertEquals(1, rows(list));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新品到货，欢迎选购", text(row, R.id.tv_title));
		assertEquals(1, ((GridView) row.findViewById(R.id.listview)).getAdapter().getCount());
		// Deleting needs the confirm dialog. A fresh start afterwards shows that the server no
		// longer lists the post.
		row.findViewById(R.id.bt_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_yesno_ok).performClick();
		waitFor(() -> rows(list) == 0);
		assertEquals(0, rows((ListView) start(TheySayActivity.class, mine).findViewById(R.id.listview_evaluation)));
	}

	private static int rows(ListView list) {
		// Footer views are left out, so the count covers posts only.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private String clipboard() {
		// Reads the first item of the primary clip as text. It is called only after a copy has
		// been made.
		return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}
}
