package com.ixlerio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local store: the users who logged in on this phone and their measurements.
 */
public class SQLiteDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ixlerio.db";
	private static final int DB_VERSION = 1;

	public SQLiteDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table user(uid text primary key,sex integer,age integer,height integer,birthday text,"
				+ "coach text,device text,nick text,phone text,pwd text,userlogo text,iscoach integer)");
		// measuretime is an integer column, so the times bound as text compare as numbers.
		db.execSQL("create table measure(_id integer primary key autoincrement,uid text,measuretime integer,"
				+ "W real,BMI real,FAT real,TBW real,LBM real,BMC integer,VAT real,Kcal integer,BODY_AGE integer,"
				+ "SMR real,issync integer,date text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
