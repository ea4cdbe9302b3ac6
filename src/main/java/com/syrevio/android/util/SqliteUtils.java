/*
 * Wraps a greenDAO DaoSession over one SQLite database to store, list and delete draft box rows.
 * An init method opens the helper, the database, a DaoMaster and a session in that order, and the
 * fields hold them until close() releases the cursor, clears the session and closes the database
 * and helper. The draft methods use the session and so need an init call first; the onekey methods
 * bundle init, one operation and close.
 */
package com.syrevio.android.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrevio.android.greenDao.DaoMaster;
import com.syrevio.android.greenDao.DaoSession;
import com.syrevio.android.greenDao.DraftBox;
import com.syrevio.android.greenDao.DraftBoxDao;
import com.syrevio.android.po.StringFileExchange;

import java.util.List;

/**
 * Holds one open database between an init call and close(); the database file name is the one given to the init call.
 */
public class SqliteUtils {
	private Context context;
	private SQLiteDatabase sqliteDB;
	private DaoMaster.DevOpenHelper openHelper;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	/**
	 * Set only by getMaxSerialNumberToDraftBox and released in close().
	 */
	private Cursor cursor;
	private DraftBoxDao draftBoxDao;

	public SqliteUtils(Context context) {
		this.context = context;
	}

	/**
	 * 初始化SqliteUtils工具类为数据库为写入状态
	 * 
	 * @param dbName
	 */
	public void initSqliteUtilsToWritable(String dbName) {

		// Each init builds a new helper and overwrites the fields, so close() releases only the
		// objects from the latest init.
		openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
		sqliteDB = openHelper.getWritableDatabase();
		daoMaster = new DaoMaster(sqliteDB);
		daoSession = daoMaster.newSession();
	}

	/**
	 * 初始化SqliteUtils工具类为数据库为读入状态
	 * 
	 * @param dbName
	 */
	public void initSqliteUtilsToReadable(String dbName) {
		openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
		sqliteDB = openHelper.getReadableDatabase();
		daoMaster = new DaoMaster(sqliteDB);
		daoSession = daoMaster.newSession();
	}

	/**
	 * 关闭SqliteUtils工具类的数据库，释放Cursor资源
	 */
	public void close() {
		// Cursor first, then session cache, database and helper, so nothing still reads from a
		// closed database; each step is skipped when its field is null, as before any init.
		if (cursor != null) {
			cursor.close();
		}
		if (daoSession != null) {
			daoSession.clear();
		}
		if (sqliteDB != null) {
			sqliteDB.close();
		}
		if (openHelper != null) {
			openHelper.close();
		}
	}

	/**
	 * 调用该函数之前，必须调用initSqliteUtilsToReadable方法打开数据库，并且关闭操作必须由外部
	 * 
	 * @param aid
	 */
	public String getMaxSerialNumberToDraftBox(String aid) {
		draftBoxDao = daoSession.getDraftBoxDao();
		String max = "";
		// aid 作为绑定参数传入；aid 为 null 时条件为 aid=null，不匹配任何行
		String sql = "select max(_id) from " + draftBoxDao.getTablename()
				+ (aid == null ? " where aid=null" : " where aid=?");
		// The cursor is kept in a field so that close() can release it; an earlier one is closed.
		if (cursor != null) {
			cursor.close();
		}
		cursor = daoSession.getDatabase().rawQuery(sql,
				aid == null ? null : new String[] { aid });
		// max() always yields one row, so the loop runs once; with no matching rows the value is
		// SQL NULL and getString returns null, so "" only remains if no row comes back.
		while (cursor.moveToNext()) {
			max = cursor.getString(0);

		}
		return max;
	}

	/**
	 * 调用该函数之前，必须调用initSqliteUtilsToWritable方法打开数据库，并且关闭操作必须由外部
	 * 
	 * @param stringFile
	 * @return 返回插入语句的行号,用于之后的删除
	 */
	public Long saveDraftBox(StringFileExchange stringFile) {
		draftBoxDao = daoSession.getDraftBoxDao();
		DraftBox draftBox = new DraftBox();
		draftBox.setAid(stringFile.getAid());
		draftBox.setContent(stringFile.getContent());
		draftBox.setType(stringFile.getType());
		draftBox.setLatlng(stringFile.getLatlng());
		draftBox.setAddress(stringFile.getAddress());
		draftBox.setTime(stringFile.getTime());
		draftBox.setFlag(stringFile.getFlag());
		draftBox.setFile(stringFile.getStringFile());
		draftBox.setFileSize(stringFile.getFileSize());
		draftBox.setFileSuffix(stringFile.getFileSuffix());
		return draftBoxDao.insert(draftBox);
	}

	/**
	 * 调用该函数之前，必须调用initSqliteUtilsToWritable方法打开数据库，并且关闭操作必须由外部
	 * 
	 * @param _id
	 */
	public void delDraftBox(Long _id) {
		draftBoxDao = daoSession.getDraftBoxDao();
		draftBoxDao.deleteByKey(_id);
	}

	/**
	 * 调用该函数之前，必须调用initSqliteUtilsToReadable方法打开数据库，并且关闭操作必须由外部
	 * 
	 * @param aid
	 * @return
	 */
	public List<DraftBox> getDraftBoxList(String aid) {
		draftBoxDao = daoSession.getDraftBoxDao();
		// Only rows whose aid equals the argument, newest time first.
		return draftBoxDao.queryBuilder()
				.where(DraftBoxDao.Properties.Aid.eq(aid))
				.orderDesc(DraftBoxDao.Properties.Time).list();
	}

	/* 一键操作 */
	public Long onekeySaveDraftBox(String dbName, StringFileExchange stringFile) {
		Long lastInsertRowId = null;
		// Any exception from opening or saving is printed and null is returned; close() runs in
		// every case.
		try {
			initSqliteUtilsToWritable(dbName);
			lastInsertRowId = saveDraftBox(stringFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return lastInsertRowId;
	}

	public void onekeyDelDraftBox(String dbName, Long id) {
		// Failures are printed and swallowed, so the caller cannot tell whether a row was deleted.
		try {
			initSqliteUtilsToWritable(dbName);
			delDraftBox(id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	public List<DraftBox> onekeyGetDraftBoxList(String dbName, String aid) {
		List<DraftBox> draftBoxList = null;
		// Returns null, not an empty list, when opening or querying fails.
		try {
			initSqliteUtilsToReadable(dbName);
			draftBoxList = getDraftBoxList(aid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return draftBoxList;
	}

}
