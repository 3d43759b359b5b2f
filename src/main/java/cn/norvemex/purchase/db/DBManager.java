/*
 * openDatabase must run before getDatabase, which returns null until then. The script runs in one
 * transaction, and setVersion(1) happens inside it. If any line fails, or the read fails,
 * everything rolls back to version 0, and the next open runs the whole script again.
 */
package cn.norvemex.purchase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import cn.dorridex.zhuanfanew.R;

/**
 * Opens the area database (tables province, city, district). The first open creates it from the
 * SQL script res/raw/area_db.sql (one statement a line); user_version 1 marks it as filled.
 */
public class DBManager {
	private static final String DB_NAME = "area.db";
	private final Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		// The application context is kept so the manager does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	public void openDatabase() {
		database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		if (database.getVersion() == 0) {
			database.beginTransaction();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getResources().openRawResource(R.raw.area_db), StandardCharsets.UTF_8));
				String line;
				while ((line = reader.readLine()) != null) {
					// Blank lines are skipped, and each other line must be one complete statement.
					if (line.trim().length() > 0) {
						database.execSQL(line);
					}
				}
				reader.close();
				database.setVersion(1);
				database.setTransactionSuccessful();
			} catch (IOException e) {
				// The IOException is rethrown unchecked, and the finally block still rolls the
				// transaction back.
				throw new RuntimeException(e);
			} finally {
				database.endTransaction();
			}
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
}
