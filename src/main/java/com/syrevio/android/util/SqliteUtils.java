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
 * Holds one open database between an init call and close(); the database file name is the uid.
 */
public class SqliteUtils {
	private Context context;
	private SQLiteDatabase sqliteDB;
	private DaoMaster.DevOpenHelper doHelper;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private Cursor cursor;
	private DraftBoxDao draftBoxDao;

	public SqliteUtils(Context context) {
		this.context = context;
	}

	/**
	 * 初始化SqliteUtils工具类为数据库为写入状态
	 * 
	 * @param uid
	 */
	public void initSqliteUtilsToWritable(String uid) {

		// Calling init again replaces these fields without closing the earlier helper or database.
		doHelper = new DaoMaster.DevOpenHelper(context, uid, null);
		sqliteDB = doHelper.getWritableDatabase();
		daoMaster = new DaoMaster(sqliteDB);
		daoSession = daoMaster.newSession();
	}

	/**
	 * 初始化SqliteUtils工具类为数据库为读入状态
	 * 
	 * @param uid
	 */
	public void initSqliteUtilsToReadable(String uid) {
		doHelper = new DaoMaster.DevOpenHelper(context, uid, null);
		sqliteDB = doHelper.getReadableDatabase();
		daoMaster = new DaoMaster(sqliteDB);
		daoSession = daoMaster.newSession();
	}

	/**
	 * 关闭SqliteUtils工具类的数据库，释放Cursor资源
	 */
	public void close() {
		// The cursor is released first, then the session cache, then the database, then the
		// helper.
		if (cursor != null) {
			cursor.close();
		}
		if (daoSession != null) {
			daoSession.clear();
		}
		if (sqliteDB != null) {
			sqliteDB.close();
		}
		if (doHelper != null) {
			doHelper.close();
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
		// aid 作为绑定参数传入；为 null 时保持 aid=null 的查询语义
		String sql = "select max(_id) from " + draftBoxDao.getTablename()
				+ (aid == null ? " where aid=null" : " where aid=?");
		// The cursor is kept in a field so that close() can release it; an earlier one is closed.
		if (cursor != null) {
			cursor.close();
		}
		cursor = daoSession.getDatabase().rawQuery(sql,
				aid == null ? null : new String[] { aid });
		// max() returns exactly one row, so this loop runs once; with no matching rows the value
		// read is null.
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
	public Long savaDraftBox(StringFileExchange stringFile) {
		draftBoxDao = daoSession.getDraftBoxDao();
		DraftBox db = new DraftBox();
		db.setAid(stringFile.getAid());
		db.setContent(stringFile.getContent());
		db.setType(stringFile.getType());
		db.setLatlng(stringFile.getLatlng());
		db.setAddress(stringFile.getAddress());
		db.setTime(stringFile.getTime());
		db.setFlag(stringFile.getFlag());
		db.setFile(stringFile.getStringFile());
		db.setFileSize(stringFile.getFileSize());
		db.setFileSuffix(stringFile.getFileSuffix());
		// Returns the new row id; delDraftBox takes it to remove the row.
		return draftBoxDao.insert(db);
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
		// Newest drafts come first, ordered by Time.
		return draftBoxDao.queryBuilder()
				.where(DraftBoxDao.Properties.Aid.eq(aid))
				.orderDesc(DraftBoxDao.Properties.Time).list();
	}

	/* 一键操作 */
	public Long onekeySaveDraftBox(String uid, StringFileExchange stringFile) {
		// Opens, saves and closes in one step. Any exception is swallowed and null is returned.
		Long lastInsertRowId = null;
		try {
			initSqliteUtilsToWritable(uid);
			lastInsertRowId = savaDraftBox(stringFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return lastInsertRowId;
	}

	public void onekeyDelDraftBox(String uid, Long id) {
		try {
			initSqliteUtilsToWritable(uid);
			delDraftBox(id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * Returns null if opening or querying throws.
	 */
	public List<DraftBox> onekeyGetDraftBoxList(String uid, String aid) {
		List<DraftBox> draftBoxList = null;
		try {
			initSqliteUtilsToReadable(uid);
			draftBoxList = getDraftBoxList(aid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return draftBoxList;
	}

}
