package com.braberio.fdr.city;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.braberio.fdr.R;
import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.database.DatabaseManager;

import java.io.File;

/**
 * Opens the province/city database that ships as res/raw/city. The first open copies it beside
 * the app's own database, through DatabaseManager.writeDBFile.
 */
public class DBManager {
	private static final String DB_NAME = "city";

	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = new File(DatabaseManager.DATABASE_PATH, DB_NAME);
		// 第一次打开时从res/raw/city复制过来
		if (!file.exists()) {
			FDRApplication.getDBManager().writeDBFile(DB_NAME, context.getResources().openRawResource(R.raw.city));
		}
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		database.close();
	}
}
