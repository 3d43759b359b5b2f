/*
 * Three pickers are chained through their select listeners, and each keeps the chosen name in a
 * field that OK reports. Province, city and district rows come from DBhelper. Each level looks up
 * the chosen entry's code by name in the list it loaded and feeds that code to the next query.
 * setIsShowArea and setOnForResultCallBack are read only in onCreate or on OK, so they must be
 * called before the dialog is shown.
 */
package cn.norvemex.purchase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.db.Area;
import cn.norvemex.purchase.db.DBhelper;
import cn.norvemex.purchase.widget.PickerView;

/**
 * Province / city / district pickers fed by DBhelper (the district one only with
 * setIsShowArea(true)). A new province refills the cities, a new city the districts. OK reports
 * onCallBack(true, province, city, district) (district "" when hidden); cancel only closes.
 */
public class ChoiceAddressDialog extends Dialog {

	public interface OnForResultCallBack {
		void onCallBack(boolean isSucced, String province, String city, String area);
	}

	private OnForResultCallBack callBack;
	private boolean isShowArea;
	private DBhelper dbHelper;
	private PickerView pvCity, pvArea;
	private List<Area> provinces, cities, areas;
	/**
	 * Each stays "" until its picker's listener fires.
	 */
	private String province = "", city = "", area = "";

	public ChoiceAddressDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setIsShowArea(boolean isShowArea) {
		this.isShowArea = isShowArea;
	}

	public void setOnForResultCallBack(OnForResultCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choice_address);
		dbHelper = new DBhelper(getContext());
		PickerView pvProvince = (PickerView) findViewById(R.id.pv_address_province);
		pvCity = (PickerView) findViewById(R.id.pv_address_city);
		pvArea = (PickerView) findViewById(R.id.pv_address_area);
		// isShowArea is read here, so setIsShowArea after show has no effect on visibility.
		pvArea.setVisibility(isShowArea ? View.VISIBLE : View.GONE);
		pvProvince.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				province = text;
				// The code comes from the matching province entry. If the name is missing, indexOf
				// falls back to entry 0, the first province.
				cities = dbHelper.getCity(provinces.get(indexOf(provinces, text)).getCode());
				pvCity.setData(names(cities));
			}
		});
		pvCity.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				city = text;
				// With districts hidden, a city choice only records the name and queries nothing.
				if (isShowArea) {
					areas = dbHelper.getDistrict(cities.get(indexOf(cities, text)).getCode());
					pvArea.setData(names(areas));
				}
			}
		});
		pvArea.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				area = text;
			}
		});
		// This must be loaded before any province selection, because the province listener indexes
		// into this list.
		provinces = dbHelper.getProvince();
		pvProvince.setData(names(provinces));

		findViewById(R.id.bt_address_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.bt_address_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// callBack is used without a null check, so setOnForResultCallBack is required
				// before OK. When districts are hidden, a stale area value is replaced by "".
				callBack.onCallBack(true, province, city, isShowArea ? area : "");
			}
		});
	}

	/**
	 * Names keep the list's order, so a picker position matches the same entry in the Area list.
	 */
	private static List<String> names(List<Area> list) {
		List<String> names = new ArrayList<String>();
		for (Area a : list) {
			names.add(a.getName());
		}
		return names;
	}

	/**
	 * Returns the first entry whose name is equal, or 0 when none is. For example, a name absent
	 * from the list yields the first entry's code.
	 */
	private static int indexOf(List<Area> list, String name) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equals(name)) {
				return i;
			}
		}
		return 0;
	}
}
