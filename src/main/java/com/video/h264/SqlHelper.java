/*
 * Stores device records in one SQLite table whose thirteen columns are created in a fixed order,
 * with the record name first. Each instance opens its own connection in the constructor, and the
 * insert, update, delete and read methods all use it until close. Every write goes through
 * MakeContentValues, so every column is set each time. query, queryIndex and getList read every
 * row and compare or return column 0, the record name, in Java instead of filtering in SQL.
 */
package com.video.h264;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class SqlHelper {
	
	/**
	 * Key strings; the ones used in the create statement become column names, while
	 * CURRENT_RECORD, LISTRECORD and DEFAULT_CHANNEL are not columns of this table.
	 */
	public static final String USERNAME = "username";
	public static final String PASSWORD = "passwrold";
	public static final String IPADDRESS = "ipadress";
	public static final String PORT = "port";
	public static final String RECORD_NAME = "recordname";
	public static final String CURRENT_RECORD = "current_record"; 
	public static final String LISTRECORD = "slect_record";
	public static final String DEFAULT_CHANNEL = "default_channel"; 
	public static final String TOTAL_COUNT = "total_count";
	public static final String DEFAULT_RECORD = "default_record"; 
	//设备id
	public static final String DEVICEID = "deviceid";
	//验证码
	public static final String VERIFICATION = "verication"; 
	
	public static final String VERSION = "version";
	
	public static final String AUTOID = "autoid"; 
	
	public static final String ALARM_OPEN = "alarm_open";
	public static final String ALARM_COUNT = "alarm_count";
	
	/**
	 * Name of the single table that every method reads and writes.
	 */
	private String table = "myezeye01";
	private SQLiteDatabase db;
	
	public SqlHelper()
	{
		// Opens the database file at a fixed absolute path, creating it if absent; because of if
		// not exists, constructing again keeps existing rows.
		String path = "/data/data/cyderen.com/myezeye5_17.db";
		db = SQLiteDatabase.openOrCreateDatabase(path, null);
		// This column order is the order of a select-all cursor: index 0 is the record name, 1 the
		// user, 2 the password, 3 the address, through 12 for the autoid, and readers rely on
		// these indexes.
		String sql = "create table if not exists " + table +
				    " ( " + RECORD_NAME + " text not null" +
				    ", " + USERNAME + " text not null" +
				    ", " + PASSWORD + " text not null" +
				    ", " + IPADDRESS + " text not null" +
				    ", " + PORT + " integer" +
				    ", "+ DEFAULT_RECORD +" integer" +
				    ", " + TOTAL_COUNT + " integer" +
				    ", " + ALARM_OPEN + " integer" +
				    ", " + ALARM_COUNT + " integer" +
				    ", " + DEVICEID + " text not null" +
				    ", " + VERIFICATION + " integer" + 
				    ", " + VERSION + " integer" +
				    ", " + AUTOID + " text not null" +
				    ")";
		db.execSQL(sql);
	}
	
	/**
	 * Closes the connection if the object is collected while still open; close checks isOpen, so
	 * after an explicit close this does nothing more.
	 */
	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}
	
	/**
	 * Maps all thirteen arguments to their columns, so insert and update both write the full row
	 * rather than a subset.
	 */
	private ContentValues MakeContentValues(String recordName, String userName, String passWold, String ipAddress
			,int port, int defaultRecord, int totalcount, int alarmopen, int alarmcount, String deviceid, int veri, int version, String autoid)
	{
		ContentValues cv = new ContentValues();
        cv.put(RECORD_NAME, recordName);
        cv.put(USERNAME, userName);
        cv.put(PASSWORD, passWold);
        cv.put(IPADDRESS, ipAddress);
        cv.put(PORT, port);
        cv.put(DEFAULT_RECORD, defaultRecord);
        cv.put(TOTAL_COUNT, totalcount);
        cv.put(ALARM_OPEN, alarmopen);
        cv.put(ALARM_COUNT, alarmcount);
        cv.put(DEVICEID, deviceid);
        cv.put(VERIFICATION, veri);
        cv.put(VERSION, version);
        cv.put(AUTOID, autoid);
        return cv;
	}
	
	public void insert(String recordName, String userName, String passWold, String ipAddress
			,int port, int defaultRecord, int totalcount, int alarmopen, int alarmcount, String deviceid, int veri, int version, String autoid) {
      ContentValues cv = MakeContentValues(recordName, userName, passWold, ipAddress,
    		  port, defaultRecord, totalcount, alarmopen, alarmcount, deviceid, veri, version, autoid);
      db.insert(table, null, cv);
	}
	
	/**
	 * The where clause is used as raw SQL with no bound arguments, so callers must quote and
	 * escape any value inside it; every matching row receives the same full set of values.
	 */
	public void update(String whereclause, String recordName, String userName, String passWold, String ipAddress
			,int port, int defaultRecord, int totalcount, int alarmopen, int alarmcount, String deviceid, int veri, int version, String autoid)
	{
		ContentValues cv = MakeContentValues(recordName, userName, passWold, ipAddress,
	    		  port, defaultRecord, totalcount, alarmopen, alarmcount, deviceid, veri, version, autoid);
      db.update(table, cv, whereclause, null);
	}
	
	/**
	 * Same raw-clause rule as update; a null clause makes SQLiteDatabase.delete remove every row.
	 */
	public void delete(String whereclause)
		{
			db.delete(table, whereclause, null);
		}
	
	/**
	 * Reports whether any row's record name equals selection exactly, case-sensitive; the query
	 * has no filter, so every row is read until a match.
	 */
	public boolean query(String selection)
	{
		Log.e("","selection:" + selection);
		Cursor cursor = db.query(table,null , null, null, null, null, null, null);
		String value = "";
        if (cursor.moveToFirst())
        {
	        do
	        {
	        	value = cursor.getString(0);
	        	Log.e("","value:" + value);
	        	if(value.equals(selection))
	        	{
	        		Log.e("","find it");
	        		cursor.close();
	        		return true;
	        	}
	        }
	        while(cursor.moveToNext());
        }
        cursor.close();
        return false;
	}
	
	/**
	 * Returns the zero-based position, in cursor order, of the first row whose record name equals
	 * selection; when nothing matches it also returns 0.
	 */
	public int queryIndex(String selection)
	{
		Cursor cursor = db.query(table,null , null, null, null, null, null, null);
        if (cursor.moveToFirst())
        {
        	int index = 0;
	        do
	        {
	        	if(cursor.getString(0).equals(selection))
	        	{
	        		cursor.close();
	        		return index;
	        	}
	        	index++;
	        }
	        while(cursor.moveToNext());
        }
        cursor.close();
        return 0;
	}
	
	/**
	 * Unlike the other readers this filters in SQL with bound arguments, and it hands the open
	 * cursor to the caller, who must close it.
	 */
	public Cursor getCurosr(String whereClause, String... whereArgs)
	{
		return db.query(table, null, whereClause, whereArgs, null, null, null, null);
	}
	
	/**
	 * Collects the record names of all rows in cursor order; an empty table gives null, not an
	 * empty array. With three rows, i ends at 3 and the array holds those three names.
	 */
	public String[] getList()
	{
		  int i = 0;
		  String[] str = null;
		  Cursor cursor = db.query(table,null , null, null, null, null, null, null);
		  if (cursor.moveToFirst())
		  {
			  ArrayList<String> list = new ArrayList<String>();
			  do 
			  {
				  list.add(cursor.getString(0));
				  i++;
			  }
			  while (cursor.moveToNext());
			  if(i != 0)
			  {
				  str = new String[i];
				  for(int j = 0; j < i;++j)
				  {
					  str[j] = list.get(j);
				  }
				  cursor.close();
				  return str;
			  }
		 }
		 cursor.close();
		 return null;
	}
	
	public void close()
	{
		// Guarded so close can run twice, as when finalize follows an explicit close.
		if(db.isOpen())
			db.close();
	}
	
	/**
	 * Receives the same cursor once per row, positioned on that row; it is only usable during the
	 * call because iterate closes it afterwards.
	 */
	public interface IterateCallBack
	{
		void onIterate(Cursor c);
	}

	public void iterate(IterateCallBack cb)
	{
		if(cb == null)
			return;
		Cursor cursor = db.query(table,null , null, null, null, null, null, null);
		// The finally closes the cursor even when a callback throws, and the exception still
		// reaches the caller.
		try {
        if (cursor.moveToFirst())
        {
	        do
	        {
	        	cb.onIterate(cursor);
	        }
	        while(cursor.moveToNext());
        }	
		} finally {
			cursor.close();
		}
	}
}
