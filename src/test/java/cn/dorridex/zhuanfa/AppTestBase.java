/*
 * Gives each Robolectric test its own stub server and contacts provider, points the app at the
 * server before any screen starts, and stops the network queue and image loader afterwards. Tests
 * keep in step with the app through the main looper. click idles it once. waitFor idles until a
 * condition holds, or fails after 10 s. idleQuietly idles until no new request has reached the
 * server for 300 ms, then records that request count as the quiet point that waitForRequest
 * searches from. count, nextStarted, toast and texts then read what the server, the shadowed
 * activity and the view tree hold.
 */
package cn.dorridex.zhuanfa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.network.NetworkManager;
import cn.norvemex.purchase.utils.SharedPreference;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.ContactsStubProvider;
import stubs.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server and the contacts stand-in for each test and points the app at them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected MyApplication app;
	/** Requests served up to the last quiet point. */
	private int quiet;

	@Before
	public void startServer() throws Exception {
		// JUnit makes a new instance for each test, so each test gets its own server and quiet
		// starts at 0.
		server = StubServer.start(0);
		app = MyApplication.getInstance();
		SharedPreference.saveToSP(app, "server", server.url());
		Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts");
	}

	@After
	public void stopServer() {
		// Stopping the request queue and the image loader before the server keeps this test's
		// leftover work from running after the server is gone; destroy is only called when some
		// screen set the loader up.
		NetworkManager.getInstance().getRequestQueue().stop();
		if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
		server.stop();
	}

	/** Idles the main looper until the condition holds (at most 10 s). */
	protected void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			// Each pass runs the callbacks posted to the main thread, such as network answers,
			// before the condition is checked; the sleep lets background threads move on.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Idles until the server has served the given path since the last quiet point, then until quiet. */
	protected void waitForRequest(final String path) throws Exception {
		waitFor(() -> {
			List<String> served = server.requests();
			// Only requests after the quiet point are searched, and the search is a substring
			// search over the joined list text, so a path also matches inside a longer one.
			return served.subList(quiet, served.size()).toString().contains(path);
		});
		// Settling afterwards moves the quiet point past this request, so the next call waits for
		// a new one.
		idleQuietly();
	}

	/** Idles until the server has been quiet for 300 ms, so its answers have arrived. */
	protected void idleQuietly() throws Exception {
		long quietSince = System.currentTimeMillis();
		int served = server.requests().size();
		long deadline = System.currentTimeMillis() + 10000;
		// Ends after 300 ms with no new request, or after 10 s, and never fails; with 5 requests
		// at the start and a sixth at 120 ms, the 300 ms restarts and the loop ends near 420 ms.
		while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 300) {
			shadowOf(Looper.getMainLooper()).idle();
			if (server.requests().size() != served) {
				served = server.requests().size();
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(10);
		}
		// A last idle runs whatever the final answers posted.
		shadowOf(Looper.getMainLooper()).idle();
		quiet = served;
	}

	/**
	 * Matches by substring over every request so far, so count("/wxq") also counts "/Bf/wxqzd".
	 */
	protected int count(String path) {
		int n = 0;
		for (String p : server.requests()) if (p.contains(path)) n++;
		return n;
	}

	protected <T extends Activity> T start(Class<T> cls) throws Exception {
		return start(cls, new Intent(app, cls));
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
		// setup() brings the activity to resumed and visible; idleQuietly then lets the requests
		// it starts be answered before the test reads the screen.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idleQuietly();
		return a;
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles only once, so a request started by the click may still be open; tests follow with
		// waitFor or idleQuietly when they need its answer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Intent nextStarted(Activity a) {
		// Takes the intent off the queue of started activities, so each call returns the next one,
		// and null once all have been read.
		return shadowOf(a).getNextStartedActivity();
	}

	protected String toast() {
		// The latest toast stays until another replaces it, so a check can see one left by an
		// earlier step.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Visible texts under a view, in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden or gone view drops its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			// TextView subclasses such as buttons and edit texts count too, and their text is
			// added even when empty.
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
