/*
 * Keeps the app's local SQLite store: onCreate builds seven tables, and each other method opens
 * the writable database and runs one SQL statement. The delete methods and most insert methods
 * close the connection afterwards. The query methods leave it open because the returned Cursor
 * still reads through it, so callers own those cursors and must close them. Rates are matched by
 * service, type and prefix, where a TYPE or OID of '-1' stands for any value. All values are
 * passed as strings, and SQLite column affinity stores numeric text as numbers in INTEGER and REAL
 * columns.
 */
package app.recharge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database "sbs_pro" at schema version 3 holding services, airports, modes, rates, saved
 * numbers, balance card numbers and notices.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context)
	{
		// Raising this version number makes SQLiteOpenHelper call onUpgrade on existing installs,
		// which wipes every table.
		super(context,"sbs_pro",null,3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table uses an autoincrement ID as its key, so inserting the same data twice makes
		// two rows rather than failing.
		db.execSQL("create table services (ID INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT, LOGO TEXT, TYPE INTEGER,STATUS INTEGER, REQUIRED_PIN INTEGER,REQUIRED_NID INTEGER,REQUIRED_NIDNAME INTEGER,CID INTEGER,CATID INTEGER,ASET TEXT,OPT_TYPE INTEGER,NSET TEXT)");
		db.execSQL("create table airport (ID INTEGER PRIMARY KEY AUTOINCREMENT,CITYNAME TEXT,CITYCODE TEXT,AIRPORT TEXT)");
		db.execSQL("create table modes(ID INTEGER PRIMARY KEY AUTOINCREMENT,MODE_ID INTEGER,MODE_NAME TEXT,SERVICE_ID INTEGER)");
		// A TYPE or OID of -1 in rates marks a row that applies to any type or operator; the rate
		// queries below rely on this.
		db.execSQL("create table rates(ID INTEGER PRIMARY KEY AUTOINCREMENT,SERVICE_ID INTEGER,TYPE INTEGER,PREFIX TEXT,RATE REAL,COMMISSION REAL,MINCOMMISSION REAL,MAXCOMMISSION REAL,CHARGE REAL,MINCHARGE REAL,MAXCHARGE REAL,STATUS INTEGER,NAME TEXT,CID INTEGER,OID INTEGER,OP_NAME TEXT,TYPE_NAME TEXT)");
		db.execSQL("create table numbers(ID INTEGER PRIMARY KEY AUTOINCREMENT,NUMBER TEXT)");
		db.execSQL("create table notice(ID INTEGER PRIMARY KEY AUTOINCREMENT,TIME TEXT,SUBJECT TEXT,MESSAGE TEXT,NOTICE_ID TEXT,NOTICE_STATUS TEXT)");
		db.execSQL("create table balance_numbers(ID INTEGER PRIMARY KEY AUTOINCREMENT,NUMBER TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Each version change drops all seven tables and recreates them empty. Saved numbers,
		// balance numbers and notices are lost along with the services and rates.
		db.execSQL("DROP TABLE IF EXISTS services");
		db.execSQL("DROP TABLE IF EXISTS airport");
		db.execSQL("DROP TABLE IF EXISTS modes");
		db.execSQL("DROP TABLE IF EXISTS rates");
		db.execSQL("DROP TABLE IF EXISTS numbers");
		db.execSQL("DROP TABLE IF EXISTS notice");
		db.execSQL("DROP TABLE IF EXISTS balance_numbers");
		onCreate(db);
	}

	public void deleteServices() {
		SQLiteDatabase db=this.getWritableDatabase();
		db.execSQL("DELETE FROM services");
		db.close();
	}

	public void deleteModes() {
		SQLiteDatabase db=this.getWritableDatabase();
		db.execSQL("DELETE FROM modes");
		db.close();
	}

	public Cursor queryModes(String serviceId) {
		SQLiteDatabase db=this.getWritableDatabase();
		// Returns MODE_ID and MODE_NAME of every mode tied to the service. The caller must close
		// the cursor.
		Cursor cursor = db.rawQuery("SELECT MODE_ID,MODE_NAME FROM modes WHERE SERVICE_ID=?", new String[]{String.valueOf(serviceId)});
		return cursor;
	}

	public boolean insertMode(String modeId, String modeName, String serviceId) {
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put("MODE_ID", modeId);
		contentValues.put("MODE_NAME", modeName);
		contentValues.put("SERVICE_ID", serviceId);
		// insert returns the new row id, or -1 when the row could not be added, which becomes
		// false.
		long res=db.insert("modes",null,contentValues);
		db.close();
		if(res==-1)
			return false;
		else
			return true;
	}

	public void deleteRates() {
		SQLiteDatabase db=this.getWritableDatabase();
		db.execSQL("DELETE FROM rates");
		db.close();
	}

	public void deleteNumbers() {
		SQLiteDatabase db=this.getWritableDatabase();
		db.execSQL("DELETE FROM numbers");
		db.close();
	}

	public void deleteNumber(String number) {
		SQLiteDatabase db=this.getWritableDatabase();
		// Removes every row whose NUMBER equals the argument, so a number saved twice goes in one
		// call.
		db.execSQL("DELETE FROM numbers WHERE NUMBER=?", new Object[]{number});
		db.close();
	}

	public void deleteBalanceNumber(String number) {
		SQLiteDatabase db=this.getWritableDatabase();
		db.execSQL("DELETE FROM balance_numbers WHERE NUMBER=?", new Object[]{number});
		db.close();
	}

	/**
	 * Balance numbers live in their own table, separate from the numbers table read by
	 * queryNumbers.
	 */
	public Cursor getBalanceNumbers() {
		SQLiteDatabase db=this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT NUMBER FROM balance_numbers", null);
		return cursor;
	}

	public boolean insertBalanceNumber(String number) {
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put("NUMBER", number);
		long res=db.insert("balance_numbers",null,contentValues);
		db.close();
		return res!=-1;
	}

	public Cursor queryNumbers() {
		SQLiteDatabase db=this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT NUMBER FROM numbers", null);
		return cursor;
	}

	public boolean insertNumber(String number) {
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put("NUMBER", number);
		long res=db.insert("numbers",null,contentValues);
		db.close();
		if(res==-1)
			return false;
		else
			return true;
	}

	public boolean insertService(String title, String logo, String type, String status, String reqPin, String reqNid, String reqName, String categoryId, String catId, String aset, String opttype, String nset) {
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put("TITLE", title);
		contentValues.put("LOGO", logo);
		contentValues.put("TYPE", type);
		contentValues.put("STATUS", status);
		contentValues.put("REQUIRED_PIN", reqPin);
		contentValues.put("REQUIRED_NID", reqNid);
		contentValues.put("REQUIRED_NIDNAME", reqName);
		contentValues.put("CID", categoryId);
		contentValues.put("CATID", catId);
		contentValues.put("ASET", aset);
		contentValues.put("OPT_TYPE", opttype);
		contentValues.put("NSET", nset);
		long res=db.insert("services",null,contentValues);
		db.close();
		if(res==-1)
			return false;
		else
			return true;
	}

	public Cursor queryServices() {
		SQLiteDatabase db=this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT TITLE, TYPE, STATUS, CID, CATID, OPT_TYPE, LOGO FROM services", null);
		return cursor;
	}

	public Cursor queryServiceSettings(String serviceType) {
		SQLiteDatabase db=this.getWritableDatabase();
		// One row per service whose TYPE matches. An unknown type gives an empty cursor, not null.
		Cursor cursor = db.rawQuery("SELECT NSET FROM services WHERE TYPE=?", new String[]{String.valueOf(serviceType)});
		return cursor;
	}

	public boolean insertRate(String serviceId, String type, String prefix, String rate, String com, String mincom, String maxcom, String charge, String mincharge, String maxcharge, String status, String name, String catId, String catId1, String op_name, String type_name) {
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put("SERVICE_ID", serviceId);
		contentValues.put("TYPE", type);
		contentValues.put("PREFIX", prefix);
		contentValues.put("RATE", rate);
		contentValues.put("COMMISSION", com);
		contentValues.put("MINCOMMISSION", mincom);
		contentValues.put("MAXCOMMISSION", maxcom);
		contentValues.put("CHARGE", charge);
		contentValues.put("MINCHARGE", mincharge);
		contentValues.put("MAXCHARGE", maxcharge);
		contentValues.put("STATUS", status);
		contentValues.put("NAME", name);
		contentValues.put("CID", catId);
		contentValues.put("OID", catId1);
		contentValues.put("OP_NAME", op_name);
		contentValues.put("TYPE_NAME", type_name);
		long res=db.insert("rates",null,contentValues);
		db.close();
		if(res==-1)
			return false;
		else
			return true;
	}

	public boolean insertNotice(String noticeTime, String noticeSubject, String noticeMessage, String noticeId, String noticeStatus) {
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		contentValues.put("TIME", noticeTime);
		contentValues.put("SUBJECT", noticeSubject);
		contentValues.put("MESSAGE", noticeMessage);
		contentValues.put("NOTICE_ID", noticeId);
		contentValues.put("NOTICE_STATUS", noticeStatus);
		long res=db.insert("notice",null,contentValues);
		
		if(res==-1)
			return false;
		else
			return true;
	}

	public Cursor queryPrefixes(String serviceId, String type) {
		SQLiteDatabase db=this.getWritableDatabase();
		// A rate row with TYPE '-1' counts for every type, so for type 2 this returns prefixes
		// stored under 2 plus those stored under -1.
		Cursor cursor = db.rawQuery("SELECT PREFIX FROM rates WHERE SERVICE_ID=? AND (TYPE=? OR TYPE='-1')", new String[]{String.valueOf(serviceId), String.valueOf(type)});
		return cursor;
	}

	public Cursor queryRateDetails(String dbServiceId, String dbType, String dbPrefix) {
		SQLiteDatabase db=this.getWritableDatabase();
		// Can return several rows when both an exact TYPE row and a '-1' row share the prefix. No
		// ORDER BY is given, so which row comes first is up to SQLite.
		Cursor cursor = db.rawQuery("SELECT RATE, COMMISSION, CHARGE, STATUS,MINCOMMISSION,MAXCOMMISSION,MINCHARGE,MAXCHARGE FROM rates WHERE SERVICE_ID=? AND (TYPE=? OR TYPE='-1') AND PREFIX=?", new String[]{String.valueOf(dbServiceId), String.valueOf(dbType), String.valueOf(dbPrefix)});
		return cursor;
	}

	public Cursor queryServiceTitles(String serviceType) {
		SQLiteDatabase db=this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT TITLE FROM services WHERE TYPE=?", new String[]{String.valueOf(serviceType)});
		return cursor;
	}

	public Cursor queryRateDetailsForCategory(String dbServiceId, String dbType, String dbPrefix, String dbCatId1, String dbCatId2) {
		SQLiteDatabase db=this.getWritableDatabase();
		// ORDER BY OID DESC, TYPE DESC puts a row for a specific operator or type (any id above
		// -1) ahead of the '-1' wildcard rows, so the first row is the closest match. For example,
		// with OID 7 a row stored under 7 is read before one stored under -1.
		Cursor cursor = db.rawQuery("SELECT RATE, COMMISSION, CHARGE, STATUS,MINCOMMISSION,MAXCOMMISSION,MINCHARGE,MAXCHARGE FROM rates WHERE SERVICE_ID=? AND (TYPE=? OR TYPE='-1') AND PREFIX=? AND CID=? AND (OID=? OR OID='-1') ORDER BY OID DESC,TYPE DESC", new String[]{String.valueOf(dbServiceId), String.valueOf(dbType), String.valueOf(dbPrefix), String.valueOf(dbCatId1), String.valueOf(dbCatId2)});
		return cursor;
	}

	public Cursor queryOperators(String serviceId) {
		SQLiteDatabase db=this.getWritableDatabase();
		// DISTINCT collapses the many prefix rows of one operator into a single (OID, OP_NAME)
		// pair.
		Cursor cursor = db.rawQuery("SELECT DISTINCT OID, OP_NAME FROM rates WHERE SERVICE_ID=?", new String[]{String.valueOf(serviceId)});
		return cursor;
	}

	public Cursor queryServicesByCategory(String catId1, String catId2) {
		SQLiteDatabase db=this.getWritableDatabase();
		// Matches services in either category id; passing the same id twice queries one category.
		Cursor cursor = db.rawQuery("SELECT TITLE, TYPE FROM services WHERE CATID=? OR CATID=?", new String[]{String.valueOf(catId1), String.valueOf(catId2)});
		return cursor;
	}

	public Cursor queryServiceRequirements(String serviceType) {
		SQLiteDatabase db=this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT REQUIRED_PIN,REQUIRED_NID,REQUIRED_NIDNAME,ASET,CATID,CID,LOGO FROM services WHERE TYPE=?", new String[]{String.valueOf(serviceType)});
		return cursor;
	}

	public Cursor queryNotices() {
		SQLiteDatabase db=this.getWritableDatabase();
		// SELECT * yields the notice columns in creation order (ID, TIME, SUBJECT, MESSAGE,
		// NOTICE_ID, NOTICE_STATUS), sorted by NOTICE_ID descending.
		Cursor cursor = db.rawQuery("SELECT * FROM notice ORDER BY NOTICE_ID DESC", null);
		return cursor;
	}

	public Cursor queryAllRates() {
		SQLiteDatabase db=this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT SERVICE_ID, TYPE, PREFIX, RATE, COMMISSION, CHARGE, STATUS, NAME,OP_NAME,TYPE_NAME FROM rates", null);
		return cursor;
	}

	public void updateNoticeStatus(String noticeId, String noticeStatus) {

		// Toggles the read flag: "0" is stored as "1", and any other number, such as "1", is
		// stored as "0". Text that is not an integer makes parseInt throw before the database is
		// opened.
		int status=Integer.parseInt(noticeStatus);

		if(status==0)
			status=1;
		else
			status=0;

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("NOTICE_STATUS", String.valueOf(status));

		// Updates every notice row sharing the NOTICE_ID; nothing happens if none match.
		db.update("notice", cv, "NOTICE_ID=?", new String[]{noticeId});
	}
	
}
