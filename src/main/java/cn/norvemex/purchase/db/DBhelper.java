/*
 * Reads province, city and district lists from a local SQLite database opened through DBManager
 * and returns them as Area lists. Each method opens the database through the manager, stores it in
 * the shared db field, walks a cursor and closes the database before returning. Names are stored
 * as GBK bytes in the third column and are decoded into strings; some codes get extra hardcoded
 * entries, and getCity shortens certain long names. getCity and getProvince return null when the
 * query or decoding throws, while getDistrict swallows errors and never returns an empty list.
 */
package cn.norvemex.purchase.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBhelper {
	private DBManager dbm;
	/**
	 * Reassigned from dbm.getDatabase() at the start of each lookup, so one field is shared across
	 * calls.
	 */
	private SQLiteDatabase db;

	public DBhelper(Context context) {
		dbm = new DBManager(context);
	}

	/**
	 * 获取城市
	 * 
	 * @param pcode
	 *            省份code
	 */
	public ArrayList<Area> getCity(String pcode) {
		ArrayList<Area> list = new ArrayList<Area>();
		// These two province codes get extra entries added before the database rows, built with
		// the three-argument constructor and "0" in its first and third arguments.
		if ("650000".equals(pcode)) {
			list.add(new Area("0", "阿拉尔", "0"));
			list.add(new Area("0", "石河子", "0"));
		} else if ("530000".equals(pcode)) {
			list.add(new Area("0", "普洱市", "0"));
		}
		dbm.openDatabase();
		db = dbm.getDatabase();
		try {
			String sql = "select * from city where pcode=?";
			Cursor cursor = db.rawQuery(sql, new String[] { pcode });
			cursor.moveToFirst();
			// The loop handles every row but the last, which is read after it. With no matching
			// rows the first read in the loop throws, and the method closes the database and
			// returns null.
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				// Column index 2 of select * holds the name as GBK-encoded bytes; an unsupported
				// charset or a null blob throws and ends in the catch.
				byte[] bytes = cursor.getBlob(2);
				String name = new String(bytes, "gbk");
				// A name containing one of these fragments becomes the short form; 巴彦淖尔 instead
				// gains the 盟 suffix.
				if (name.contains("昌吉")) {
					name = "昌吉";
				}
				if (name.contains("博尔塔拉")) {
					name = "博尔塔拉";
				}
				if (name.contains("巴音郭楞")) {
					name = "巴音郭楞";
				}
				if (name.contains("伊犁")) {
					name = "伊犁";
				}
				if (name.contains("克孜勒苏")) {
					name = "克孜勒苏";
				}
				if (name.contains("大理")) {
					name = "大理";
				}
				if (name.contains("恩施")) {
					name = "恩施";
				}
				if (name.contains("黔东南")) {
					name = "黔东南";
				}
				if (name.contains("黔西南")) {
					name = "黔西南";
				}
				if (name.contains("毕节")) {
					name = "毕节";
				}
				if (name.contains("阿坝")) {
					name = "阿坝";
				}
				if (name.contains("甘孜")) {
					name = "甘孜";
				}
				if (name.contains("红河")) {
					name = "红河";
				}
				if (name.contains("文山")) {
					name = "文山";
				}
				if (name.contains("楚雄")) {
					name = "楚雄";
				}
				if (name.contains("西双版纳")) {
					name = "西双版纳";
				}
				if (name.contains("德宏")) {
					name = "德宏";
				}
				if (name.contains("怒江")) {
					name = "怒江";
				}
				if (name.contains("临夏")) {
					name = "临夏";
				}
				if (name.contains("海东")) {
					name = "海东";
				}
				if (name.contains("海北")) {
					name = "海北";
				}
				if (name.contains("黄南")) {
					name = "黄南";
				}
				if (name.contains("海南")) {
					name = "海南";
				}
				if (name.contains("果洛")) {
					name = "果洛";
				}
				if (name.contains("玉树")) {
					name = "玉树";
				}
				if (name.contains("海西")) {
					name = "海西";
				}
				if (name.contains("巴彦淖尔")) {
					name = "巴彦淖尔盟";
				}
				Area area = new Area();
				area.setName(name);
				area.setCode(code);
				area.setPcode(pcode);
				list.add(area);
				cursor.moveToNext();
			}
			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte[] bytes = cursor.getBlob(2);
			String name = new String(bytes, "gbk");
			// The last row uses a different set of renames from the loop, so a name such as 昌吉 is
			// shortened only when it is not the last row, and 延边 only when it is.
			if (name.contains("荷泽")) {
				name = "菏泽市";
			}
			if (name.contains("延边")) {
				name = "延边";
			}
			if (name.contains("黔南")) {
				name = "黔南";
			}
			if (name.contains("凉山")) {
				name = "凉山";
			}
			if (name.contains("甘南")) {
				name = "甘南";
			}
			if (name.contains("迪庆")) {
				name = "迪庆";
			}
			if (name.contains("海西")) {
				name = "海西";
			}
			if (name.contains("湘西")) {
				name = "湘西";
			}
			Area area = new Area();
			area.setName(name);
			area.setCode(code);
			area.setPcode(pcode);
			list.add(area);
			cursor.close();
		} catch (Exception e) {
			// On failure the partly built list, including any hardcoded entries, is dropped and
			// null is returned, so callers must check for null.
			dbm.closeDatabase();
			return null;
		}

		dbm.closeDatabase();
		db.close();
		return list;
	}

	/**
	 * 获取省份
	 */
	public ArrayList<Area> getProvince() {
		// Same last-row pattern as getCity, with no renames and no pcode set; an empty province
		// table throws and returns null.
		dbm.openDatabase();
		db = dbm.getDatabase();
		ArrayList<Area> list = new ArrayList<Area>();
		try {
			String sql = "select * from province";
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] bytes = cursor.getBlob(2);
				String name = new String(bytes, "gbk");
				Area area = new Area();
				area.setName(name);
				area.setCode(code);
				list.add(area);
				cursor.moveToNext();
			}
			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte[] bytes = cursor.getBlob(2);
			String name = new String(bytes, "gbk");
			Area area = new Area();
			area.setName(name);
			area.setCode(code);
			list.add(area);
			cursor.close();
		} catch (Exception e) {
			dbm.closeDatabase();
			return null;
		}

		dbm.closeDatabase();
		db.close();
		return list;
	}

	/**
	 * 获取区县
	 * 
	 * @param pcode
	 *            市code
	 */
	public ArrayList<Area> getDistrict(String pcode) {
		dbm.openDatabase();
		db = dbm.getDatabase();
		ArrayList<Area> list = new ArrayList<Area>();
		System.out.println("pcode==" + pcode);
		// These three city codes take hardcoded districts and skip the query entirely, though the
		// database is still opened and closed.
		if ("469000".equals(pcode)) {
			list.add(new Area("0", "琼海市", "0"));
			list.add(new Area("0", "五指山市", "0"));
			list.add(new Area("0", "文昌市", "0"));
			list.add(new Area("0", "万宁市", "0"));
			list.add(new Area("0", "儋州市", "0"));
		} else if ("441900".equals(pcode)) {
			list.add(new Area("0", "南城区", "0"));
			list.add(new Area("0", "东城区", "0"));
			list.add(new Area("0", "万江区", "0"));
			list.add(new Area("0", "莞城区", "0"));
			list.add(new Area("0", "石龙镇", "0"));
			list.add(new Area("0", "虎门镇", "0"));
			list.add(new Area("0", "麻涌镇", "0"));
			list.add(new Area("0", "道滘镇", "0"));
			list.add(new Area("0", "石碣镇", "0"));
			list.add(new Area("0", "沙田镇", "0"));
			list.add(new Area("0", "望牛墩镇", "0"));
			list.add(new Area("0", "洪梅镇", "0"));
			list.add(new Area("0", "茶山镇", "0"));
			list.add(new Area("0", "寮步镇", "0"));
			list.add(new Area("0", "大岭山镇", "0"));
			list.add(new Area("0", "大朗镇", "0"));
			list.add(new Area("0", "黄江镇", "0"));
			list.add(new Area("0", "樟木头", "0"));
			list.add(new Area("0", "凤岗镇", "0"));
			list.add(new Area("0", "塘厦镇", "0"));
			list.add(new Area("0", "谢岗镇", "0"));
			list.add(new Area("0", "厚街镇", "0"));
			list.add(new Area("0", "清溪镇", "0"));
			list.add(new Area("0", "常平镇", "0"));
			list.add(new Area("0", "桥头镇", "0"));
			list.add(new Area("0", "横沥镇", "0"));
			list.add(new Area("0", "东坑镇", "0"));
			list.add(new Area("0", "企石镇", "0"));
			list.add(new Area("0", "石排镇", "0"));
			list.add(new Area("0", "长安镇", "0"));
		} else if ("442000".equals(pcode)) {
			list.add(new Area("0", "石岐街道", "0"));
			list.add(new Area("0", "东区街道", "0"));
			list.add(new Area("0", "西区街道", "0"));
			list.add(new Area("0", "环城街道", "0"));
			list.add(new Area("0", "中山港街道", "0"));
			list.add(new Area("0", "五桂山街道", "0"));
		} else {
			try {
				String sql = "select * from district where pcode=?";
				Cursor cursor = db.rawQuery(sql, new String[] { pcode });
				// Unlike the other lookups, the first move is checked here, so no matching rows
				// leaves the list empty instead of throwing.
				if (cursor.moveToFirst()) {
					while (!cursor.isLast()) {
						String code = cursor.getString(cursor
								.getColumnIndex("code"));
						byte[] bytes = cursor.getBlob(2);
						String name = new String(bytes, "gbk");
						Area subArea = new Area();
						subArea.setName(name);
						// District rows store their own code through setPcode, and setCode is
						// never called, so a district's code is read from its pcode field.
						subArea.setPcode(code);
						list.add(subArea);
						cursor.moveToNext();
					}
					String code = cursor.getString(cursor
							.getColumnIndex("code"));
					byte[] bytes = cursor.getBlob(2);
					String name = new String(bytes, "gbk");
					Area area = new Area();
					area.setName(name);
					area.setPcode(code);
					list.add(area);
				}
				cursor.close();
			} catch (Exception e) {
			}
		}
		// Exceptions in the query are swallowed above, so the list keeps whatever rows were added
		// before the failure.
		dbm.closeDatabase();
		db.close();
		// An empty result becomes a single 市辖区 entry with pcode "0", so this method never returns
		// null or an empty list.
		if (list.size() == 0) {
			Area area = new Area();
			area.setName("市辖区");
			area.setPcode("0");
			list.add(area);
		}
		return list;
	}
}
