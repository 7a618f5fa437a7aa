/*
 * Stores records in a local SQLite database of seven tables, each with an integer autoincrement
 * key, while every other column is declared text. SQLiteOpenHelper creates the tables through
 * onCreate the first time either getReadableDatabase or getWritableDatabase is called, and
 * recreates them empty through onUpgrade when versioncode rises. Insert methods each add one row
 * from their string arguments. Delete and count methods work on every row of one table whose sid
 * column equals a given string. The seletemainprofile methods return cursors over the profile
 * table that are already moved to the first row.
 */
package bcpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBController extends SQLiteOpenHelper
{

	/**
	 * Name of the database file that the helper opens or creates on the app's private storage.
	 */
	private static final String databasename = "HIFIPARENT";
	private SQLiteDatabase database;
	/**
	 * Passed to the helper as the schema version; raising it makes the next open run onUpgrade,
	 * which throws away the rows of all seven tables.
	 */
	public static final int versioncode = 1;
	private static final String tablename = "Phifi_profile_master";
	/**
	 * Autoincrement key of the profile table; seletemainprofile selects the row where this equals
	 * 1.
	 */
	private static final String p_id = "p_id";
	private static final String p_sid = "p_sid";
	private static final String p_name = "p_name";
	private static final String p_rollno = "p_rollno";
	private static final String p_admno = "p_admno";
	private static final String p_class = "p_class";
	private static final String p_section = "p_section";
	private static final String p_batch = "p_batch";
	private static final String p_relation = "p_relation";
	private static final String p_religion = "p_religion";
	private static final String p_gender = "p_gender";
	private static final String p_nationality = "p_nationality";
	private static final String p_mother = "p_mother";
	private static final String p_studentm = "p_studentm";
	private static final String p_fatherm = "p_fatherm";
	private static final String p_studnetemail = "p_studnetemail";
	private static final String p_fatheremail = "p_fatheremail";
	private static final String p_peraddress = "p_peraddress";
	private static final String p_preaddress = "p_preaddress";
	/**
	 * Each table below the profile table has its own autoincrement key plus a text sid column, and
	 * the delete and count methods filter on that column.
	 */
	private static final String tablenameatt = "Phifi_att_master";
	private static final String a_id = "a_id";
	private static final String a_sid = "a_sid";
	private static final String a_date = "a_date";
	private static final String a_status = "a_status";
	private static final String tablenamehw = "Phifi_hw_master";
	private static final String h_id = "h_id";
	private static final String h_sid = "h_sid";
	private static final String h_date = "h_date";
	private static final String h_subject = "h_subject";
	private static final String h_content = "h_content";
	private static final String tablenamestt = "Phifi_stt_master";
	private static final String t_id = "t_id";
	private static final String t_sid = "t_sid";
	private static final String t_day = "t_day";
	/**
	 * Eight text columns, t_p1 through t_p8, all filled by inserthifistt.
	 */
	private static final String t_p1 = "t_p1";
	private static final String t_p2 = "t_p2";
	private static final String t_p3 = "t_p3";
	private static final String t_p4 = "t_p4";
	private static final String t_p5 = "t_p5";
	private static final String t_p6 = "t_p6";
	private static final String t_p7 = "t_p7";
	private static final String t_p8 = "t_p8";
	private static final String tablenamefees = "Phifi_fees_master";
	private static final String f_id = "f_id";
	private static final String f_sid = "f_sid";
	/**
	 * Fee columns are declared text, so any SQL comparison or ordering on them is by string, e.g.
	 * "100" sorts before "20".
	 */
	private static final String f_fees = "f_fees";
	private static final String f_ta = "f_ta";
	private static final String f_pa = "f_pa";
	private static final String f_ld = "f_ld";
	private static final String f_pd = "f_pd";
	private static final String tablenamemarks = "Phifi_marks_master";
	private static final String m_id = "m_id";
	private static final String m_sid = "m_sid";
	private static final String m_examname = "m_examname";
	private static final String m_examid = "m_examid";
	private static final String m_subjectname = "m_subjectname";
	private static final String m_subjectcode = "m_subjectcode";
	private static final String m_tm = "m_tm";
	private static final String m_tp = "m_tp";
	private static final String m_em = "m_em";
	private static final String m_status = "m_status";
	private static final String tablenameevent = "Phifi_event_master";
	private static final String e_id = "e_id";
	private static final String e_sid = "e_sid";
	private static final String e_title = "e_title";
	private static final String e_desc = "e_desc";
	private static final String e_date = "e_date";
	private static final String e_to = "e_to";

	public DBController(Context context)
	{
		// No factory is passed, so cursors use the default type; opening the database happens
		// lazily on the first getReadableDatabase or getWritableDatabase call, not here.
		super(context, databasename, null, versioncode);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Every column besides p_id is text, so numbers such as roll or admission values are
		// stored and compared as strings.
		String query = "CREATE TABLE IF NOT EXISTS " + tablename + "(" + p_id
				+ " integer primary key autoincrement, " + p_sid + " text,"
				+ p_name + " text," + p_rollno + " text," + p_admno + " text,"
				+ p_class + " text," + p_section + " text," + p_batch
				+ " text," + p_relation + " text," + p_religion + " text,"
				+ p_gender + " text," + p_nationality + " text," + p_mother
				+ " text," + p_studentm + " text," + p_fatherm + " text,"
				+ p_studnetemail + " text," + p_fatheremail + " text,"
				+ p_peraddress + " text," + p_preaddress + " text" + ")";
		// IF NOT EXISTS on every statement lets onUpgrade call this method repeatedly without
		// failing on tables that still exist.
		db.execSQL(query);

		String queryatt = "CREATE TABLE IF NOT EXISTS " + tablenameatt + "("
				+ a_id + " integer primary key autoincrement, " + a_sid
				+ " text," + a_date + " text," + a_status + " text" + ")";
		db.execSQL(queryatt);

		String queryhw = "CREATE TABLE IF NOT EXISTS " + tablenamehw + "("
				+ h_id + " integer primary key autoincrement, " + h_sid
				+ " text," + h_date + " text," + h_subject + " text,"
				+ h_content + " text" + ")";
		db.execSQL(queryhw);

		String querystt = "CREATE TABLE IF NOT EXISTS " + tablenamestt + "("
				+ t_id + " integer primary key autoincrement, " + t_sid
				+ " text," + t_day + " text," + t_p1 + " text," + t_p2
				+ " text," + t_p3 + " text," + t_p4 + " text," + t_p5
				+ " text," + t_p6 + " text," + t_p7 + " text," + t_p8 + " text"
				+ ")";
		db.execSQL(querystt);

		String queryfees = "CREATE TABLE IF NOT EXISTS " + tablenamefees + "("
				+ f_id + " integer primary key autoincrement, " + f_sid
				+ " text," + f_fees + " text," + f_ta + " text," + f_pa
				+ " text," + f_ld + " text," + f_pd + " text" + ")";
		db.execSQL(queryfees);

		// Mark columns are text too; ordering by m_tm or m_em would compare strings, not numbers.
		String querymarks = "CREATE TABLE IF NOT EXISTS " + tablenamemarks
				+ "(" + m_id + " integer primary key autoincrement, " + m_sid
				+ " text," + m_examname + " text," + m_examid + " text,"
				+ m_subjectname + " text," + m_subjectcode + " text," + m_tm
				+ " text," + m_tp + " text," + m_em + " text," + m_status
				+ " text" + ")";
		db.execSQL(querymarks);

		String queryevent = "CREATE TABLE IF NOT EXISTS " + tablenameevent
				+ "(" + e_id + " integer primary key autoincrement, " + e_sid
				+ " text," + e_title + " text," + e_desc + " text," + e_date
				+ " text," + e_to + " text" + ")";
		db.execSQL(queryevent);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int version_old, int current_version)
	{
		// Trace: the profile table is dropped, and the onCreate call that follows recreates only
		// that table, because IF NOT EXISTS skips the six tables still present.
		String query = "DROP TABLE IF EXISTS " + tablename;
		db.execSQL(query);
		onCreate(db);
		// Each drop-then-onCreate pair repeats the step for one table; by the last call all seven
		// tables exist again, empty.
		String queryatt = "DROP TABLE IF EXISTS " + tablenameatt;
		db.execSQL(queryatt);
		onCreate(db);
		String queryhw = "DROP TABLE IF EXISTS " + tablenamehw;
		db.execSQL(queryhw);
		onCreate(db);
		String querystt = "DROP TABLE IF EXISTS " + tablenamestt;
		db.execSQL(querystt);
		onCreate(db);
		String queryfees = "DROP TABLE IF EXISTS " + tablenamefees;
		db.execSQL(queryfees);
		onCreate(db);
		String querymarks = "DROP TABLE IF EXISTS " + tablenamemarks;
		db.execSQL(querymarks);
		onCreate(db);
		String queryevent = "DROP TABLE IF EXISTS " + tablenameevent;
		db.execSQL(queryevent);
		// Net effect for any version change: every table is recreated with no rows, and the two
		// version arguments are not consulted.
		onCreate(db);

	}

	/**
	 * Adds one event row; the parameter names end in s so they do not hide the column-name
	 * constants used as keys.
	 */
	public void inserthifievent(String e_sids, String e_titles,
			String e_descs, String e_dates, String e_tos) throws SQLException
	{
		SQLiteDatabase database = getWritableDatabase();
		ContentValues insertValues = new ContentValues();
		insertValues.put(e_sid, e_sids);
		insertValues.put(e_title, e_titles);
		insertValues.put(e_desc, e_descs);
		insertValues.put(e_date, e_dates);
		insertValues.put(e_to, e_tos);
		// SQLiteDatabase.insert reports a failed insert by returning -1, not by throwing, and that
		// value is dropped here, so callers learn of no failure.
		database.insert(tablenameevent, null, insertValues);

	}

	/**
	 * Adds one marks row; arguments map one to one onto the nine non-key columns, in the same
	 * order.
	 */
	public void inserthifimarks(String m_sids, String m_examnames,
			String m_examids, String m_subjectnames, String m_subjectcodes,
			String m_tms, String m_tps, String m_ems, String m_statuss)
			throws SQLException
	{
		SQLiteDatabase database = getWritableDatabase();
		ContentValues insertValues = new ContentValues();
		insertValues.put(m_sid, m_sids);
		insertValues.put(m_examname, m_examnames);
		insertValues.put(m_examid, m_examids);
		insertValues.put(m_subjectname, m_subjectnames);
		insertValues.put(m_subjectcode, m_subjectcodes);
		insertValues.put(m_tm, m_tms);
		insertValues.put(m_tp, m_tps);
		insertValues.put(m_em, m_ems);
		insertValues.put(m_status, m_statuss);
		database.insert(tablenamemarks, null, insertValues);

	}

	/**
	 * The parameters share their names with the column constants, so this.f_sid and the like are
	 * needed to reach the static column names; without the prefix the argument value would be used
	 * as the column name.
	 */
	public void inserthififees(String f_sid, String f_fees, String f_ta,
			String f_pa, String f_ld, String f_pd) throws SQLException
	{
		SQLiteDatabase database = getWritableDatabase();
		ContentValues insertValues = new ContentValues();
		insertValues.put(this.f_sid, f_sid);
		insertValues.put(this.f_fees, f_fees);
		insertValues.put(this.f_ta, f_ta);
		insertValues.put(this.f_pa, f_pa);
		insertValues.put(this.f_ld, f_ld);
		insertValues.put(this.f_pd, f_pd);
		database.insert(tablenamefees, null, insertValues);

	}

	/**
	 * Adds one row with a day and eight values; a null argument is stored as SQL NULL.
	 */
	public void inserthifistt(String t_sid, String t_day, String t_p1,
			String t_p2, String t_p3, String t_p4, String t_p5, String t_p6,
			String t_p7, String t_p8) throws SQLException
	{
		SQLiteDatabase database = getWritableDatabase();
		ContentValues insertValues = new ContentValues();
		insertValues.put(this.t_sid, t_sid);
		insertValues.put(this.t_day, t_day);
		insertValues.put(this.t_p1, t_p1);
		insertValues.put(this.t_p2, t_p2);
		insertValues.put(this.t_p3, t_p3);
		insertValues.put(this.t_p4, t_p4);
		insertValues.put(this.t_p5, t_p5);
		insertValues.put(this.t_p6, t_p6);
		insertValues.put(this.t_p7, t_p7);
		insertValues.put(this.t_p8, t_p8);

		database.insert(tablenamestt, null, insertValues);

	}

	/**
	 * Adds one row whose columns are filled from four strings; p-style shadowing rules from
	 * inserthififees apply here too.
	 */
	public void inserthifihw(String h_sid, String h_date, String h_subject,
			String h_content) throws SQLException
	{
		SQLiteDatabase database = getWritableDatabase();
		ContentValues insertValues = new ContentValues();
		insertValues.put(this.h_sid, h_sid);
		insertValues.put(this.h_date, h_date);
		insertValues.put(this.h_subject, h_subject);
		insertValues.put(this.h_content, h_content);
		database.insert(tablenamehw, null, insertValues);

	}

	/**
	 * Adds one row of three strings, reaching the column constants through this because the
	 * parameters hide them.
	 */
	public void inserthifiatt(String a_sid, String a_date, String a_status)
			throws SQLException
	{
		SQLiteDatabase database = getWritableDatabase();
		ContentValues insertValues = new ContentValues();
		insertValues.put(this.a_sid, a_sid);
		insertValues.put(this.a_date, a_date);
		insertValues.put(this.a_status, a_status);
		database.insert(tablenameatt, null, insertValues);

	}

	/**
	 * Adds one profile row of eighteen strings; p_id is assigned by SQLite, so the first row ever
	 * inserted into a fresh table gets id 1, which seletemainprofile reads.
	 */
	public void inserthifiprofile(String p_sid, String p_name, String p_rollno,
			String p_admno, String p_class, String p_section, String p_batch,
			String p_relation, String p_religion, String p_gender,
			String p_nationality, String p_mother, String p_studentm,
			String p_fatherm, String p_studnetemail, String p_fatheremail,
			String p_peraddress, String p_preaddress) throws SQLException
	{
		SQLiteDatabase database = getWritableDatabase();
		ContentValues insertValues = new ContentValues();
		insertValues.put(this.p_sid, p_sid);
		insertValues.put(this.p_name, p_name);
		insertValues.put(this.p_rollno, p_rollno);
		insertValues.put(this.p_admno, p_admno);
		insertValues.put(this.p_class, p_class);
		insertValues.put(this.p_section, p_section);
		insertValues.put(this.p_batch, p_batch);
		insertValues.put(this.p_relation, p_relation);
		insertValues.put(this.p_religion, p_religion);
		insertValues.put(this.p_gender, p_gender);
		insertValues.put(this.p_nationality, p_nationality);
		insertValues.put(this.p_mother, p_mother);
		insertValues.put(this.p_studentm, p_studentm);
		insertValues.put(this.p_fatherm, p_fatherm);
		insertValues.put(this.p_studnetemail, p_studnetemail);
		insertValues.put(this.p_fatheremail, p_fatheremail);
		insertValues.put(this.p_peraddress, p_peraddress);
		insertValues.put(this.p_preaddress, p_preaddress);
		// The key of the new row is not returned, so callers look rows up by p_sid or p_name
		// instead.
		database.insert(tablename, null, insertValues);
	}

	/**
	 * Deletes every row whose e_sid equals sid; zero matches is not an error.
	 */
	public void deleventmaster(String sid) {
		SQLiteDatabase db = this.getWritableDatabase();
		// String.valueOf turns a null sid into the text "null", so a null argument deletes rows
		// whose sid is that word rather than rows with a NULL sid.
		db.delete(tablenameevent, e_sid + "=?", new String[] { String.valueOf(sid) });
	}
	/**
	 * Same pattern as deleventmaster, applied to the marks table and m_sid.
	 */
	public void delmarksmaster(String sid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(tablenamemarks, m_sid + "=?", new String[] { String.valueOf(sid) });
	}
	/**
	 * Same pattern, for the fees table and f_sid.
	 */
	public void delfeesmaster(String sid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(tablenamefees, f_sid + "=?", new String[] { String.valueOf(sid) });
	}
	/**
	 * Same pattern, for the table with eight t_p columns and t_sid.
	 */
	public void delsttmaster(String sid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(tablenamestt, t_sid + "=?", new String[] { String.valueOf(sid) });
	}
	/**
	 * Same pattern, for the table keyed by a_sid.
	 */
	public void delattmaster(String sid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(tablenameatt, a_sid + "=?", new String[] { String.valueOf(sid) });
	}
	/**
	 * Same pattern, for the table keyed by h_sid.
	 */
	public void delhwmaster(String sid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(tablenamehw, h_sid + "=?", new String[] { String.valueOf(sid) });
	}
	
	/**
	 * Returns how many rows have e_sid equal to sid; the count methods below follow the same steps
	 * for their own table.
	 */
	public int geteventcount(String sid) {
		String countQuery = "SELECT count(*) FROM " + tablenameevent
				+" where e_sid=?";
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(sid) });
		// count(*) always yields exactly one row, even when nothing matches, so moveToFirst
		// succeeds and getInt(0) returns 0 for no matches.
		cursor.moveToFirst();
		int cnt = cursor.getInt(0);
		cursor.close();

		return cnt;
	}
	/**
	 * Counts rows whose m_sid equals sid, following the same steps as geteventcount.
	 */
	public int getmarkscount(String sid) {
		String countQuery = "SELECT count(*) FROM " + tablenamemarks
				+" where m_sid=?";
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(sid) });
		cursor.moveToFirst();
		int cnt = cursor.getInt(0);
		cursor.close();

		return cnt;
	}
	/**
	 * Counts rows whose f_sid equals sid, following the same steps as geteventcount.
	 */
	public int getfeescount(String sid) {
		String countQuery = "SELECT count(*) FROM " + tablenamefees
				+" where f_sid=?";
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(sid) });
		cursor.moveToFirst();
		int cnt = cursor.getInt(0);
		cursor.close();

		return cnt;
	}
	/**
	 * Counts rows whose t_sid equals sid, following the same steps as geteventcount.
	 */
	public int getsttcount(String sid) {
		String countQuery = "SELECT count(*) FROM " + tablenamestt
				+" where t_sid=?";
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(sid) });
		cursor.moveToFirst();
		int cnt = cursor.getInt(0);
		cursor.close();

		return cnt;
	}
	/**
	 * Counts rows whose a_sid equals sid, following the same steps as geteventcount.
	 */
	public int getattcount(String sid) {
		String countQuery = "SELECT count(*) FROM " + tablenameatt
				+" where a_sid=?";
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(sid) });
		cursor.moveToFirst();
		int cnt = cursor.getInt(0);
		cursor.close();

		return cnt;
	}
	/**
	 * Counts rows whose h_sid equals sid, following the same steps as geteventcount.
	 */
	public int gethwcount(String sid) {
		String countQuery = "SELECT count(*) FROM " + tablenamehw
				+" where h_sid=?";
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(sid) });
		cursor.moveToFirst();
		int cnt = cursor.getInt(0);
		cursor.close();

		return cnt;
	}
	/**
	 * Counts every profile row with no filter, so duplicate profiles are each counted.
	 */
	public int getprofilecount() {
		String countQuery = "SELECT count(*) FROM " + tablename;
				
		SQLiteDatabase db = this.getReadableDatabase();

		// No selection arguments are needed because the query has no placeholder.
		Cursor cursor = db.rawQuery(countQuery, null);
		cursor.moveToFirst();
		int cnt = cursor.getInt(0);
		cursor.close();

		return cnt;
	}
	
	/**
	 * Selects the row whose p_id is 1, limited to one row; the returned cursor belongs to the
	 * caller, who must close it.
	 */
	public Cursor seletemainprofile() throws SQLException
	{
		// Opening for writing here can also trigger onCreate or onUpgrade if this is the first
		// database access.
		SQLiteDatabase db = getWritableDatabase();
		Cursor mCursor = db.query(true, tablename, new String[] { p_sid,
				p_name, p_rollno, p_admno, p_class, p_section, p_batch,
				p_relation, p_religion, p_gender, p_nationality, p_mother,
				p_studentm, p_fatherm, p_studnetemail, p_fatheremail,
				p_peraddress, p_preaddress }, p_id + "=1", null, null, null,
				null, "1", null);
		// If no row has p_id 1 the cursor is empty, moveToFirst returns false, and reading a
		// column from it throws, so callers should check getCount first.
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Looks a profile up by exact p_sid match; with several matching rows the limit of one and the
	 * absent ORDER BY leave which row comes back unspecified.
	 */
	public Cursor seletemainprofilebysid(String sid) throws SQLException
	{
		SQLiteDatabase db = getWritableDatabase();
		Cursor mCursor = db.query(true, tablename, new String[] { p_sid,
				p_name, p_rollno, p_admno, p_class, p_section, p_batch,
				p_relation, p_religion, p_gender, p_nationality, p_mother,
				p_studentm, p_fatherm, p_studnetemail, p_fatheremail,
				p_peraddress, p_preaddress }, p_sid + "=?",
				new String[] { String.valueOf(sid) }, null, null,
				null, "1", null);
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Matches p_name exactly using SQLite's default binary comparison, so "Anna" does not match
	 * "anna"; at most one row is returned.
	 */
	public Cursor seletemainprofileselected(String name) throws SQLException
	{
		SQLiteDatabase db = getWritableDatabase();
		Cursor mCursor = db.query(true, tablename, new String[] { p_sid,
				p_name, p_rollno, p_admno, p_class, p_section, p_batch,
				p_relation, p_religion, p_gender, p_nationality, p_mother,
				p_studentm, p_fatherm, p_studnetemail, p_fatheremail,
				p_peraddress, p_preaddress }, p_name + "=?",
				new String[] { String.valueOf(name) }, null, null,
				null, "1", null);
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Sorting by column 1 is on p_sid as text: "10" sorts before "9". DISTINCT collapses duplicate
	 * profile rows into one, so the row count can be lower than getprofilecount.
	 */
	public Cursor seletemainprofilepu() throws SQLException
	{
		// Unlike the other selectors this passes no limit, so the cursor covers every distinct
		// profile row.
		SQLiteDatabase db = getWritableDatabase();
		// all profiles, ordered by the first selected column, without a limit
		Cursor mCursor = db.query(true, tablename, new String[] { p_sid,
				p_name, p_rollno, p_admno, p_class, p_section, p_batch,
				p_relation, p_religion, p_gender, p_nationality, p_mother,
				p_studentm, p_fatherm, p_studnetemail, p_fatheremail,
				p_peraddress, p_preaddress }, null, null, null, null,
				"1", null);
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
