package stubs;

/*
 * The README's start command (an example run, not a test; no assertions):
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-in server (StubServer) on a free port, points the app at it through the
 * "server" setting, launches both homes (MainActivity, MainActivityNew) under Robolectric, prints
 * what each shows and the requests the server served, then stops the server and the Volley queue.
 */

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.dorridex.zhuanfa.MainActivity;
import cn.dorridex.zhuanfa.MainActivityNew;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.network.NetworkManager;
import cn.norvemex.purchase.utils.SharedPreference;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start(0);
		try {
			SharedPreference.saveToSP(RuntimeEnvironment.getApplication(), "server", server.url());
			Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts");
			System.out.println("stub server: " + server.url());
			home("List home (MainActivity)", MainActivity.class, server);
			home("Grid home (MainActivityNew)", MainActivityNew.class, server);
			System.out.println("== requests served (" + server.requests().size() + ")");
			for (String path : server.requests()) System.out.println("  " + path);
		} finally {
			NetworkManager.getInstance().getRequestQueue().stop();
			server.stop();
			if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
		}
	}

	/**
	 * Launches a home and idles the main looper until its login and version answers have arrived
	 * and the server has been quiet for 300 ms (at most 5 s).
	 */
	private void home(String name, Class<? extends Activity> cls, StubServer server) throws InterruptedException {
		MyApplication app = MyApplication.getInstance();
		app.setState(null);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Activity a = Robolectric.buildActivity(cls).setup().get();
		long deadline = System.currentTimeMillis() + 5000, quietSince = System.currentTimeMillis();
		int served = -1;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (server.requests().size() != served) {
				served = server.requests().size();
				quietSince = System.currentTimeMillis();
			}
			if (stateOf(app) != null && ShadowAlertDialog.getLatestAlertDialog() != before
					&& System.currentTimeMillis() - quietSince > 300) break;
			Thread.sleep(10);
		}

		System.out.println("== " + name);
		List<String> texts = new ArrayList<String>();
		texts(a.getWindow().getDecorView(), texts);
		System.out.println("  shows: " + texts);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d != before && d != null) {
			System.out.println("  dialog: " + shadowOf(d).getTitle() + " — " + shadowOf(d).getMessage());
		}
		System.out.println("  activated: " + app.isUserLogin() + " (licence state " + stateOf(app) + ")");
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		android.content.Intent next = shadowOf(a).getNextStartedActivity();
		if (next != null && next.getComponent() != null) System.out.println("  started: " + next.getComponent().getShortClassName());
	}

	/** The licence state the home set from the login answer (null until it arrived). */
	private static String stateOf(MyApplication app) {
		try {
			java.lang.reflect.Field f = MyApplication.class.getDeclaredField("state");
			f.setAccessible(true);
			return (String) f.get(app);
		} catch (Exception e) {
			return null;
		}
	}

	/** Texts of the visible views, in order; list and grid entries through their adapters. */
	private static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s != null && s.toString().trim().length() > 0) out.add(s.toString().trim());
		} else if (v instanceof AdapterView) {
			Adapter ad = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; ad != null && i < ad.getCount(); i++) texts(ad.getView(i, null, (ViewGroup) v), out);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
