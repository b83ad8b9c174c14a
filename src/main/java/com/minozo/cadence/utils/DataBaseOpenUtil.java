/*
 * Creates and opens the local SQLite file that holds the workout history table. It also publishes
 * the table and column names that DBUtil builds its queries from. The helper calls onCreate only
 * when the file does not exist yet, and that call builds the single table.
 */
package com.minozo.cadence.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseOpenUtil extends SQLiteOpenHelper {

	public static final String DB_NAME = "isport.db";
	/**
	 * Schema version passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade on
	 * existing installs.
	 */
	public static final int VERSION = 1;
	public static final String TABLE = "_table";

	/**
	 * "_id" is the key column name that Android's CursorAdapter requires.
	 */
	public static final String ID = "_id";
	public static final String FLAG = "flag";
	public static final String DATE = "date";
	public static final String TIME = "time";
	public static final String ISREAD = "isread";
	public static final String TOTAL_TIME = "totaltime";
	public static final String CALORIES = "calories";
	public static final String AVERAGE = "average";
	public static final String MAX = "max";
	public static final String AVERAGE_SPEED = "average_speed";
	public static final String AVERAGE_CADENCE = "average_cadence";
	public static final String DISTANCE = "distance";
	public static final String ATHLETIC = "athletic";
	public static final String AEROBIC = "aerobic";
	public static final String WEIGHTLOSS = "weightloss";
	public static final String WARMUP_COOLDOWN = "warmup_cooldown";
	public static final String HRMCHARTDATA = "hrmchartdata";

	public DataBaseOpenUtil(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * AUTOINCREMENT keeps ids from being reused after deletes. Flag, isread, average and max are
	 * integers, calories is a float, and every other value, chart data included, is stored as
	 * text.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Existing databases are never altered. Adding a column means bumping VERSION and filling
		// in onUpgrade, or old installs will miss it.
		db.execSQL("create table " + TABLE + "(" + ID + " integer primary key autoincrement," + FLAG + " integer," + ISREAD + " integer," + DATE + " text," + TIME
				+ " text," + TOTAL_TIME + " text," + CALORIES + " float," + AVERAGE + " integer," + MAX + " integer," + AVERAGE_SPEED + " text," + AVERAGE_CADENCE
				+ " text," + DISTANCE + " text," + ATHLETIC + " text," + AEROBIC + " text," + WEIGHTLOSS + " text," + WARMUP_COOLDOWN + " text," + HRMCHARTDATA
				+ " text" + ");");
	}

	/**
	 * Empty, so raising VERSION alone leaves the old schema in place.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
