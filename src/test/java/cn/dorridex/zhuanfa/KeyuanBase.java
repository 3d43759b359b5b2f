package cn.dorridex.zhuanfa;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.widget.PickerView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/** Pickers, list rows and the phone's contacts, as the customer-source tests see them. */
abstract class KeyuanBase extends AppTestBase {

	/** number → name of every phone row in the contacts provider. */
	protected Map<String, String> contacts() {
		Map<String, String> m = new TreeMap<String, String>();
		Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.DISPLAY_NAME}, null, null, null);
		while (c.moveToNext()) m.put(c.getString(0), c.getString(1));
		c.close();
		return m;
	}

	/** A contact of the user's own, not made by the app. */
	protected void addOwnContact(String name, String number) {
		ContentValues r = new ContentValues();
		r.put("contact_id", 100);
		Uri raw = app.getContentResolver().insert(Uri.parse("content://com.android.contacts/raw_contacts"), r);
		Uri data = Uri.parse("content://com.android.contacts/data");
		for (String[] row : new String[][]{{"vnd.android.cursor.item/name", name}, {"vnd.android.cursor.item/phone_v2", number}}) {
			ContentValues v = new ContentValues();
			v.put("raw_contact_id", Long.parseLong(raw.getLastPathSegment()));
			v.put("mimetype", row[0]);
			v.put("data1", row[1]);
			app.getContentResolver().insert(data, v);
		}
	}

	/** The contact name the app gives a number: 赚法_ and its 11 digits as letters A–J. */
	protected static String nameOf(String number) {
		StringBuilder sb = new StringBuilder("赚法_");
		for (char ch : number.substring(0, 11).toCharArray()) sb.append((char) ('A' + ch - '0'));
		return sb.toString();
	}

	protected static PickerView picker(Dialog d, int id) {
		return (PickerView) d.findViewById(id);
	}

	protected static List<String> items(PickerView pv) {
		return ReflectionHelpers.getField(pv, "data");
	}

	/** Taps the picker's item `steps` below the selected one. */
	protected static void tap(PickerView pv, int steps) {
		float y = pv.getHeight() / 2f + steps * 40 * pv.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** Waits for the list picker the server's answer opens; moves `steps` down, confirms, answers its items. */
	protected List<String> pick(int steps) throws Exception {
		waitFor(() -> {
			Dialog shown = ShadowDialog.getLatestDialog();
			return shown != null && shown.isShowing() && shown.findViewById(R.id.pick_view) != null;
		});
		Dialog d = ShadowDialog.getLatestDialog();
		List<String> items = items(picker(d, R.id.pick_view));
		tap(picker(d, R.id.pick_view), steps);
		d.findViewById(R.id.btn_wheel_view_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return items;
	}

	/** In the open address dialog: moves the province `steps` down and confirms. */
	protected void pickAddress(int steps) {
		Dialog d = ShadowDialog.getLatestDialog();
		tap(picker(d, R.id.pv_address_province), steps);
		d.findViewById(R.id.bt_address_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Row position of the list (a fresh row view, as the list would show it). */
	protected static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	protected static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}
}
