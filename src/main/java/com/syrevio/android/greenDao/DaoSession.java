/*
 * Builds a greenDAO session holding a single DAO for DraftBox entities: the constructor takes the
 * DraftBoxDao configuration from the map, clones it, gives it an identity scope of the requested
 * type, then creates the DAO with it and registers it for DraftBox. clear() empties that scope's
 * cached entities.
 */
package com.syrevio.android.greenDao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
	private final DaoConfig draftBoxDaoConfig;

	private final DraftBoxDao draftBoxDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		draftBoxDaoConfig = daoConfigMap.get(DraftBoxDao.class).clone();
		draftBoxDaoConfig.initIdentityScope(type);
		draftBoxDao = new DraftBoxDao(draftBoxDaoConfig, this);
		registerDao(DraftBox.class, draftBoxDao);
	}

	public void clear() {
		draftBoxDaoConfig.getIdentityScope().clear();
	}

	public DraftBoxDao getDraftBoxDao() {
		return draftBoxDao;
	}

}
