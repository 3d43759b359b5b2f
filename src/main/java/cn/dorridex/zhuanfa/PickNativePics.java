/*
 * Scans the two public folders recursively in initData, which runs on the UI thread, and shows
 * every match in a grid. A tap toggles the path in picked. Each checkbox is redrawn from whether
 * its path is in picked, so every change calls notifyDataSetChanged. limit is read from the intent
 * before the scan, and it caps picked.
 */
package cn.dorridex.zhuanfa;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;

import cn.dorridex.zhuanfanew.R;
import cn.norvemex.purchase.adapter.BaseViewHolder;
import cn.norvemex.purchase.adapter.CommonAdapter;
import cn.norvemex.purchase.base.BaseActivity;
import cn.norvemex.purchase.utils.Constant;
import cn.norvemex.purchase.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to "picsLimit" image files found under the DCIM and Pictures folders. 确定 returns
 * RESULT_OK with their paths in the "photos" string list; back returns nothing.
 */
public class PickNativePics extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Paths are kept in scan order, DCIM first. Grid positions index straight into this list.
	 */
	private final List<String> paths = new ArrayList<String>();
	/**
	 * This is an ArrayList because putStringArrayListExtra needs one. Its order is the order of
	 * the taps.
	 */
	private final ArrayList<String> picked = new ArrayList<String>();
	private CommonAdapter<String> adapter;
	private int limit;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_pick_native_pics);
		initTitleBar("选择图片", Constant.DEFAULT_LEFT_BACK, "确定");
		// A caller that leaves out "picsLimit" gets a limit of 1.
		limit = getIntentExtra("picsLimit", 1);
	}

	@Override
	protected void initData() {
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		adapter = new CommonAdapter<String>(context, paths, R.layout.item_pick_native_pic) {
			@Override
			public void convert(BaseViewHolder holder, String path, int position, ViewGroup parent) {
				holder.setImageByUrl(R.id.iv_img, "file://" + path, ImageUtils.imgOptionsSmall);
				((CheckBox) holder.getView(R.id.cb_pick)).setChecked(picked.contains(path));
			}
		};
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/** Adds the jpg/jpeg/png files under dir, subfolders included. */
	private void findImages(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for a folder that is missing or unreadable, and that folder is
		// skipped.
		if (files == null) {
			return;
		}
		for (File f : files) {
			// The name is lowercased so that ".JPG" and ".Png" also match.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				findImages(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				paths.add(f.getAbsolutePath());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = paths.get(position);
		// Unpicking always works. A new pick is refused once picked.size() reaches limit: with
		// limit 2 and 2 already picked, a third tap only shows the toast.
		if (picked.contains(path)) {
			picked.remove(path);
		} else if (picked.size() < limit) {
			picked.add(path);
		} else {
			showToast("最多选择" + limit + "张图片");
			return;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void processClick(View v) {
		if (v.getId() == R.id.bt_title_right) {
			// If nothing is picked, this still returns RESULT_OK, with an empty list.
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("photos", picked));
			finish();
		}
	}
}
