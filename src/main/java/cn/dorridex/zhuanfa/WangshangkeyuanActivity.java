/*
 * Loads phone-number lists page by page from listUrl and splits each response into groups of 50,
 * each shown as a row. A row's button writes that group's entries into the device contacts under
 * names prefixed 赚法_. The first request goes out from initData, and another each time
 * onSrollToBottom fires. onResponseSuccess appends groups to the shared datas list that the
 * adapter displays. Saving contacts and the clear button's deletion both run on a new background
 * thread and report back through runOnUiThread.
 */
package cn.dorridex.zhuanfa;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.network.AbstractRequest;
import cn.norvemex.purchase.network.PureListRequest;
import cn.norvemex.purchase.network.ReqTag;
import cn.norvemex.purchase.network.entity.MamaHaoServerError;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.PageLoadUtil;
import cn.norvemex.purchase.widget.FooterListViewUtil;
import cn.norvemex.purchase.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class WangshangkeyuanActivity extends BaseActivity implements FooterListViewUtil.FooterScrollListener,
		AdapterView.OnItemClickListener{
	// 数据对象定义成成员变量
	protected List<WangshangDatas> datas;
	/**
	 * Request id passed to addRequestQueue and matched in both response callbacks to route the
	 * list request.
	 */
	private final int REQUEST_DATAS = 0;
	private MyListView listview;
	private CommonAdapter<WangshangDatas> adapter;
	private PageLoadUtil pageLoadUtil;
	/** 标题和号码列表地址, 靓号客源/超级客源在 super.initView() 前改写 */
	protected String keyuanTitle = "网商客源", listUrl = "http://phonelist-server.example/Home/Ios/phonelist";
	


	@Override
	protected void initView() {
		setContentView(R.layout.activity_wangshangkeyuan);
		initTitleBar(keyuanTitle, Constant.DEFAULT_LEFT_BACK, null);

		findViewById(R.id.bt_clear_num).setOnClickListener(this);
		listview = (MyListView) findViewById(R.id.listview);
		listview.setOnMyScrollListener(this, true, true);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		datas = new ArrayList<WangshangDatas>();
		// Each row shows a group title and one button, and the button's click reaches processClick
		// below with that row's WangshangDatas.
		adapter = new CommonAdapter<WangshangDatas>(context, datas, R.layout.item_wangshangkeyuan) {

			@Override
			public void convert(BaseViewHolder holder, WangshangDatas itemData, int position, ViewGroup parent) {
				holder.setText(R.id.tv_title, itemData.title);
				addClickListener(holder.getView(R.id.bt_listen_now),position);
			}

			@Override
			public void processClick(int viewId, WangshangDatas itemData) {
				super.processClick(viewId, itemData);
				// Joins the group's non-empty numbers with a leading comma, then substring(1)
				// drops it: for nums [a, "", b] the builder holds ",a,b" and saveTelAND gets
				// formatNums("a,b"). A group whose entries are all empty leaves the builder empty,
				// so nothing is saved.
				StringBuilder sb = new StringBuilder();
				int size = itemData.nums.size();
				for (int i = 0; i < size; i++) {
					String n = itemData.nums.get(i);
					if(!TextUtils.isEmpty(n)){
						sb.append(",").append(n);
					}
				}
				if(!TextUtils.isEmpty(sb)&&sb.length()>1){
					saveTelAND(formatNums(sb.substring(1)));
				}
			}
			
		};
		listview.setAdapter(adapter);
		pageLoadUtil = new PageLoadUtil(500);
		requestGoodsDatas(true);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_clear_num:
			// Removes every contact whose name contains 赚法, including those written by
			// writeContacts, on a background thread.
			delContacs();
			break;

		default:
			break;
		}
	}

	private void requestGoodsDatas(boolean isRefresh) {
		// Page state must be updated before its current page is read into the p parameter; only a
		// refresh shows the progress bar, a scroll-to-bottom load does not.
		pageLoadUtil.updataPage(isRefresh);
		if (isRefresh) {
			showProgressBar(null);
		}
		PureListRequest<String, MamaHaoServerError> req = new PureListRequest<String, MamaHaoServerError>(context,
						"phonelist",this, String.class, listUrl);
		req.setParam("p", String.valueOf(pageLoadUtil.getCurrentPage()));
		addRequestQueue(req, REQUEST_DATAS,new ReqTag.Builder().handleSimpleRes(true));
	}

	@Override
	public void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			// The cast holds because the request was built with String.class.
			List<String> newDatas = (List<String>) data;
			pageLoadUtil.handleDatas(datas, null);
				// 每50个号码分为一组
				int zuNum = newDatas.size()/50+(newDatas.size()%50==0?0:1);
				for (int i = 0; i < zuNum; i++) {
					List<String> nums = new ArrayList<String>();
					// Only the last group may be shorter than 50, so it runs to the end of the
					// list instead of to (i+1)*50.
					if(i==(zuNum-1)){
						for (int j = i*50; j < newDatas.size(); j++) {
							nums.add(newDatas.get(j));
						}
					}else{
						for (int j = i*50; j < (i+1)*50; j++) {
							nums.add(newDatas.get(j));
						}
					}
					// Group titles count from 第1组 within each response, since i restarts at 0 for
					// every page.
					datas.add(new WangshangDatas("第"+(i+1)+"组", nums));
				}
			// Footer state 1 is set while more data is expected, and 2 once the last page has
			// arrived.
			if (pageLoadUtil.judgeHasMoreData(newDatas)) {
				listview.setFooterState(1);
			} else {
				listview.setFooterState(2);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			// A failed load that is not a reset puts the footer back to state 1, the same state
			// used when more pages remain.
			if (!pageLoadUtil.isResetData()) {
				listview.setFooterState(1);
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onSrollToBottom() {
		requestGoodsDatas(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * One list row: a display title and the up-to-50 entries that its button saves.
	 */
	public class WangshangDatas {
		String title;
		List<String> nums;
		public WangshangDatas(String title,List<String> nums) {
			this.title = title;
			this.nums = nums;
		}
	}
	
	/**
	 * Expects comma-separated entries, each of the form name+phone, split at the first plus sign.
	 * An entry without a plus sign makes indexOf return -1 and substring throw, and the catch then
	 * reports 保存失败. Entries written before a failure stay in the contacts, because each
	 * writeContacts call inserts on its own.
	 */
	public void saveTelAND(final String contacts) {
		if(TextUtils.isEmpty(contacts))return;
		showToast("正在保存");
		showProgressBar(null);
		new Thread(new Runnable(){
			@Override
			public void run() {
				
				try {
					String[] datas = contacts.split(",");
					for (String data : datas) {
						int p = data.indexOf("+");
						writeContacts(data.substring(0,p), data.substring(p+1));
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
	
	/**
	 * Letters indexed by digit value, so digit 0 maps to A and 9 to J; writeContacts uses this to
	 * turn digits into a name.
	 */
	String[] zimus = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J" };

	/**
	 * 向通讯录中插入联系人信息
	 */
	public void writeContacts(String nameOld, String phone) {
		// Reads characters 3 through 13 of nameOld (11 characters), each of which must be a digit:
		// for those characters 01234567890 the name becomes 赚法_ABCDEFGHIJA. A shorter string or a
		// non-digit throws, and the caller's catch turns that into a failure toast.
		StringBuilder name = new StringBuilder();
		name.append("赚法_");
		for (int i = 3; i < 14; i++) {
			name.append(zimus[Integer.valueOf(nameOld.subSequence(i, i + 1).toString())]);
		}
		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		Uri dataUri = Uri.parse("content://com.android.contacts/data");
		// 向通讯录中插入一个空的联系人
		ContentValues values = new ContentValues();
		// The empty raw contact is inserted first because the phone and name data rows below need
		// its id as raw_contact_id.
		long newId = ContentUris.parseId(resolver.insert(uri, values));
		// 插入手机号
		ContentValues phoneValues = new ContentValues();
		phoneValues.put("raw_contact_id", newId);
		phoneValues.put("mimetype", "vnd.android.cursor.item/phone_v2");
		phoneValues.put("data1", phone == null ? "" : phone);
		resolver.insert(dataUri, phoneValues);
		// 插入姓名
		ContentValues nameValues = new ContentValues();
		nameValues.put("raw_contact_id", newId);
		nameValues.put("mimetype", "vnd.android.cursor.item/name");
		nameValues.put("data1", name == null ? "" : name.toString());
		resolver.insert(dataUri, nameValues);
	}
	
	private void delContacs() {
		showToast("正在删除");
		showProgressBar(null);
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				String[] cols = { Phone.DISPLAY_NAME, Phone.NUMBER };
				// Display names are read from phone rows, so a contact without any phone number is
				// never visited here.
				Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, cols, null, null, null);
				ContentResolver resolver = getContentResolver();
				Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					int nameFieldColumnIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
					String pname = cursor.getString(nameFieldColumnIndex);
					// A contact with several phone rows matches once per row; after the first call
					// deletes it, later lookups by that name find nothing.
					if(pname != null && pname.contains("赚法")){
						delContacts(pname);
					}
				}
				cursor.close();
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						hideProgressBar(null);
						showToast("删除成功!");
					}});
			
			
				
			}}).start();
	}
	
	private void delContacts(String name) {
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver = getContentResolver();
		// Looks up raw contacts by exact display name. Only the first match's id is used to delete
		// data rows, while the raw-contact delete removes every raw contact with that name.
		Cursor cursor = resolver.query(uri, new String[] { Contacts._ID }, Data.DISPLAY_NAME + "=?",
				new String[] { name }, null);
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(0);
			resolver.delete(uri, Data.DISPLAY_NAME + "=?", new String[] { name });
			uri = Uri.parse("content://com.android.contacts/data");
			resolver.delete(uri, ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[] { id + "" });
		}
		cursor.close();
	}
	
}
