package com.ixlerio.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one open database. Opens are counted, so a nested open and close (addUser calls
 * updateUserinfo) leaves it open for the outer caller; the last close closes it.
 */
public class DatabaseManager {

	private static DatabaseManager instance;
	private static SQLiteOpenHelper databaseHelper;
	private int openCounter;
	private SQLiteDatabase database;

	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager();
			databaseHelper = helper;
		}
	}

	public static synchronized DatabaseManager getInstance() {
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		openCounter++;
		if (openCounter == 1) {
			database = databaseHelper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		openCounter--;
		if (openCounter == 0) {
			database.close();
		}
	}
}
