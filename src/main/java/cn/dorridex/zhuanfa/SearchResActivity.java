/*
 * Shows a paged list of search results for the "key" intent extra, each row with a name, a phone
 * number, a source site and a checkbox, and lets the user bulk-write the checked numbers into the
 * device contacts or remove them again. Scrolling to the bottom requests the next page, and each
 * response is handed with the shared datas list to the paging helper before the adapter is
 * refreshed. Import builds a comma-separated string in processClick. saveTelAND splits that string
 * on a background thread, and writeContacts inserts one raw contact per entry, with a phone row
 * and a name row. Clearing scans the contacts for names containing 赚法 and deletes each match by
 * display name.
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
import cn.norvemex.purchase.widget.MyCheckBox;
import cn.norvemex.purchase.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SearchResActivity extends BaseActivity implements FooterListViewUtil.FooterScrollListener,
		AdapterView.OnItemClickListener {

	private MyListView listview;
	/**
	 * Never reassigned after initData, so the adapter, the paging helper and the import loop all
	 * work on the same list object.
	 */
	protected List<SearchResData> datas;
	private CommonAdapter<SearchResData> adapter;
	private PageLoadUtil pageLoadUtil;
	/**
	 * Request id checked in both response callbacks to pick out results of the list request.
	 */
	private final int REQUEST_DATAS = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_res);
		initTitleBar("客源搜索结果列表", Constant.DEFAULT_LEFT_BACK, null);
		findViewById(R.id.bt_import_num).setOnClickListener(this);
		findViewById(R.id.bt_clear_num).setOnClickListener(this);
		listview = (MyListView) findViewById(R.id.listview);
		// This activity receives the footer callbacks, so onSrollToBottom drives the loading of
		// later pages.
		listview.setOnMyScrollListener(this, true, true);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		datas = new ArrayList<SearchResData>();
		adapter = new CommonAdapter<SearchResData>(context, datas,
				R.layout.item_searchres) {
			@Override
			public void convert(BaseViewHolder holder, SearchResData itemData,
					int position, ViewGroup parent) {
				holder.setText(R.id.tv_name, itemData.getName());
				holder.setText(R.id.tv_phone, "电 话:" + itemData.getPhone());
				holder.setText(R.id.tv_web_address,
						"信息来源:" + itemData.getWebname());
				MyCheckBox checkbox=(MyCheckBox) holder.getView(R.id.checkbox);
				// The tick is redrawn from the item's isSel on every bind, so a reused row does
				// not keep a stale state.
				checkbox.setIsChecked(itemData.isSel());
				// 选中
				addClickListener(holder.getView(R.id.checkbox), position);
			}

			@Override
			public void processClick(int viewId, SearchResData itemData) {
				super.processClick(viewId, itemData);
				switch (viewId) {
				case R.id.checkbox://选中取消
					// Toggling only flips the item's flag; notifyDataSetChanged then rebinds the
					// rows so convert shows the new state.
					itemData.setSel(!itemData.isSel());
					SearchResActivity.this.adapter.notifyDataSetChanged();
					break;
				}
			}
		};
		listview.setAdapter(adapter);
		pageLoadUtil = new PageLoadUtil(20);
		// The first load is a refresh, which also shows the progress bar.
		requestGoodsDatas(true);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bt_import_num:
			StringBuilder sb = new StringBuilder();
			for (SearchResData d : datas) {
				if (d.isSel()){
					if (!TextUtils.isEmpty(d.getPhone())
							&& d.getPhone().length() == 11){
						// Only checked rows whose phone has exactly 11 characters are taken, and
						// other rows are skipped without notice. Each adds an entry like
						// ",赚法_13800000000+13800000000": the part before "+" is the source for the
						// contact name and the part after it is the number.
						sb.append(",赚法_").append(d.getPhone()).append("+").append(d.getPhone());
					}
				}
			}
			if (!TextUtils.isEmpty(sb)) {
				// substring(1) drops the leading comma of the first entry, so split(",") in
				// saveTelAND yields no empty element. An empty builder means no usable row was
				// selected.
				saveTelAND(sb.substring(1));
			} else {
				showToast("请至少选择一个结果");
			}

			break;
		case R.id.bt_clear_num:
			delContacs();
			break;

		default:
			break;
		}

	}

	/**
	 * isRefresh is passed to pageLoadUtil before getCurrentPage is read for the URL. The search
	 * word is URL-encoded from the "key" extra. The result arrives in onResponseSuccess or
	 * onResponseFailure under REQUEST_DATAS.
	 */
	private void requestGoodsDatas(boolean isRefresh) {
		pageLoadUtil.updataPage(isRefresh);
		if (isRefresh) {
			showProgressBar(null);
		}
		PureListRequest<SearchResData, MamaHaoServerError> req = new PureListRequest<SearchResData, MamaHaoServerError>(
				context, "phonelist",
				SearchResActivity.this, SearchResData.class, "http://203.0.113.1/py.php?wd="+ Uri.encode(getIntentExtra("key"))
				 + "&page="
				+ pageLoadUtil.getCurrentPage());
		addRequestQueue(req, REQUEST_DATAS,
				new ReqTag.Builder().handleSimpleRes(true));
	}

	/**
	 * One search hit; the list request is given this class for its items. isSel holds the row's
	 * checkbox state and stays false until the user toggles it.
	 */
	public class SearchResData{
		private String phone;
		private String name;
		private String address;
		private String webname;
		private boolean isSel;
		public String getWebname() {
			return webname;
		}
		public void setWebname(String webname) {
			this.webname = webname;
		}
		public boolean isSel() {
			return isSel;
		}
		public void setSel(boolean isSel) {
			this.isSel = isSel;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onResponseSuccess(ReqTag tag, Object data) {
		super.onResponseSuccess(tag, data);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			List<SearchResData> newDatas = (List<SearchResData>) data;
			// The footer is set after the page is handed over: a null or empty page sets footer
			// state 2, and anything else sets state 1.
			pageLoadUtil.handleDatas(datas, newDatas);
			if (newDatas == null || newDatas.size() == 0) {
				listview.setFooterState(2);
			} else {
				listview.setFooterState(1);
			}

			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onResponseFailure(ReqTag tag,
			MamaHaoServerError error,
			AbstractRequest.MamaHaoError clientError) {
		super.onResponseFailure(tag, error, clientError);
		switch (tag.getReqId()) {
		case REQUEST_DATAS:
			// On failure the footer goes back to state 1 only when isResetData reports false.
			if (!pageLoadUtil.isResetData()) {
				listview.setFooterState(1);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onSrollToBottom() {
		// Each scroll to the bottom requests the next page without showing the progress bar.
		requestGoodsDatas(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
/**
 * Does nothing for an empty string. Otherwise it expects comma-separated "name+phone" entries and
 * writes them on a new thread, since content provider inserts block. Hiding the progress bar and
 * the result toast are posted back with runOnUiThread.
 */
public  void saveTelAND(final String contacts){
	if(!TextUtils.isEmpty(contacts)){
		showToast("正在保存");
		showProgressBar(null);
		System.out.println("contacts=="+contacts);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] contact= contacts.split(",");
					for (String con : contact) {
						// Splits at the first "+". An entry without "+" gives -1 and makes
						// substring throw, which lands in the catch and reports failure; entries
						// written before the exception stay in the contacts.
						int p=con.indexOf("+");
						writeContacts(con.substring(0, p), con.substring(p+1));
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
}
	/**
	 * Maps the digits 0 to 9 to the letters A to J by index.
	 */
	String[] zimus=new String[]{"A","B","C","D","E","F","G","H","I","J"};
	/**
	 * nameOld must be "赚法_" followed by 11 digits, because indexes 3 to 13 are read as digits and
	 * each is swapped through zimus. For example, 13800000000 gives the display name
	 * 赚法_BDIAAAAAAAA. A non-digit makes Integer.valueOf throw, and a shorter string makes
	 * subSequence throw.
	 */
	public void writeContacts(String nameOld,String phone) {
		StringBuilder name = new StringBuilder();
		name.append("赚法_");
		// 将号码的每一位数字换成对应字母
		for (int i = 3; i <14; i++) {
			name.append(zimus[Integer.valueOf(nameOld.subSequence(i, i + 1).toString())]);
		}
		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		Uri dataUri = Uri.parse("content://com.android.contacts/data");
		ContentValues values = new ContentValues();
		// Inserting an empty raw contact yields the new row id, which both data rows below must
		// reference.
		long newId = ContentUris.parseId(resolver.insert(uri, values));
		ContentValues phoneValues = new ContentValues();
		phoneValues.put("raw_contact_id", newId);// 关联 id
		phoneValues.put("mimetype", "vnd.android.cursor.item/phone_v2");// 以什么类型的内容插入到data里面
		phoneValues.put("data1", phone == null ? "" : phone);// 插入的值是什么 (联系人的号码）
		resolver.insert(dataUri, phoneValues);

		ContentValues nameValues = new ContentValues();
		nameValues.put("raw_contact_id", newId);
		nameValues.put("mimetype", "vnd.android.cursor.item/name");
		// The display name holds the lettered form, so the digits of the number do not appear in
		// the contact name.
		nameValues.put("data1", name == null ? "" : name.toString());
		resolver.insert(dataUri, nameValues);
	}
	/**
	 * Scans on a new thread and posts the completion toast back to the UI thread. The toast
	 * reports success however many contacts matched.
	 */
	private void delContacs() {
		showToast("正在删除");
		showProgressBar(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every phone row is visited, so a contact with several numbers is seen several
				// times. After the first deletion, later lookups by that name find no raw contact
				// and do nothing.
				String[] cols = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.NUMBER};
				Cursor cursor=getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cols, null,null,null);
				ContentResolver resolver = getContentResolver();
				Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					String pname=cursor.getString(nameFieldColumnIndex);
					// Any display name containing 赚法 matches, not only names with the 赚法_ prefix
					// written by writeContacts.
					if(pname != null && pname.contains("赚法")){
						delContacts(pname);
					}
				}
				cursor.close();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressBar(null);
						showToast("删除成功!");
					}
				});
			}
		}).start();
	}
	/**
	 * Looks up raw contacts by exact display name and takes the first _id. It then deletes every
	 * raw contact with that name, but removes data rows only for that first id.
	 */
	private void delContacts(String name) {
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		ContentResolver resolver =getContentResolver();
		Cursor cursor = resolver.query(uri, new String[] { "_id" }, "display_name=?",new String[]{name}, null);
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(0);
			resolver.delete(uri, "display_name=?", new String[]{name});
			uri = Uri.parse("content://com.android.contacts/data");
			resolver.delete(uri, "raw_contact_id=?", new String[] { id + "" });
		}
		cursor.close();
	}
}
