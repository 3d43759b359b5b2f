/*
 * Builds a list of phone numbers for a chosen region and saves it to the device contacts. The user
 * picks a province and city in an address dialog, then a prefix from the server's "hd" list, then
 * a second segment from the "jzhd" list for that prefix's id, and enters a count. requestNums
 * joins prefix, segment and random distinct four-digit endings into a comma-separated list in
 * et_nums. Importing posts that list with the device id to "savetel" and, on success or failure,
 * writes the formatted entries as contacts on a worker thread. Clearing deletes contacts whose
 * name contains "赚法" and then calls "delnum"; changing region resets both number choices.
 */
package cn.dorridex.zhuanfa;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.dialog.ChoiceAddressDialog;
import cn.norvemex.purchase.dialog.ChoiseBabySex;
import cn.norvemex.purchase.domain.NumData;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.JsonElementRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.widget.PickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ZhongguoKeyuanActivity extends BaseActivity implements ChoiceAddressDialog.OnForResultCallBack {
	/**
	 * Request ids given to addRequestQueue and matched against tag.getReqId() in the response
	 * callbacks.
	 */
	private final int REQUEST_DATAS = 0;
	private final int REQUEST_DATAS2 = 1;
	private final int REQUEST_IMPORT_NUMS = 3;
	private final int REQUEST_CLEAR_NUMS = 4;
	private String province;
	private String city;
	/**
	 * Server id (pid) of the chosen prefix, taken from the part after "+"; an empty value means no
	 * prefix is chosen, and both the second request and number generation refuse to run.
	 */
	private String num;
	/**
	 * showNum is the prefix text shown and used in generated numbers; rightNum is the chosen
	 * second segment.
	 */
	private String showNum;
	private String rightNum;
	private ChoiceAddressDialog mDialog;
	private ChoiseBabySex mDialogSex;
	/**
	 * Picker caches: nums holds "display+pid" strings from "hd", rightNums the segments for the
	 * current prefix; an empty list makes the next tap fetch again.
	 */
	private List<String> nums = new ArrayList<String>();
	private List<String> rightNums = new ArrayList<String>();
	private TextView tv_sex;
	/**
	 * Indexed by a digit 0–9 to get letters A–J; writeContacts turns digits of an entry into a
	 * contact name with it.
	 */
	String[] zimus = {"A","B","C","D","E","F","G","H","I","J"};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_zhongguokeyuan);
		initTitleBar(getString(R.string.zhongguo_keyuan),Constant.DEFAULT_LEFT_BACK,null);
		findViewById(R.id.rl_province).setOnClickListener(this);
		findViewById(R.id.rl_city).setOnClickListener(this);
		findViewById(R.id.rl_all_num).setOnClickListener(this);
		findViewById(R.id.rl_right_num).setOnClickListener(this);
		findViewById(R.id.bt_import_num).setOnClickListener(this);
		findViewById(R.id.bt_clear_num).setOnClickListener(this);
		findViewById(R.id.tv_get_num).setOnClickListener(this);
		findViewById(R.id.rl_sex).setOnClickListener(this);
		tv_sex = findTextView(R.id.tv_sex);
		
		// The dialog also shows areas, and its choice comes back through onCallBack because this
		// activity is its callback.
		mDialog=new ChoiceAddressDialog(this,R.style.dialog_re);
		mDialog.setIsShowArea(true);
		mDialog.setOnForResultCallBack(this);
	}

	@Override
	protected void initData() {
		mDialogSex=new ChoiseBabySex(this, R.style.dialog_sex);
		mDialogSex.setOnForResultCallBack(new ChoiseBabySex.OnForResultCallBack() {
			@Override
			public void onCallBack(int result) {
				// A result of 2 shows one label; any other value shows the other.
				tv_sex.setText(result==2?"美女":"帅哥");
			}
		});
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.rl_sex: //性别
			mDialogSex.show();
			break;
		case R.id.tv_get_num: // 生成
			requestNums();
			break;
		case R.id.bt_import_num: // 导入
			if(TextUtils.isEmpty(findTextView(R.id.et_nums).getText())){
				showToast(getString(R.string.please_input_numbers));
			}else{
				requestImportNums();
			}
			break;
		case R.id.bt_clear_num: // 清空
			delContacs();
			break;
		// Province and city rows open the same dialog, as both are picked together there.
		case R.id.rl_province:
			// 选择省份
			mDialog.show();
			break;
		case R.id.rl_city:
			// 选择地市
			mDialog.show();
			break;
		case R.id.rl_all_num:
			// 选择位
			if (nums.size() > 0) {
				showPickerDialog(0, nums);
			} else {
				requestGoodsDatas();
			}
			break;
		case R.id.rl_right_num:
			if (rightNums.size() > 0) {
				showPickerDialog(1, rightNums);
			} else {
				requestGoodsDatas2();
			}
			break;
		}
	}
	/**请求数据*/
	private void requestGoodsDatas() {
		if (TextUtils.isEmpty(province)) {
			showToast(getString(R.string.please_choose_city));
		} else {
			showProgressBar(null);
			PureListRequest<NumData, MamaHaoServerError> req = new PureListRequest<NumData, MamaHaoServerError>(context, "hd", this, NumData.class);
			req.setParam("pro", province);
			req.setParam("city", city);
			addRequestQueue(req, REQUEST_DATAS, new ReqTag.Builder().handleSimpleRes(true));
		}
	}
	/**请求数据*/
	private void requestGoodsDatas2() {
		if (TextUtils.isEmpty(province)) {
			showToast(getString(R.string.please_choose_city));
		} else if(TextUtils.isEmpty(num)) {
			showToast(getString(R.string.please_choose_num));
		}else{
			showProgressBar(null);
			// Keyed only by the pid of the chosen prefix, not by region.
			PureListRequest<NumData, MamaHaoServerError> req = new PureListRequest<NumData, MamaHaoServerError>(context, "jzhd", this, NumData.class);
			req.setParam("pid", num);
			addRequestQueue(req, REQUEST_DATAS2, new ReqTag.Builder().handleSimpleRes(true));
		}
	}
	/**生成号码*/
	private void requestNums() {
		if (TextUtils.isEmpty(province)) {
			showToast(getString(R.string.please_choose_city));
		} else if(TextUtils.isEmpty(num)) {
			showToast(getString(R.string.please_choose_num));
		}else if(TextUtils.isEmpty(rightNum)) {
			showToast(getString(R.string.please_choose_right_num));
		} else if(TextUtils.isEmpty(findTextView(R.id.et_num).getText())
				|| "0".equals(findTextView(R.id.et_num).getText().toString())){
			showToast(getString(R.string.please_input_num));
		}else {
			StringBuilder nums = new StringBuilder();
			Random ran = new Random(System.currentTimeMillis());
			// Capped at 9000 because only 9000 four-digit endings (1000–9999) exist; with a larger
			// count the loop below could never finish. Example: input 12000 gives 9000.
			int xiaozhuan = Math.min(9000, Integer.valueOf(findTextView(R.id.et_num).getText().toString().trim()));
			List<String> mList = new ArrayList<String>();
			// 生成不重复的四位尾号 (共9000个)
			do {
				// Math.random()*9000 truncates to 0–8999, plus 1000 gives 1000–9999; repeats are
				// skipped by the contains check.
				String m = new StringBuilder().append((int)(Math.random()*9000)+1000).toString();
				if (!mList.contains(m)) {
					mList.add(m);
				}
			} while (mList.size()< xiaozhuan);
			for (int i = 0; i < xiaozhuan; i++) {
				// Each entry gets a leading comma, dropped by substring(1). Example: prefix "138",
				// segment "1234", endings 5678 and 1001 give "13812345678,13812341001".
				nums.append(",").append(showNum).append(rightNum).append(mList.get(i));
			}
			setText(R.id.et_nums, nums.substring(1));
		}
	}
	/**保存联系人*/
	private void requestImportNums() {
		showProgressBar(null);
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "savetel", this);
		// The device id keys the upload, and requestClearNums sends the same id.
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		req.setParam("tel", findTextView(R.id.et_nums).getText().toString().trim());
		addRequestQueue(req, REQUEST_IMPORT_NUMS);
	}
	/**清空号码*/
	private void requestClearNums() {
		JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "delnum", this);
		req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
		addRequestQueue(req, REQUEST_CLEAR_NUMS);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onResponseSuccess(ReqTag tag, Object object) {
		super.onResponseSuccess(tag, object);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			List<NumData> newDatas = (List<NumData>) object;
			for (NumData d : newDatas) {
				// Stored as "display+pid" so the picker shows one string and the OK handler can
				// split it at the first "+".
				nums.add(d.getNum() + "+" + d.getPid());
			}
			showPickerDialog(0,nums);
			break;
		case REQUEST_DATAS2:
			List<NumData> newDatas2 = (List<NumData>) object;
			for (NumData d : newDatas2) {
				rightNums.add(d.getNum());
			}
			showPickerDialog(1,rightNums);
			break;
		case REQUEST_IMPORT_NUMS:
			// Reads et_nums when the response arrives, so edits made while the request was pending
			// are saved.
			saveTelAND(formatNums(findTextView(R.id.et_nums).getText().toString().trim()));
			break;
		case REQUEST_CLEAR_NUMS:
			
			break;

		default:
			break;
		}
	};
	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId()) {
		case REQUEST_IMPORT_NUMS:
			// A failed upload still saves the numbers locally, the same as success.
			saveTelAND(formatNums(findTextView(R.id.et_nums).getText().toString().trim()));
			break;
		case REQUEST_CLEAR_NUMS:
			break;
		}
	}
	/** 设置号码 */
	private void showPickerDialog(final int type, List<String> list) {
		// One-element array lets the anonymous listener store the latest selection for the OK
		// handler.
		final String[] result = new String[1];
		View outerView = LayoutInflater.from(this).inflate(R.layout.dialog_machine_lease_picker_view, null);
		final PickerView pv = (PickerView) outerView.findViewById(R.id.pick_view);
		pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				result[0] = text;
			}
		});
		pv.setData(list);
		final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		dialog.setContentView(outerView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);// 此处可以设置dialog显示的位置
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();

		Button btnCancel = (Button) outerView.findViewById(R.id.btn_wheel_view_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button btnOk = (Button) outerView.findViewById(R.id.btn_wheel_view_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (type == 0) {
					// Splits at the first "+": "138+12" gives num "12" and showNum "138".
					num = result[0].substring(result[0].indexOf("+") + 1);
					showNum = result[0].substring(0, result[0].indexOf("+"));
					setText(R.id.tv_num, showNum);
					// The segment belongs to the old prefix, so it and its cache are dropped to
					// force a fresh "jzhd" request.
					rightNum = "";
					rightNums.clear();
					setText(R.id.tv_right_num, getString(R.string.right_num));
				} else {
					rightNum = result[0];
					setText(R.id.tv_right_num, rightNum);
				}
				dialog.cancel();
			}
		});
	}
	@Override
	public void onCallBack(boolean isSucced, String province, String city, String area) {
		if (isSucced) {
			String proStr=province.trim();
			String cityStr=city.trim();
			// Strips one trailing 省, then one trailing 市, so "北京市" becomes "北京".
			if(proStr.endsWith("省")){
				proStr=proStr.substring(0,proStr.length() -1);
			}
			if(proStr.endsWith("市")){
				proStr=proStr.substring(0,proStr.length() -1);
			}
			// City loses a trailing 市 or 地区; for example "大兴安岭地区" becomes "大兴安岭".
			if(cityStr.endsWith("市")){
				cityStr=cityStr.substring(0,cityStr.length() -1);
			}
			if(cityStr.endsWith("地区")){
				cityStr=cityStr.substring(0,cityStr.length() -2);
			}
			// Any city containing 乌兰察布 is set to "乌兰察布市", keeping its 市 unlike other cities.
			if(cityStr.contains("乌兰察布")){
				cityStr="乌兰察布市";
			}
			// Picking the same region again keeps the current number choices; a new region clears
			// both and their caches.
			if (!proStr.trim().equals(this.province)
					|| !cityStr.trim().equals(this.city)) {
				num = "";
				nums.clear();
				setText(R.id.tv_num, getString(R.string.all_num));
				rightNum = "";
				rightNums.clear();
				setText(R.id.tv_right_num, getString(R.string.right_num));
				this.province = proStr.trim();
				this.city = cityStr.trim();
				setText(R.id.tv_province,proStr);
				setText(R.id.tv_city,cityStr);
			}
		}
	}
	/**保存电话安卓版*/
	public void saveTelAND(final String contacts) {
		// An empty string does nothing, with no toast.
		if (!TextUtils.isEmpty(contacts)) {
			showToast("正在保存");
			showProgressBar(null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String[] cons = contacts.split(",");
						for (String con : cons) {
							// Text before the first "+" is the name source and text after it the
							// phone; an entry without "+" makes substring throw, which the catch
							// reports as failure, leaving contacts already written in place.
							int p = con.indexOf("+");
							writeContacts(con.substring(0,p),con.substring(p+1));
						}
						// Progress and toasts are posted to the main thread because this runs on a
						// worker thread.
						runOnUiThread(new Runnable() {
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
	/**写联系人*/
	public void writeContacts(String nameOld, String phone) {
		StringBuilder name = new StringBuilder();
		name.append("赚法_");
		// Characters 3 through 13 must each be a digit, so the source needs at least 14
		// characters; a non-digit throws NumberFormatException. Example: "13800124567" there gives
		// "赚法_BDIAABCEFGH".
		for(int i = 3;i < 14;i++){
			name.append(zimus[Integer.valueOf(nameOld.subSequence(i, i+1).toString())]);
		}
		 ContentResolver resolver = getContentResolver();
         // 通讯录中的一个联系人对应着RawContact表中的一条数据
         Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
         Uri dataUri = Uri.parse("content://com.android.contacts/data");

         //往通讯录中插入数据,需要向两张表中插入数据
         //先需要在RawContact中插入一个空行, 获得这个id,然后使用这个id插入数据;
         ContentValues values = new ContentValues();
         //插入到联系人表中
         long newId = ContentUris.parseId(resolver.insert(uri, values));

         //往data表中插入数据, 需要存入新插入的联系人的id
         values = new ContentValues();
         values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, newId);
         //表示插入电话号码
         values.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, "vnd.android.cursor.item/phone_v2");
         //插入电话号码
         values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone == null ? "" : phone);

         //插入电话表
         resolver.insert(dataUri, values);

         //插入姓名
         values = new ContentValues();
         values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, newId);
         //声明要插入姓名
         values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, "vnd.android.cursor.item/name");
         values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name == null ? "" : name.toString());
         // Name row, so the contact shows the generated name that delContacs later matches.
         resolver.insert(dataUri, values);
	}
	/**删除所有通讯录*/
	private void delContacs(){
		showToast("正在删除");
		showProgressBar(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] cols = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
				// Queries phone rows, so a contact with several numbers appears several times;
				// later calls for the same name find no raw contact and do nothing.
				Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cols, null, null, null);
				ContentResolver resolver = getContentResolver();
				Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					//得到联系人姓名
					int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					String pname = cursor.getString(nameFieldColumnIndex);
					// Matches any name containing 赚法, including contacts not written by
					// writeContacts.
					if(pname != null && pname.contains("赚法")){
						delContacts(pname);
					}
				}
				cursor.close();
	            runOnUiThread(new Runnable() {
					public void run() {
						hideProgressBar(null);
						showToast("删除成功!");
						// The server is asked to clear only after local deletion has finished.
						requestClearNums();
					}
				});
			}
		}).start();
	}
	//删除联系人
    private void delContacts(String name){
    	Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
    	ContentResolver resolver = getContentResolver();
    	// Looks up raw contacts by display name; the delete below removes every match, but data
    	// rows only for the first id found.
    	Cursor cursor = resolver.query(uri, new String[]{"_id"}, "display_name=?", new String[]{name}, null);
    	if (cursor.moveToFirst()) {
    		int id = cursor.getInt(0);
    		resolver.delete(uri, "display_name=?", new String[]{name});
    		uri = Uri.parse("content://com.android.contacts/data");
    		resolver.delete(uri, "raw_contact_id=?", new String[]{id + ""});
    	}
    	cursor.close();
    }
}
