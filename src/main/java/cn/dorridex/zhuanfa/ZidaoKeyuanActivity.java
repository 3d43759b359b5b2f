/*
 * Sends a comma-separated list of numbers to the server and writes it into the device contacts,
 * and can later delete those contacts and ask the server to clear them. initData fetches a
 * description that fills tv_desc. The import button posts "savetel"; whether the reply succeeds or
 * fails, the box text goes through formatNums to saveTelAND, which calls writeContacts on a
 * background thread. The clear button deletes matching contacts on a background thread and then
 * posts "delnum". Replies are routed by the request id given to addRequestQueue.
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

public class ZidaoKeyuanActivity extends BaseActivity{

/**
 * Request ids passed to addRequestQueue and read back through tag.getReqId() to pick the branch in
 * the response callbacks; as switch labels they must all differ.
 */
private final int REQUEST_IMPORT_NUMS = 3;
/**
 * No response case handles this id, so a delnum reply only reaches the base class handlers.
 */
private final int REQUEST_CLEAR_NUMS = 4;
private final int REQUEST_DESCS = 5;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_zidaokeyuan);
		initTitleBar(getString(R.string.zidao_keyuan),Constant.DEFAULT_LEFT_BACK,null);
		findViewById(R.id.bt_import_num).setOnClickListener(this);
		findViewById(R.id.bt_clear_num).setOnClickListener(this);
		findViewById(R.id.bt_clear).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		requestDescs();
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
			case R.id.bt_import_num:
				// An empty box stops here with a toast and sends nothing; whitespace-only text
				// passes this check and is then trimmed to an empty tel.
				if(TextUtils.isEmpty(findTextView(R.id.et_nums).getText())){
					showToast(getString(R.string.please_input_numbers));
					return;
				}
				requestImportNums();
				break;
			case R.id.bt_clear_num:
				delContacs();
				break;
			case R.id.bt_clear:
				findTextView(R.id.et_nums).setText("");
				break;
		}
	}
	
	private void requestDescs(){
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "zdky", this);
		addRequestQueue(req, REQUEST_DESCS,new ReqTag.Builder().handleSimpleRes(true));
	}
	
	/**
	 * 上传批量号码
	 */
	private void requestImportNums() {
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "savetel",this);
		// Both savetel and delnum send the device id as cid and the trimmed box text as tel.
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		req.setParam("tel", findTextView(R.id.et_nums).getText().toString().trim());
		addRequestQueue(req, REQUEST_IMPORT_NUMS,new ReqTag.Builder().handleSimpleRes(true));
	}
	
	/**
	 * 请求服务器，清除已经导入的号码
	 */
	private void requestClearNums(){
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "delnum", this);
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		// tel is read when this runs, after the local contacts were deleted, so it is whatever the
		// box holds at that moment, possibly empty.
		req.setParam("tel", findTextView(R.id.et_nums).getText().toString().trim());
		addRequestQueue(req, REQUEST_CLEAR_NUMS,new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	public void onResponseSuccess(ReqTag tag, Object response) {
		super.onResponseSuccess(tag, response);
		switch (tag.getReqId()) {
			case REQUEST_IMPORT_NUMS:
				// The box is read again at reply time rather than captured when the request was
				// sent, so edits made while waiting change what is saved.
				saveTelAND(formatNums(findTextView(R.id.et_nums).getText().toString().trim()));
				break;
			case REQUEST_DESCS:
				setText(R.id.tv_desc, ((JsonElement)response).getAsJsonObject().get("info").getAsString());
				break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError errorMsg, AbstractRequest.MamaHaoError error) {
		super.onResponseFailure(tag, errorMsg, error);
		switch (tag.getReqId()) {
			case REQUEST_IMPORT_NUMS:
				// The same local save runs on failure, so the contacts are written whether or not
				// the server accepted the upload.
				saveTelAND(formatNums(findTextView(R.id.et_nums).getText().toString().trim()));
				break;
		}
	}

	/**
	 * Empty input returns before any toast or progress bar. Provider inserts run on a new plain
	 * thread, and both outcomes post back with runOnUiThread to hide the progress bar and show a
	 * toast.
	 */
	public void saveTelAND(final String contacts){
		if(TextUtils.isEmpty(contacts)){
			return;
		}
		showToast("正在保存");
		showProgressBar(null);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Each comma-separated entry must hold "+": the part before it feeds the name,
					// the part after it is the phone. An entry without "+" makes substring throw,
					// and the catch hides the progress bar and shows 保存失败. Entries written
					// before it remain.
					String[] contact = contacts.split(",");
					for(String con:contact){
						int p = con.indexOf("+");
						writeContacts(con.substring(0, p),con.substring(p+1));
					}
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
	
	String[] zimus = new String[]{"A","B","C","D","E","F","G","H","I","J"};
	// 联系人名由前缀加上 nameOld 第 3~13 位数字对应的字母组成
	public void writeContacts(String nameOld,String phone) {
		StringBuilder name = new StringBuilder("赚法_");
		// nameOld needs digits at positions 3 to 13, or this throws. Example: "赚法_01234567899"
		// gives "赚法_ABCDEFGHIJJ".
		for(int i=3;i<14;i++){
			name.append(zimus[Integer.valueOf(nameOld.subSequence(i, i+1).toString())]);
		}
		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		Uri dataUri = Uri.parse("content://com.android.contacts/data");
		ContentValues values = new ContentValues();
		// An empty raw contact is inserted first, and its new id, parsed from the returned Uri,
		// links the phone row and the name row inserted next; a null insert result makes parseId
		// throw.
		long newId = ContentUris.parseId(resolver.insert(uri, values));
		ContentValues phoneValues = new ContentValues();
		phoneValues.put("raw_contact_id", newId);
		phoneValues.put("mimetype", "vnd.android.cursor.item/phone_v2");
		phoneValues.put("data1", phone == null ? "" : phone);
		resolver.insert(dataUri, phoneValues);

		ContentValues nameValues = new ContentValues();
		nameValues.put("raw_contact_id", newId);
		nameValues.put("mimetype", "vnd.android.cursor.item/name");
		nameValues.put("data1", name == null ? "" : name.toString());
		resolver.insert(dataUri, nameValues);
	}

	/**
	 * 删除已经导入的联系人
	 */
	private void delContacs(){

		showToast("正在删除");
		showProgressBar(null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String[] cols = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
				// Phone rows are read rather than contacts, so a contact with several numbers
				// appears several times and delContacts runs once per row.
				Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cols, null, null, null);
				ContentResolver resolver = getContentResolver();
				Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");

				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					String pname = cursor.getString(nameFieldColumnIndex);
					// Any display name containing 赚法 matches, not only names this screen wrote
					// with the 赚法_ prefix.
					if (pname != null && pname.contains("赚法")) {
						delContacts(pname);
					}
				}
				cursor.close();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressBar(null);
						showToast("删除成功!");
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
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(0);
			// The raw contact delete removes every row with this display name, while the data
			// delete uses only the id of the first row found.
			resolver.delete(uri, "display_name=?", new String[] { name });
			uri = Uri.parse("content://com.android.contacts/data");
			resolver.delete(uri, "raw_contact_id=?", new String[] { id + "" });
		}
		cursor.close();

	}
}
