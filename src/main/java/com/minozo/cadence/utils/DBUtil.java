/*
 * Reads and writes workout history rows in the one table that DataBaseOpenUtil defines, mapping
 * each row to and from a HistoryClass. Every method opens the database through the helper, runs
 * one query, insert, update or delete, closes the database and returns. No connection or cursor
 * outlives a call.
 */
package com.minozo.cadence.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minozo.cadence.entity.HistoryClass;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {
	
	private DataBaseOpenUtil dbOpenUtil;
	
	/**
	 * Integer codes 0 to 3 exposed to callers; nothing in this class reads them.
	 */
	public static final int FLAG_CSC = 0;
	public static final int FLAG_HRM = 1;
	public static final int FLAG_WATCH = 2;
	public static final int FLAG_CSC_HRM = 3;

	public DBUtil(Context c) {
		dbOpenUtil = new DataBaseOpenUtil(c);
	}

	public List<HistoryClass> findAllHistory() {
		List<HistoryClass> list = null;
		SQLiteDatabase sdb = dbOpenUtil.getReadableDatabase();
		// Rows are sorted by _id ascending and then walked from the last row back, so the list
		// comes out with the highest id first.
		Cursor c = sdb.query(DataBaseOpenUtil.TABLE, null, null, null, null, null, DataBaseOpenUtil.ID);
		// An empty table returns null rather than an empty list, so callers must check for null.
		if (c.moveToLast()) {
			list = new ArrayList<HistoryClass>();
			do {
				HistoryClass hc = new HistoryClass();
				// Every schema column is copied into the object, and the chart data is kept as the
				// stored string.
				hc.set_id(c.getInt(c.getColumnIndex(DataBaseOpenUtil.ID)));
				hc.setFlag(c.getInt(c.getColumnIndex(DataBaseOpenUtil.FLAG)));
				hc.setIsRead(c.getInt(c.getColumnIndex(DataBaseOpenUtil.ISREAD)));
				hc.setDate(c.getString(c.getColumnIndex(DataBaseOpenUtil.DATE)));
				hc.setTime(c.getString(c.getColumnIndex(DataBaseOpenUtil.TIME)));
				hc.setTotalTime(c.getString(c.getColumnIndex(DataBaseOpenUtil.TOTAL_TIME)));
				hc.setCalories(c.getFloat(c.getColumnIndex(DataBaseOpenUtil.CALORIES)));
				hc.setAverage(c.getInt(c.getColumnIndex(DataBaseOpenUtil.AVERAGE)));
				hc.setMax(c.getInt(c.getColumnIndex(DataBaseOpenUtil.MAX)));
				hc.setAverage_speed(c.getString(c.getColumnIndex(DataBaseOpenUtil.AVERAGE_SPEED)));
				hc.setAverage_cadence(c.getString(c.getColumnIndex(DataBaseOpenUtil.AVERAGE_CADENCE)));
				hc.setDistance(c.getString(c.getColumnIndex(DataBaseOpenUtil.DISTANCE)));
				hc.setAthletic(c.getString(c.getColumnIndex(DataBaseOpenUtil.ATHLETIC)));
				hc.setAerobic(c.getString(c.getColumnIndex(DataBaseOpenUtil.AEROBIC)));
				hc.setWeightloss(c.getString(c.getColumnIndex(DataBaseOpenUtil.WEIGHTLOSS)));
				hc.setWarmup_cooldown(c.getString(c.getColumnIndex(DataBaseOpenUtil.WARMUP_COOLDOWN)));
				hc.setChartData(c.getString(c.getColumnIndex(DataBaseOpenUtil.HRMCHARTDATA)));
				list.add(hc);
			} while (c.moveToPrevious());

		}
		c.close();
		sdb.close();
		return list;
	}

	/**
	 * Sets the read flag of one row and returns the number of rows changed, which is 0 when no row
	 * has that id. Because id is an int, the concatenated where clause holds only digits.
	 */
	public int setRead(int id, int isRead) {
		SQLiteDatabase sdb = dbOpenUtil.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DataBaseOpenUtil.ISREAD, isRead);
		int rows = sdb.update(DataBaseOpenUtil.TABLE, cv, DataBaseOpenUtil.ID + " = " + id, null);
		sdb.close();
		return rows;
	}

	public boolean isHaveThisData(String date,String time){
		SQLiteDatabase sdb = dbOpenUtil.getReadableDatabase();
		
		boolean isHave = false;
		
		// Date and time are bound as ? arguments and matched exactly as strings. The result is
		// true when at least one row matches.
		Cursor c = sdb.rawQuery("select * from "+DataBaseOpenUtil.TABLE+" where "+DataBaseOpenUtil.DATE+" = ? and "+DataBaseOpenUtil.TIME+" = ?",
				new String[] {date,time });
		if (c.moveToFirst()){
			isHave = true;
		}
		
		sdb.close();
		c.close();
		return isHave;
	}
	
	/**
	 * Inserts one row built from hc and leaves _id out, so SQLite assigns it. Returns the new row
	 * id, or -1 when the insert fails.
	 */
	public long addHistory(HistoryClass hc) {

		SQLiteDatabase sdb = dbOpenUtil.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(DataBaseOpenUtil.FLAG, hc.getFlag());
		cv.put(DataBaseOpenUtil.DATE, hc.getDate());
		cv.put(DataBaseOpenUtil.TIME, hc.getTime());
		cv.put(DataBaseOpenUtil.ISREAD, hc.getIsRead());
		cv.put(DataBaseOpenUtil.TOTAL_TIME, hc.getTotalTime());
		cv.put(DataBaseOpenUtil.CALORIES, hc.getCalories());
		cv.put(DataBaseOpenUtil.AVERAGE, hc.getAverage());
		cv.put(DataBaseOpenUtil.MAX, hc.getMax());
		cv.put(DataBaseOpenUtil.AVERAGE_SPEED, hc.getAverage_speed());
		cv.put(DataBaseOpenUtil.AVERAGE_CADENCE, hc.getAverage_cadence());
		cv.put(DataBaseOpenUtil.DISTANCE, hc.getDistance());
		cv.put(DataBaseOpenUtil.ATHLETIC, hc.getAthletic());
		cv.put(DataBaseOpenUtil.AEROBIC, hc.getAerobic());
		cv.put(DataBaseOpenUtil.WEIGHTLOSS, hc.getWeightloss());
		cv.put(DataBaseOpenUtil.WARMUP_COOLDOWN, hc.getWarmup_cooldown());
		cv.put(DataBaseOpenUtil.HRMCHARTDATA, hc.getChartData());

		// Passing ID as the null-column hack lets a row whose values are all null still be
		// inserted.
		long id = sdb.insert(DataBaseOpenUtil.TABLE, DataBaseOpenUtil.ID, cv);
		sdb.close();
		return id;
	}

	public int deleteHistory(int _id) {
		SQLiteDatabase sdb = dbOpenUtil.getWritableDatabase();
		// Returns the number of rows deleted, which is 0 when no row has that id.
		int rows = sdb.delete(DataBaseOpenUtil.TABLE, "_id = " + _id, null);
		sdb.close();
		return rows;
	}

	public int deleteAllHistory() {
		SQLiteDatabase sdb = dbOpenUtil.getWritableDatabase();
		// A null where clause deletes every row and still returns the count removed.
		int rows = sdb.delete(DataBaseOpenUtil.TABLE, null, null);
		sdb.close();
		return rows;
	}
}
