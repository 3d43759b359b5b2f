/*
 * Builds a comma-separated list of phone numbers from a seven-digit prefix plus random four-digit
 * suffixes, sends it to the server and writes the entries into the device contacts; it can also
 * remove those contacts again. initData loads a description text when the screen opens. Both
 * success and failure of the import upload lead to saveTelAND, which inserts one raw contact per
 * "name+phone" entry on a background thread, with a name built from a fixed prefix. Clearing
 * deletes, on a background thread, every contact whose display name contains that prefix, then
 * calls requestClearNums on the UI thread. Server calls go through addRequestQueue with an id that
 * the response handlers switch on.
 */
package cn.dorridex.zhuanfa;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class JingzhunKeyuanActivity extends BaseActivity {
	/**
	 * Request ids passed to addRequestQueue and matched in the response handlers;
	 * REQUEST_CLEAR_NUMS has no case in either handler.
	 */
	private final int REQUEST_IMPORT_NUMS = 3, REQUEST_CLEAR_NUMS = 4,
			REQUEST_DESCS = 5;;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_jingzhunkeyuan);
		initTitleBar(getString(R.string.jingzhun_keyuan),
				Constant.DEFAULT_LEFT_BACK, null);
		findViewById(R.id.bt_import_num).setOnClickListener(this);
		findViewById(R.id.bt_clear_num).setOnClickListener(this);
		findViewById(R.id.tv_get_num).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		requestDescs();
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_num:
			requestNums();
			break;
		case R.id.bt_import_num:
			// The import sends the generated list held in et_nums, so an empty box stops here with
			// a toast.
			if (TextUtils.isEmpty(findTextView(R.id.et_nums).getText())) {
				showToast(getString(R.string.please_input_numbers));
				break;
			}
			requestImportNums();
			break;
		case R.id.bt_clear_num:
			delContacs();
			break;
		}
	}

	private void requestNums() {
		String rightNum = findTextView(R.id.et_right_num).getText().toString();
		// The prefix must be exactly 7 characters, so that with a 4-digit suffix each number has
		// 11 digits.
		if (TextUtils.isEmpty(rightNum) || rightNum.length() != 7) {
			showToast(getString(R.string.please_input_numbers));
		} else if (TextUtils.isEmpty(findTextView(R.id.et_num).getText())
				|| "0".equals(findTextView(R.id.et_num).getText().toString())) {
			showToast(getString(R.string.please_input_num));
		} else {
			StringBuilder sb = new StringBuilder();
			Random rand = new Random(System.currentTimeMillis());
			// Capped at 9000 because only 9000 distinct suffixes, 1000 to 9999, exist; a larger
			// count would keep the loop below from ending.
			int length = Math.min(9000, Integer.valueOf(findTextView(R.id.et_num).getText()
					.toString().trim()));
			// Collect distinct random four-digit suffixes (there are 9000)
			List<String> nums = new ArrayList<String>();
			do {
				// Math.random() * 9000 lies in [0, 9000), so adding 1000 gives 1000 to 9999.
				String s = new StringBuilder().append(
						(int) (Math.random() * 9000) + 1000).toString();
				// Duplicates are skipped, so the loop runs until it holds exactly length distinct
				// suffixes.
				if (!nums.contains(s)) {
					nums.add(s);
				}
			} while (nums.size() < length);
			for (int i = 0; i < length; i++) {
				sb.append(",").append(rightNum).append(nums.get(i));
			}
			// Each number is preceded by a comma, so substring(1) drops the leading one; prefix
			// 1381234 with suffixes 5678 and 1000 gives "13812345678,13812341000".
			setText(R.id.et_nums, sb.substring(1));
		}
	}

	private void requestDescs() {
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(
				context, "jzxf", this);
		// The response is expected to be a JSON object whose "info" string goes into tv_desc.
		addRequestQueue(req, REQUEST_DESCS,
				new ReqTag.Builder().handleSimpleRes(true));
	}

	private void requestImportNums() {
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(
				context, "savetel", this);
		// The device id as cid links the uploaded numbers to this device; the clear request sends
		// the same key.
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		req.setParam("tel", findTextView(R.id.et_nums).getText().toString()
				.trim());
		addRequestQueue(req, REQUEST_IMPORT_NUMS,
				new ReqTag.Builder().handleSimpleRes(true));
	}

	private void requestClearNums() {
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(
				context, "delnum", this);
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		req.setParam("tel", findTextView(R.id.et_nums).getText().toString()
				.trim());
		addRequestQueue(req, REQUEST_CLEAR_NUMS,
				new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	public void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_IMPORT_NUMS:
			// The contacts are saved locally whether or not the server accepted the upload, since
			// the failure handler makes the same call.
			saveTelAND(formatNums(findTextView(R.id.et_nums).getText()
					.toString().trim()));
			break;
		case REQUEST_DESCS:
			setText(R.id.tv_desc, ((JsonElement) data).getAsJsonObject()
					.get("info").getAsString());
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error,
			AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId()) {
		case REQUEST_IMPORT_NUMS:
			saveTelAND(formatNums(findTextView(R.id.et_nums).getText()
					.toString().trim()));
			break;
		}
	}

	public void saveTelAND(final String contacts) {
		// An empty string skips saving entirely, with no toast or progress bar.
		if (!TextUtils.isEmpty(contacts)) {
			showToast("正在保存");
			showProgressBar(null);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Each entry has the form "name+phone"
						String[] contact = contacts.split(",");
						// Each entry is split at its first "+": the part before becomes the name
						// source and the part after becomes the phone number.
						for (String con : contact) {
							int p = con.indexOf("+");
							writeContacts(con.substring(0, p),
									con.substring(p + 1));
						}
						// Toasts and the progress bar must be updated on the UI thread, so the
						// results are posted back from the worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideProgressBar(null);
								showToast("保存成功");
							}
						});
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideProgressBar(null);
								showToast("保存失败");
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Digit-to-letter table: index d holds the letter for digit d, so 0 maps to A and 9 to J.
	 */
	String[] zimus = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J" };

	public void writeContacts(String nameOld, String phone) {
		// Contact name: prefix plus digits 3..13 mapped to letters A-J
		StringBuilder name = new StringBuilder();
		name.append("赚法").append('_');
		// Reads characters 3 through 13 of nameOld, eleven in all, and each must be a digit; digit
		// 7 becomes "H". A non-digit throws, and saveTelAND catches the exception.
		for (int i = 3; i < 14; i++) {
			name.append(zimus[Integer.valueOf(nameOld.subSequence(i, i + 1)
					.toString())]);
		}
		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		Uri dataUri = Uri.parse("content://com.android.contacts/data");

		ContentValues values = new ContentValues();
		// Inserting an empty raw contact yields its new id, and the phone and name rows point to
		// it through raw_contact_id.
		long newId = ContentUris.parseId(resolver.insert(uri, values));
		ContentValues phoneValues = new ContentValues();
		phoneValues.put("raw_contact_id", newId);
		// Standard contacts MIME types: data1 holds the number in the phone row and the display
		// name in the name row.
		phoneValues.put("mimetype", "vnd.android.cursor.item/phone_v2");
		phoneValues.put("data1", (phone == null ? "" : phone));
		resolver.insert(dataUri, phoneValues);
		ContentValues nameValues = new ContentValues();
		nameValues.put("raw_contact_id", newId);
		nameValues.put("mimetype", "vnd.android.cursor.item/name");
		nameValues.put("data1", (name == null ? "" : name.toString()));
		resolver.insert(dataUri, nameValues);
	}

	private void delContacs() {
		showToast("正在删除");
		showProgressBar(null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String[] cols = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER };
				// All phone rows are queried; a contact with several numbers appears once per
				// number.
				Cursor testCursor = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						cols, null, null, null);
				ContentResolver resolver = getContentResolver();
				Uri uri = Uri
						.parse("content://com.android.contacts/raw_contacts");

				for (int i = 0; i < testCursor.getCount(); i++) {
					testCursor.moveToPosition(i);
					int nameFieldColumnIndex = testCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					String pname = testCursor.getString(nameFieldColumnIndex);
					// Matching on the prefix inside the display name catches the contacts
					// writeContacts created, and also any other contact whose name contains it.
					if (pname != null && pname.contains("赚法")) {
						delContacts(pname);
					}
				}
				testCursor.close();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressBar(null);
						showToast("删除成功!");
						// The server is told to clear the numbers only after the local deletion
						// loop has finished.
						requestClearNums();
					}
				});
			}
		}).start();
	}

	private void delContacts(String name) {
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(uri, new String[] { "_id" },
				"display_name=?", new String[] { name }, null);
		// The id of the first match is read before deleting, because once the raw contacts are
		// gone the id can no longer be found by name; that id is then used to remove the data
		// rows.
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(0);
			resolver.delete(uri, "display_name=?", new String[] { name });
			uri = Uri.parse("content://com.android.contacts/data");
			resolver.delete(uri, "raw_contact_id=?",
					new String[] { id + "" });
		}
		cursor.close();
	}
}
