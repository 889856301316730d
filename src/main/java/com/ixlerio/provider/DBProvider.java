/*
 * Stores users and body-composition measurements in a local SQLite database through one shared
 * instance. getinstance builds that instance once and binds the DatabaseManager to an
 * SQLiteDBHelper. Every method then opens the database through dbManager, runs its statements,
 * closes any cursor and calls closeDatabase before returning, so each open is paired with a close.
 * Inserts first look the row up (by uid for users, by uid and measuretime for measurements) to
 * avoid duplicates. Measurement times are kept as epoch milliseconds, next to a yyyyMMdd day
 * string that the calendar query groups by.
 */
package com.ixlerio.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlerio.db.DatabaseManager;
import com.ixlerio.db.SQLiteDBHelper;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DBProvider {
	 /**
	  * Lazily created singleton; it stays null until the first getinstance call.
	  */
	 private static DBProvider dbProvider ;
	 /**
	  * Manager used by every method; it is assigned once, in the same branch that creates
	  * dbProvider.
	  */
	 private static DatabaseManager dbManager;
	private DBProvider(){
		System.err.println("--------dbnew---------");
	}
    /**
     * The Context is used only on the first call, to build the SQLiteDBHelper; later calls ignore
     * it and return the existing instance.
     */
    public static DBProvider getinstance(Context context){
    	if(dbProvider==null){
    		dbProvider = new DBProvider() ;
    		// initializeInstance has to run before getInstance so that dbManager is bound to this
    		// helper.
    		DatabaseManager.initializeInstance(new SQLiteDBHelper(context));
    		dbManager = DatabaseManager.getInstance() ;
    	}
    	
    	return dbProvider ;
    }
    
    /**
     * Inserts the user, or updates the existing row when that uid is already stored.
     */
    public void addUser(UserInfo user ){
    		  SQLiteDatabase db = dbManager.openDatabase() ;
    		  Cursor cursor = db.rawQuery("select * from user where uid=?", new String[]{user.getUid()}) ;
    		  boolean isexit = false ;
      		  // Any returned row marks the user as existing; the loop only drains the cursor.
      		  while(cursor.moveToNext()){
      			isexit = true ;
      		  }
      		  cursor.close() ;
      		  // The device column is taken from the stored "device" preference, not from UserInfo.
      		  // On the update path, updateUserinfo opens and closes the database itself, nested
      		  // inside this method's own open, which is balanced by the close below.
      		  if(!isexit)
    			db.execSQL("insert into user(uid,sex,age,height,birthday,coach,device,nick,phone,pwd,userlogo,iscoach) values(?,?,?,?,?,?,?,?,?,?,?,?) "
    					,new Object[]{user.getUid(),user.getSex(),user.getAge(),user.getHeight(),user.getBirthday(),user.getCoachTel(),PreferenceHelper.getString("device", ""),user.getNick(),user.getTel(),user.getPwd(),user.getAvatar(),user.isCoach()?1:0}) ;
    		  else
    			  this.updateUserinfo(user) ;
    		    dbManager.closeDatabase() ;
    	
    }
    public void updateUserinfo(UserInfo user){
    	SQLiteDatabase db = dbManager.openDatabase() ;
    	// Unlike the insert, this update leaves the coach column unchanged, and it matches rows by
    	// uid only.
    	db.execSQL("update user set sex=?,age=?,height=?,birthday=?,device=?,nick=?,phone=?,pwd=?,userlogo=?,iscoach=? where uid=?  "
    			,new Object[]{user.getSex(),user.getAge(),user.getHeight(),user.getBirthday(),PreferenceHelper.getString("device", ""),user.getNick(),user.getTel(),user.getPwd(),user.getAvatar(),user.isCoach()?1:0,user.getUid()}) ;
    	  dbManager.closeDatabase() ;
    }
    /**
     * Returns null when no row has this uid; if several match, only the first is read.
     */
    public UserInfo getUserinfo(String uid){
    	UserInfo user = null ;
    	SQLiteDatabase db =  dbManager.openDatabase() ;
    	Cursor cursor = db.rawQuery("select * from user where uid=?", new String[]{uid}) ;
    	 // The pwd column is not copied into the result.
    	 if(cursor.moveToNext()){
    		 user = new UserInfo() ;
    		 user.setUid(uid) ;
    		 user.setAge(cursor.getInt(cursor.getColumnIndex("age")));
    		 user.setAvatar(cursor.getString(cursor.getColumnIndex("userlogo")));
    		 user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday"))) ;
    		 user.setCoach(cursor.getInt(cursor.getColumnIndex("iscoach")) ==1 );
    		 user.setCoachTel(cursor.getString(cursor.getColumnIndex("coach")));
    		 user.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
    		 user.setNick(cursor.getString(cursor.getColumnIndex("nick")));
    		 user.setSex(cursor.getInt(cursor.getColumnIndex("sex"))) ;
    		 user.setTel(cursor.getString(cursor.getColumnIndex("phone"))) ;
    	 }
    	 cursor.close() ;
    	 dbManager.closeDatabase() ;
    	return user ;
    }
    /**
     * Fills only nick, phone, pwd and uid for each row; the other UserInfo fields keep their
     * defaults. An empty table gives an empty list.
     */
    public List<UserInfo> getUsers(){
    	List<UserInfo> users  = new ArrayList <UserInfo>() ;
    	SQLiteDatabase db = dbManager.openDatabase() ;
    	
    	Cursor cursor = db.rawQuery("select * from user", new String[]{}) ;
    	
    	while(cursor.moveToNext()){
    		UserInfo user = new UserInfo() ;
    		 user.setNick(cursor.getString(cursor.getColumnIndex("nick"))) ;
    		 user.setTel(cursor.getString(cursor.getColumnIndex("phone"))) ;
    		 user.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
    		 user.setUid(cursor.getString(cursor.getColumnIndex("uid"))) ;
    		 users.add(user) ;
    	}
    	cursor.close() ;
    	dbManager.closeDatabase() ;
    	return users ;
    }
    
    /**
     * Adds one measurement unless a row with the same uid and measuretime already exists; a
     * duplicate is skipped without updating the stored values.
     */
    public void addMeasureData(MeasureData data){
    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd")	;
    	SQLiteDatabase db =  dbManager.openDatabase() ;
    	Cursor cursor = db.rawQuery("select * from measure where uid=? and measuretime=?", new String[]{data.getUid(),data.getMeasureTime()+""}) ;
    	boolean isexit = false ;
		 while(cursor.moveToNext()){
			isexit = true ;
			
		  }
		  cursor.close() ;
		  // The date column is measureTime formatted as yyyyMMdd in the default time zone, so it
		  // names the same local day that getMeasureDatasbyOneDay and getDayByMonth compute.
		  if(!isexit)
    	db.execSQL("insert into measure(W,BMI,FAT,TBW,LBM,BMC,VAT,Kcal,BODY_AGE,uid,measuretime,issync,date,SMR) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) "
    			,new Object[]{
    		                      data.getW(),
    		                      data.getBmi(),
    		                      data.getFat(),
    		                      data.getTbw(),
    		                      data.getLbm(),
    		                      data.getBmc(),
    		                      data.getVat(),
    		                      data.getKcal(),
    		                      data.getBodyAge(),
    		                      data.getUid(),
    		                      data.getMeasureTime(),
    		                      data.isIssync()?1:0,
    		                      format.format(new Date(data.getMeasureTime())),
    		                      data.getSmr()
    		                      }) ;
    	  dbManager.closeDatabase() ;
    }
    /**
     * Each element goes through addMeasureData on its own, so the database is opened and closed
     * once per item and duplicates are skipped one by one.
     */
    public void addMeasureDates(List<MeasureData> measureDatas){
    	for(MeasureData data:measureDatas){
    		 this.addMeasureData(data) ;
    	}
    }
    /**
     * Matches on uid and measureTime, with the time turned into its decimal string.
     */
    public void deleMeasureData(MeasureData data){
    	this.deleMeasureData(data.getUid(), data.getMeasureTime()+"") ;
    }
	  public void deleMeasureData(String uid,String measuretime){
	    	SQLiteDatabase db =  dbManager.openDatabase() ;
	    	db.execSQL("delete from measure where uid=? and measuretime=?", new Object[]{uid,measuretime}) ;
	    	 dbManager.closeDatabase() ;
	    } 
	  /**
	   * Sets issync=1 for each listed measurement under a single open and close. Rows are matched
	   * with the uid argument, not the uid held in each MeasureData, and entries with no matching
	   * row change nothing.
	   */
	  public void updateMeasureSyncState(List<MeasureData> data,String uid){
		    SQLiteDatabase db = dbManager.openDatabase() ;
		    for(MeasureData measuredata:data){
		    	System.err.println("-------uuuuuuuuuuu---------"+measuredata.getMeasureTime());
		    	db.execSQL("update measure set issync=1 where uid=? and measuretime=?", new Object[]{uid,measuredata.getMeasureTime()}) ;
		     }
		    dbManager.closeDatabase() ;
		  }
	// Days with measurements in the month before the calendar's month
	public List<Date> getDayByMonth(Calendar calendar, String uid) {
		// The caller's Calendar is changed in place; on return it points at midnight on the first
		// day of the previous month.
		List<Date> dates = new ArrayList<Date>();
		SQLiteDatabase db = dbManager.openDatabase();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Normalising to 00:00:00.000 on day 1 makes the month boundaries exact millisecond
		// instants.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date date  = calendar.getTime() ;
		
		// Exclusive upper bound: the start of the calendar's own month.
		long maxdat  =date.getTime();
		// For a calendar in month M the range becomes [first of M-1, first of M). For a calendar
		// in January, Calendar rolls back to December of the previous year.
		calendar.add(Calendar.MONTH, -1);
		date  = calendar.getTime() ;
		long mindate  =date.getTime();
		// Grouping by the stored date string returns one row per distinct day, however many
		// readings that day has.
		Cursor cursor = db
				.rawQuery("select date from measure where uid=? and measuretime>=? and measuretime<? group by date",
						new String[]{uid,mindate+"",maxdat+""});
		while (cursor.moveToNext()) {
			try {
				String dateStr = cursor.getString(cursor.getColumnIndex("date"));
				// Each parsed Date is midnight of that day in the default time zone.
				Date d = format.parse(dateStr);
				dates.add(d);
			} catch (ParseException e) {
				e.printStackTrace();
				cursor.close();
			}
		}
		cursor.close();
		dbManager.closeDatabase();
		return dates;
	}
	  
	 /**
	  * Returns every measurement for uid whose issync flag is 0, in no explicit order;
	  * updateMeasureSyncState later sets the flag to 1.
	  */
	 public List<MeasureData> getNoSyncData(String uid){
		 List<MeasureData> datas = new ArrayList<MeasureData>() ;
		 SQLiteDatabase db = dbManager.openDatabase() ;
		 Cursor cursor = db.rawQuery("select * from measure where issync=0 and uid=?", new String[]{uid}) ;
		 while(cursor.moveToNext()){
			 MeasureData data  = new MeasureData() ;
			 data.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			 data.setBmc(cursor.getInt(cursor.getColumnIndex("BMC")));
			 data.setBmi(cursor.getFloat(cursor.getColumnIndex("BMI")));
			 data.setBodyAge(cursor.getInt(cursor.getColumnIndex("BODY_AGE")));
			 data.setFat(cursor.getFloat(cursor.getColumnIndex("FAT")));
			 data.setIssync(cursor.getInt(cursor.getColumnIndex("issync"))==1);
			 data.setKcal(cursor.getInt(cursor.getColumnIndex("Kcal")));
			 data.setLbm(cursor.getFloat(cursor.getColumnIndex("LBM")));
			 data.setMeasureTime(cursor.getLong(cursor.getColumnIndex("measuretime")));
			 data.setTbw(cursor.getFloat(cursor.getColumnIndex("TBW")));
			 data.setVat(cursor.getFloat(cursor.getColumnIndex("VAT")));
			 data.setW(cursor.getFloat(cursor.getColumnIndex("W")));
			 data.setSmr(cursor.getFloat(cursor.getColumnIndex("SMR")));
			 datas.add(data) ;
		 }
		 cursor.close() ;
		 dbManager.closeDatabase() ;
		 return datas ;
	 }
	 /**
	  * Returns that uid's readings from local midnight of the given day up to, but not including,
	  * the next midnight, in ascending time order.
	  */
	 public List<MeasureData> getMeasureDatasbyOneDay(Date date, String uid) {
		 List<MeasureData> datas = new ArrayList<MeasureData>();
		SQLiteDatabase db = dbManager.openDatabase();
		long mintime ;
		long maxtime ;
		Calendar calendar = Calendar.getInstance() ;
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		date  = calendar.getTime() ;
	    mintime = date.getTime() ;
	    // Adding one day through Calendar handles month ends and days that are not 24 hours long,
	    // which adding a fixed number of milliseconds would not.
	    calendar.add(Calendar.DAY_OF_MONTH, 1) ;
	    date = calendar.getTime() ;
	    maxtime =  date.getTime() ;
		Cursor cursor = db
				.rawQuery("select * from measure where measuretime>=? and measuretime<? and uid=? order by measuretime asc",
						new String[] { mintime+"", maxtime+"" ,uid});
		while (cursor.moveToNext()) {
			MeasureData data  = new MeasureData() ;
			 data.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			 data.setBmc(cursor.getInt(cursor.getColumnIndex("BMC")));
			 data.setBmi(cursor.getFloat(cursor.getColumnIndex("BMI")));
			 data.setBodyAge(cursor.getInt(cursor.getColumnIndex("BODY_AGE")));
			 data.setFat(cursor.getFloat(cursor.getColumnIndex("FAT")));
			 data.setIssync(cursor.getInt(cursor.getColumnIndex("issync"))==1);
			 data.setKcal(cursor.getInt(cursor.getColumnIndex("Kcal")));
			 data.setLbm(cursor.getFloat(cursor.getColumnIndex("LBM")));
			 data.setMeasureTime(cursor.getLong(cursor.getColumnIndex("measuretime")));
			 data.setTbw(cursor.getFloat(cursor.getColumnIndex("TBW")));
			 data.setVat(cursor.getFloat(cursor.getColumnIndex("VAT")));
			 data.setW(cursor.getFloat(cursor.getColumnIndex("W")));
			 data.setSmr(cursor.getFloat(cursor.getColumnIndex("SMR")));
			 datas.add(data) ;
		}
		cursor.close() ;
		dbManager.closeDatabase() ;
		return datas;
	}
	
		 /**
		  * Pages backward in time: up to item rows strictly older than timestem, newest first.
		  * Passing the measureTime of the last row returned gives the next, older page.
		  */
		 public List<MeasureData> getPageData(long timestem,String uid,int item){
			 List<MeasureData> datas = new ArrayList<MeasureData>() ;
			 SQLiteDatabase db =  dbManager.openDatabase() ;
			 Cursor cursor = db.rawQuery("select * from measure where measuretime<? and uid=? order by measuretime desc limit 0,?", new String[]{timestem+"",uid,item+""}) ;
			 while(cursor.moveToNext()){
				 MeasureData data  = new MeasureData() ;
				 data.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				 data.setBmc(cursor.getInt(cursor.getColumnIndex("BMC")));
				 data.setBmi(cursor.getFloat(cursor.getColumnIndex("BMI")));
				 data.setBodyAge(cursor.getInt(cursor.getColumnIndex("BODY_AGE")));
				 data.setFat(cursor.getFloat(cursor.getColumnIndex("FAT")));
				 data.setIssync(cursor.getInt(cursor.getColumnIndex("issync"))==1);
				 data.setKcal(cursor.getInt(cursor.getColumnIndex("Kcal")));
				 data.setLbm(cursor.getFloat(cursor.getColumnIndex("LBM")));
				 data.setMeasureTime(cursor.getLong(cursor.getColumnIndex("measuretime")));
				 data.setTbw(cursor.getFloat(cursor.getColumnIndex("TBW")));
				 data.setVat(cursor.getFloat(cursor.getColumnIndex("VAT")));
				 data.setW(cursor.getFloat(cursor.getColumnIndex("W")));
				
				 data.setSmr(cursor.getFloat(cursor.getColumnIndex("SMR")));
				 datas.add(data) ;
			 }
			 cursor.close() ;
			 dbManager.closeDatabase() ;
			 return datas ;
		 }
}
