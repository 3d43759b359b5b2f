package cn.dorridex.zhuanfa;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.utils.FileUtils;

import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the group, card and fan-platform tests. */
public abstract class CardTestBase extends AppTestBase {

	protected static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** Row i drawn afresh (or into the recycled view). */
	protected static View row(ListView lv, int i, View recycled) {
		return lv.getAdapter().getView(i, recycled, lv);
	}

	protected static View row(ListView lv, int i) {
		return row(lv, i, null);
	}

	protected static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getFooterViewsCount() - lv.getHeaderViewsCount();
	}

	/** Opens the address dialog with the view opener, drags the province picker to its index, OK. */
	protected void pickArea(Activity a, int opener, int province) {
		click(a, opener);
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		View pv = d.findViewById(R.id.pv_address_province);
		float h = 40 * a.getResources().getDisplayMetrics().density, y = 1000;
		long t = SystemClock.uptimeMillis();
		pv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		pv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - (province + 0.5f) * h, 0));
		pv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - (province + 0.5f) * h, 0));
		d.findViewById(R.id.bt_address_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Files saved in the picture folder (or one below it), oldest first. */
	protected static List<File> saved(String sub) {
		File[] fs = new File(FileUtils.getImageFolder(), sub).listFiles(File::isFile);
		List<File> out = new ArrayList<File>(fs == null ? Arrays.<File>asList() : Arrays.asList(fs));
		out.sort((x, y) -> x.getName().compareTo(y.getName()));
		return out;
	}

	/** Waits until the folder holds n more files, then checks the new ones hold the pictures at urls. */
	protected void waitSaved(String sub, int before, String... urls) throws Exception {
		waitFor(() -> saved(sub).size() >= before + urls.length);
		idleQuietly();
		List<File> now = saved(sub);
		org.junit.Assert.assertEquals(before + urls.length, now.size());
		for (int i = 0; i < urls.length; i++) {
			org.junit.Assert.assertArrayEquals(fetch(urls[i]), Files.readAllBytes(now.get(before + i).toPath()));
		}
	}

	/** A form POST to the stub server (test setup or a look at what it holds); answers the body. */
	protected String post(String path, String... kv) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Picks a fresh PNG from the Pictures folder through the screen's picker button (as PickNativePics answers). */
	protected String pickImage(Activity a, int opener) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File f = new File(dir, "pick" + System.nanoTime() + ".png");
		ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", f);
		click(a, opener);
		Intent pick = nextStarted(a);
		org.junit.Assert.assertEquals(PickNativePics.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> photos = new ArrayList<String>(Arrays.asList(f.getPath()));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photos", photos));
		shadowOf(Looper.getMainLooper()).idle();
		return f.getPath();
	}

	protected String deviceId() {
		return app.getDeviceId(app);
	}
}
