/*
 * Checks the app shell: the splash screen, the language switch on the list home and the version
 * update. The splash tests build SplashActivity directly and keep each controller, so the
 * countdowns can be destroyed after the test. The update test answers 更新 in the version dialog
 * twice. The first run has no matching signature and must fail to install. The second registers
 * the same signature for the app and for the downloaded archive, and expects an install intent.
 * lastStarted empties the queue of started intents, so each check sees only what the step under
 * test launched.
 */
package cn.dorridex.zhuanfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.utils.SharedPreference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, language, version update. */
public class ShellTest extends AppTestBase {
	/**
	 * Every splash built in a test, kept so destroySplashes can end each one.
	 */
	private final List<ActivityController<?>> splashes = new ArrayList<ActivityController<?>>();

	@After
	public void destroySplashes() {
		// stops their countdown timers
		for (ActivityController<?> c : splashes) c.destroy();
	}

	private SplashActivity splash() throws Exception {
		// setup() runs create, start and resume, so the splash asks for its guide and starts
		// counting at once.
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		splashes.add(c);
		idleQuietly();
		return c.get();
	}

	@Test
	public void splashShowsGuideCountsDownAndCloses() throws Exception {
		// With guide status "0" there is no guide to show, so the splash closes straight away.
		server.setGuideStatus("0");
		assertTrue(splash().isFinishing());

		server.setGuideStatus("1");
		final SplashActivity a = splash();
		final ImageView image = (ImageView) a.findViewById(R.id.iv_img);
		final TextView time = (TextView) a.findViewById(R.id.tv_time);
		final List<String> shown = new ArrayList<String>();
		waitFor(() -> {
			String t = time.getText().toString();
			// The label is polled faster than it ticks, so each value is recorded once, skipping
			// empty text and repeats of the last one.
			if (!t.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(t))) shown.add(t);
			return a.isFinishing();
		});
		// The countdown shows 4, 3, 2 and 1 before the splash finishes on its own.
		assertEquals("[4, 3, 2, 1]", shown.toString());
		assertTrue(image.getDrawable() != null);

		SplashActivity skipped = splash();
		assertFalse(skipped.isFinishing());
		// The skip button closes a splash that would otherwise still be counting.
		click(skipped, R.id.jump);
		assertTrue(skipped.isFinishing());

		SplashActivity tapped = splash();
		click(tapped, R.id.iv_img);
		Intent web = nextStarted(tapped);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// Tapping the guide image opens its page in WebViewActivity and closes the splash.
		assertEquals("http://host.example/Index/ydinfo", web.getStringExtra("URI"));
		assertTrue(tapped.isFinishing());
	}

	@Test
	public void englishPickedRestartsHomeInEnglish() throws Exception {
		final MainActivity a = start(MainActivity.class);
		// The language button only becomes visible after the home's startup requests have
		// answered, so the test waits before tapping it.
		waitFor(() -> a.findViewById(R.id.bt_language).getVisibility() == View.VISIBLE);
		click(a, R.id.bt_language);
		Dialog picker = ShadowDialog.getLatestDialog();
		// Offset 1 taps the row below the selected one, which picks English.
		pick(picker.findViewById(R.id.pick_view), 1);
		picker.findViewById(R.id.btn_wheel_view_ok).performClick();

		assertEquals("English", SharedPreference.getString(app, "language"));
		assertTrue(a.isFinishing());
		Intent restart = lastStarted(a);
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// The restart intent is started by hand, because Robolectric records started activities
		// but does not launch them.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertEquals(Locale.ENGLISH, home.getResources().getConfiguration().locale);
		assertEquals("English", ((TextView) home.findViewById(R.id.bt_language)).getText().toString());
	}

	@Test
	public void updateInstallsOnlyAnApkSignedLikeTheApp() throws Exception {
		MainActivity a = update();
		// The first download is signed like nothing the app knows, so it ends in a failure toast
		// and starts no installer.
		waitFor(() -> "下载失败".equals(toast()));
		// One request for the update file so far; the second run below makes it two.
		assertEquals(1, count("/apk/app.apk"));
		assertEquals(null, lastStarted(a));

		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		Signature[] signatures = {new Signature("30820122")};
		// The same signature array is given to the installed app and to the archive read from
		// update.apk, so the check compares equal values.
		pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = signatures;
		File apk = new File(app.getExternalCacheDir(), "update.apk");
		pm.setPackageArchiveInfo(apk.getPath(), archive);
		final MainActivity b = update();
		final Intent[] install = new Intent[1];
		// The install is started asynchronously after the download, so the test polls, keeping the
		// latest intent in a one-element array the lambda can write.
		waitFor(() -> (install[0] = lastStarted(b)) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(2, count("/apk/app.apk"));
	}

	/** Starts the list home and answers 更新 to its version dialog. */
	private MainActivity update() throws Exception {
		MainActivity a = start(MainActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Intents the home started before the dialog are dropped, so a later lastStarted sees only
		// what the update launched.
		lastStarted(a);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否更新", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted to the main looper before the caller starts
		// waiting.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The latest started activity (or null); forgets the earlier ones. */
	private Intent lastStarted(Activity a) {
		Intent last = nextStarted(a);
		while (nextStarted(a) != null) ;
		return last;
	}

	/** Taps the picker's item at offset rows below the selected one (PickerView selects by tap). */
	static void pick(View picker, int offset) {
		// Taking each row as 40 dp, offset rows below the centre lie offset × 40 × density pixels
		// down; at density 1.5 and offset 1 that is 60 px below half the height.
		float y = picker.getHeight() / 2f + offset * 40 * picker.getResources().getDisplayMetrics().density;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, with the same timestamps, make a tap and not a drag.
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
	}
}
