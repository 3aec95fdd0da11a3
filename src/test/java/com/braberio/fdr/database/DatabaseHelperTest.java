/*
 * Exercises DatabaseHelper, which builds a table from a bean's fields and stores beans, maps and
 * JSON objects as rows. It also exercises the application's DatabaseManager, which holds a
 * database open and makes other callers wait. Rows are compared by their title column, read
 * through a helper that drains each cursor and closes it.
 */
package com.braberio.fdr.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import com.braberio.fdr.AppTestBase;
import com.braberio.fdr.application.FDRApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class DatabaseHelperTest extends AppTestBase {

	/** A bean as the store takes one: its fields become the columns. */
	static class Note {
		Integer id;
		String title;
		String city;

		Note(Integer id, String title, String city) {
			this.id = id;
			this.title = title;
			this.city = city;
		}
	}

	/**
	 * Every remaining row is read before the cursor is closed, so each cursor passed in is used
	 * up.
	 */
	private static List<String> titles(Cursor c) {
		List<String> r = new ArrayList<String>();
		while (c.moveToNext()) {
			r.add(c.getString(c.getColumnIndex("title")));
		}
		c.close();
		return r;
	}

	@Test
	public void beansAreStoredChangedReadAndRemoved() throws Exception {
		DatabaseHelper db = new DatabaseHelper();
		String n = DatabaseHelper.BASEDBNAME;
		// The table is built from a Note whose values are all null.
		db.createTableByObject(n, "note", new Note(null, null, null));
		// The apostrophe in the title must reach the table without breaking the statement.
		db.insertObject(n, "note", new Note(null, "王先生's 房", "上海"));
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("title", "滨江");
		row.put("city", "杭州");
		db.insertMap(n, "note", row);
		// add is expected to return 3 after two earlier rows in this table.
		assertEquals(3, db.add(new JSONObject().put("title", "陆家嘴").put("city", "上海"), n, "note"));
		assertEquals("[王先生's 房, 滨江, 陆家嘴]", titles(db.queryAll(n, "note")).toString());

		// updateObject targets the row with the bean's id 2. The conditional update rewrites the
		// row whose title matches the given where text.
		db.updateObject(n, "note", new Note(2, "滨江一号", "杭州"));
		db.updateObjectByCondition(n, "note", new Note(null, "O'Brien", "上海"), "title = '陆家嘴'");
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("city", "上海");
		// The string array names the columns to order by, so ordering by city then title puts
		// O'Brien first. An empty array leaves the rows in insertion order.
		assertEquals("[O'Brien, 王先生's 房]", titles(db.query(n, "note", where, new String[] { "city", "title" })).toString());
		assertEquals("[王先生's 房, O'Brien]", titles(db.query(n, "note", where, new String[0])).toString());
		// getById takes the id as a string.
		assertEquals("[滨江一号]", titles(db.getById(n, "note", "2")).toString());

		db.deleteById(n, "note", 2);
		// With no filter and no order, both remaining rows come back after row 2 is deleted.
		assertEquals("[O'Brien, 王先生's 房]", titles(db.query(n, "note", null, null)).toString());
		db.deleteTableData(n, "note");
		assertEquals("[]", titles(db.queryAll(n, "note")).toString());
	}

	@Test
	public void eachDatabaseNameIsItsOwnFile() {
		DatabaseHelper db = new DatabaseHelper();
		// Each name opens its own database, so the same table name in b.db starts empty.
		db.createTableByObject("a.db", "note", new Note(null, null, null));
		db.insertObject("a.db", "note", new Note(null, "甲", "上海"));
		db.createTableByObject("b.db", "note", new Note(null, null, null));
		assertEquals("[]", titles(db.queryAll("b.db", "note")).toString());
		assertEquals("[甲]", titles(db.queryAll("a.db", "note")).toString());
	}

	@Test
	public void aCallWaitingForTheStoreGoesOnOnceItIsFree() throws Exception {
		final DatabaseManager m = FDRApplication.getDBManager();
		m.open(DatabaseHelper.BASEDBNAME);
		// While m holds the database open, this call from another thread must wait for close.
		Thread other = new Thread(() -> m.excuteSql(DatabaseHelper.BASEDBNAME, "create table if not exists waited (id integer)"));
		// As a daemon, a thread that stays stuck cannot keep the JVM alive.
		other.setDaemon(true);
		other.start();
		// The half-second pause lets the worker reach its wait before close releases the store.
		Thread.sleep(500);
		m.close();
		// The join gives up after five seconds, and the worker must have finished by then.
		other.join(5000);
		assertFalse(other.isAlive());
	}
}
