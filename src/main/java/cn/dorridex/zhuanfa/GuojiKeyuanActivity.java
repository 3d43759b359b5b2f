/*
 * Lets the user pick a country and a number prefix from lists the server supplies, then fills a
 * text field with comma-separated numbers made of that prefix and distinct random four-digit
 * suffixes. Importing uploads the field's text and then writes the result of formatNums into the
 * phone's contacts, on both a successful and a failed upload. The country list is fetched on the
 * first tap and then reused; the prefix list depends on the chosen country and is emptied whenever
 * a new country is picked. Clearing deletes, on a background thread, each contact whose display
 * name contains 赚法, then sends the server a delete request.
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

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.base.MyApplication;
import cn.norvemex.purchase.domain.Country;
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

/**
 * 国际可选
 */
public class GuojiKeyuanActivity extends BaseActivity {
    /**
     * Request ids, matched by onResponseSuccess and onResponseFailure to pick the handling branch.
     */
    private final int REQUEST_DATAS = 0;
    private final int REQUEST_DATAS2 = 1;
    private final int REQUEST_IMPORT_NUMS = 3;
    private final int REQUEST_CLEAR_NUMS = 4;
    /**
     * Country picker entries in "name+id" form, filled once by the REQUEST_DATAS reply; while it
     * is non-empty the picker opens without a request.
     */
    private List<String> nums = new ArrayList<String>();
    /**
     * Prefixes for the current country; emptied when another country is picked, so the next tap
     * fetches them again.
     */
    private List<String> rightNums = new ArrayList<String>();

    /**
     * The id part of the picked country entry, the text after "+"; both the prefix request and
     * number generation require it.
     */
    private String country;
    private String rightNum;
    /**
     * Maps a digit to a letter by index, so digit 3 becomes "D"; writeContacts uses it to build
     * contact names.
     */
    String[] zimus = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};

    @Override
    protected void initView() {
        setContentView(R.layout.activity_guojikeyuan);
        initTitleBar(getString(R.string.guoji_keyuan), Constant.DEFAULT_LEFT_BACK, null);
        findViewById(R.id.rl_country).setOnClickListener(this);
        findViewById(R.id.rl_nums).setOnClickListener(this);
        findViewById(R.id.bt_import_num).setOnClickListener(this);
        findViewById(R.id.bt_clear_num).setOnClickListener(this);
        findViewById(R.id.tv_get_num).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_num:
                requestNums();
                break;
            case R.id.rl_country:
                if (nums.size() > 0) {
                    showPickerDialog(0, nums);
                } else {
                    requestGoodsDatas();
                }
                break;
            case R.id.rl_nums:
                if (rightNums.size() > 0) {
                    showPickerDialog(1, rightNums);
                } else {
                    requestGoodsDatas2();
                }
                break;
            case R.id.bt_import_num:
                if (TextUtils.isEmpty(findTextView(R.id.et_nums).getText())) {
                    showToast(getString(R.string.please_input_numbers));
                } else {
                    requestImportNums();
                }
                break;
            case R.id.bt_clear_num:
                delContacs();
                break;
        }
    }

    private void requestGoodsDatas() {
        showProgressBar(null);
        PureListRequest<Country, MamaHaoServerError> req = new PureListRequest<Country, MamaHaoServerError>(
                context, "getgj", this, Country.class);
        req.setParam("cate", "gj");
        addRequestQueue(req, REQUEST_DATAS, new ReqTag.Builder().handleSimpleRes(true));
    }

    private void requestGoodsDatas2() {
        // Prefixes are fetched per country, so a country must be chosen first.
        if (TextUtils.isEmpty(country)) {
            showToast(getString(R.string.please_choose_country));
        } else {
            showProgressBar(null);
            PureListRequest<NumData, MamaHaoServerError> req = new PureListRequest<NumData, MamaHaoServerError>(
                    context, "getgjhd", this, NumData.class);
            req.setParam("pid", country);
            addRequestQueue(req, REQUEST_DATAS2, new ReqTag.Builder().handleSimpleRes(true));
        }
    }

    private void requestNums() {
        if (TextUtils.isEmpty(country)) {
            showToast(getString(R.string.please_choose_country));
        } else if (TextUtils.isEmpty(rightNum)) {
            showToast(getString(R.string.please_choose_num));
        } else if (TextUtils.isEmpty(findTextView(R.id.et_num).getText())) {
            showToast(getString(R.string.please_input_num));
        } else if (!TextUtils.isEmpty(findTextView(R.id.et_num).getText()) && !"0".equals(findTextView(R.id.et_num).getText().toString())) {
            StringBuilder sb = new StringBuilder();
            Random random = new Random(System.currentTimeMillis());
            // An input of 20 produces 20 numbers; larger inputs are capped as the loop comment
            // below explains.
            int length = Math.min(9000, Integer.valueOf(findTextView(R.id.et_num).getText().toString().trim()));
            // A local list, separate from the nums field that holds countries.
            List<String> nums = new ArrayList<String>();
            // This gathers distinct four-digit values from 1000 to 9999. There are only 9000 of
            // them, so length is capped at 9000 for the loop to end.
            do {
                // Math.random() is in [0, 1), so this yields 1000 through 9999 inclusive.
                int i = (int) (Math.random() * 9000 + 1000);
                String s = i + "";
                if (!nums.contains(s)) {
                    nums.add(s);
                }
            } while (nums.size() < length);
            for (int i = 0; i < length; i++) {
                // Each number is the prefix plus one suffix, each preceded by a comma: prefix "55"
                // with suffixes 4521 and 1093 gives ",554521,551093".
                sb.append(",").append(rightNum).append(nums.get(i));
            }
            // substring(1) drops the leading comma, leaving "554521,551093".
            setText(R.id.et_nums, sb.substring(1));
        } else {
            showToast(getString(R.string.please_input_num));
        }
    }

    private void requestImportNums() {
        showProgressBar(null);
        final JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "savetel", this);
        req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
        req.setParam("tel", findTextView(R.id.et_nums).getText().toString().trim());
        addRequestQueue(req, REQUEST_IMPORT_NUMS, new ReqTag.Builder().handleSimpleRes(true));
    }


    private void requestClearNums() {
        showProgressBar(null);
        final JsonElementRequest<MamaHaoServerError> req = new JsonElementRequest<MamaHaoServerError>(context, "delnum", this);
        req.setParam("cid", MyApplication.getInstance().getDeviceId(context));
        // Sends whatever is currently in the numbers field, as the import request does.
        req.setParam("tel", findTextView(R.id.et_nums).getText().toString().trim());
        addRequestQueue(req, REQUEST_CLEAR_NUMS, new ReqTag.Builder().handleSimpleRes(true));
    }

    @Override
    public void onResponseSuccess(ReqTag tag, Object data) {
        super.onResponseSuccess(tag, data);
        switch (tag.getReqId()) {
            case REQUEST_DATAS:
                final List<Country> newDatas = (List<Country>) data;
                for (Country d : newDatas) {
                    // Joined with "+" so the picker's OK handler can split the name and the id
                    // back apart at the first "+".
                    nums.add(d.getCountry() + "+" + d.getId());
                }
                showPickerDialog(0, nums);
                break;
            case REQUEST_DATAS2:
                final List<NumData> newDatas2 = (List<NumData>) data;
                for (NumData d : newDatas2) {
                    rightNums.add(d.getNum());
                }
                showPickerDialog(1, rightNums);
                break;
            case REQUEST_IMPORT_NUMS:
                // Contacts are written after the upload is answered; onResponseFailure does the
                // same, so the upload result does not decide whether they are saved.
                saveTelAND(formatNums(findTextView(R.id.et_nums).getText().toString().trim()));
                break;
        }
    }

    @Override
    protected void onResponseFailure(ReqTag tag, MamaHaoServerError error, AbstractRequest.MamaHaoError clientError) {
        super.onResponseFailure(tag, error, clientError);
        switch (tag.getReqId()) {
            case REQUEST_IMPORT_NUMS:
                saveTelAND(formatNums(findTextView(R.id.et_nums).getText().toString().trim()));
                break;
        }
    }

    /**
     * type 0 picks a country and 1 picks a prefix; result is a one-slot array so the select
     * listener can store the choice that the OK handler reads.
     */
    private void showPickerDialog(final int type, List<String> list) {//0 id 1.num码
        final String[] result = new String[1];
        // 获取界面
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
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.show();

        Button btnCancel = (Button) outerView.findViewById(R.id.btn_wheel_view_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button btnOk = (Button) outerView.findViewById(R.id.btn_wheel_view_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 0) {
                    // For an entry "Name+7", country becomes "7" and the label shows "Name".
                    country = result[0].substring(result[0].indexOf("+") + 1);
                    setText(R.id.tv_country, result[0].substring(0, result[0].indexOf("+")));
                    // The old prefix belongs to the previous country, so it is cleared and the
                    // label reset, forcing a fresh prefix list on the next tap.
                    rightNum = "";
                    rightNums.clear();
                    setText(R.id.tv_num, getString(R.string.nums));
                } else {
                    rightNum = result[0];
                    setText(R.id.tv_num, rightNum);
                }
                dialog.cancel();
            }
        });
    }

    /**
     * Expects comma-separated "name+phone" entries and writes them on a background thread. Each
     * entry is split at its first "+". Any exception ends the loop and shows 保存失败; the
     * success toast runs only when every entry was written.
     */
    public void saveTelAND(final String contacts) {
        // Empty input returns without a toast and without starting the thread.
        if (TextUtils.isEmpty(contacts))
            return;
        showToast("正在保存");
        showProgressBar(null);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String[] contact = contacts.split(",");
                    for (String con : contact) {
                        int p = con.indexOf("+");
                        writeContacts(con.substring(0, p), con.substring(p + 1));
                    }
                    // Toasts and the progress bar are updated on the UI thread, in both the
                    // success and the failure path.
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
     * 向手机中写入联系人
     */
    public void writeContacts(String nameOld, String phone) {
        StringBuilder name = new StringBuilder();
        name.append("赚法_");
        // Takes characters 3 through 13 (eleven digits) of nameOld and maps each through zimus; if
        // those characters are "01234567890" the name becomes 赚法_ABCDEFGHIJA. nameOld must have at
        // least 14 characters with a digit at each of these positions, otherwise an exception
        // reaches saveTelAND's catch.
        for (int i = 3; i < 14; i++) {
            name.append(zimus[Integer.valueOf(nameOld.subSequence(i, i + 1).toString())]);
        }
        ContentResolver resolver = getContentResolver();

        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        Uri dataUri = Uri.parse("content://com.android.contacts/data");

        ContentValues values = new ContentValues();
        // An empty raw contact is inserted first to obtain its id, parsed from the returned URI,
        // which the two data rows below link to.
        long newId = ContentUris.parseId(resolver.insert(uri, values));

        ContentValues phoneValues = new ContentValues();
        // 添加Id
        phoneValues.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, newId);
        // 设置内容类型
        phoneValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // 设置联系人电话号码
        phoneValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone == null ? "" : phone);
        // The phone row and the name row are separate data rows sharing raw_contact_id newId.
        resolver.insert(dataUri, phoneValues);

        ContentValues nameValues = new ContentValues();
        // 添加Id
        nameValues.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, newId);
        // 设置内容类型
        nameValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // 设置联系人姓名到StructuredName.DISPLAY_NAME数据项中
        nameValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name == null ? "" : name.toString());
        resolver.insert(dataUri, nameValues);
    }

    private void delContacs() {
        showToast("正在删除");
        showProgressBar(null);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String[] cols = {"display_name", "data1"};

                // One row per phone number, so a contact with several numbers is seen several
                // times; once its raw contacts are gone, later calls for the same name match
                // nothing.
                Cursor cursor = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cols,
                        null, null, null);
                ContentResolver resolver = getContentResolver();
                Uri uri = Uri
                        .parse("content://com.android.contacts/raw_contacts");

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // 得到联系人名称
                    int nameFieldColumnIndex = cursor.getColumnIndex("display_name");
                    String pname = cursor.getString(nameFieldColumnIndex);
                    // Matches the 赚法_ prefix that writeContacts puts on every name it writes.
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
                        // The server request is sent only after the local deletion loop has
                        // finished.
                        requestClearNums();
                    }
                });
            }
        }).start();
    }

    private void delContacts(String name) {
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver resolver = getContentResolver();
        // Reads the id of the first raw contact with this display name, if there is one.
        Cursor cursor = resolver.query(uri, new String[]{"_id"}, "display_name=?", new String[]{name}, null);
        if (cursor.moveToFirst()) {
            int id = cursor.getInt(0);
            // Raw contacts are deleted by name, then data rows are deleted for the id read above.
            resolver.delete(uri, "display_name=?", new String[]{name});
            uri = Uri.parse("content://com.android.contacts/data");
            resolver.delete(uri, "raw_contact_id=?", new String[]{id + ""});
        }
        cursor.close();
    }

}
