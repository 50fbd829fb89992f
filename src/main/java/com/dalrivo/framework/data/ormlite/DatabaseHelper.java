/*
 * Creates and upgrades the app's SQLite schema through OrmLite and hands out OrmLiteRepository
 * wrappers around its DAOs. On create it builds four fixed entity tables, then registers an action
 * row and a settings table for each plugin that has an action setting class. It next loads gesture
 * signatures from an XML resource and lastly calls onPostCreate for subclass work. On upgrade, a
 * subclass either allows its sorted migrations above the old version to run, or every table is
 * dropped and onCreate runs again.
 */
package com.dalrivo.framework.data.ormlite;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.entity.ConfigurationEntity;
import com.dalrivo.framework.entity.GestureActionEntity;
import com.dalrivo.framework.entity.GestureEntity;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.plugin.PluginInfo;
import com.dalrivo.framework.plugin.PluginPriorityRegistry;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @ClassName: DatabaseHelper
 * @Description: a base class for a database helper to manage database creation or updates,
 *               it creates predefined tables and plugins
 * 
 */
public abstract class DatabaseHelper extends OrmLiteSqliteOpenHelper implements RepositoryFactory {

	private final SmartLogger logger = LoggerFactory2.getLogger((DatabaseHelper.class));

	private final Context context;
	
	/**
	 * Decides in onUpgrade between running migrations and dropping everything to rebuild.
	 */
	protected abstract boolean canUpgrade(int oldVersion, int newVersion);

	/**
	 * Empty by default, so an allowed upgrade changes nothing unless a subclass supplies
	 * migrations.
	 */
	protected Migration[] getMigrations() {
		return new Migration[0];
	}

	public Context getContext() {
		return context;
	}

	public DatabaseHelper(Context context, String databaseName,
			CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
		this.context = context;
	}

	/**
	 * drop all tables. 
	 * @param db a database
	 * @param connectionSource a connection to this db
	 */
	public void dropAllTables(SQLiteDatabase db,
			ConnectionSource connectionSource) {
		List<String> tables = new ArrayList<String>();
		Cursor c = null;
		try {
			// Lists the table rows of sqlite_master; Android's own android_metadata table is
			// skipped.
			c = db.query("sqlite_master", null, "type=?",
					new String[] { "table" }, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					String tableName = c
							.getString(c.getColumnIndex("name"));
					if (!"android_metadata"
							.equalsIgnoreCase(tableName)) {
						tables.add(tableName);
					}
				}
			}
		} catch (Exception t) {
			// A failure while reading leaves the names gathered so far, and those are still
			// dropped.
			logger.logThrowableLine(t);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		for (String tableName : tables) {
			// delete table one by one
			String sql = "DROP TABLE IF EXISTS " + tableName;
			logger.logLine(sql);
			try {
				// Each drop is tried on its own, so one failing table does not stop the rest.
				db.execSQL(sql);
			} catch (Exception t) {
				logger.logThrowableLine(t);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.contract.RepositoryFactory#getRepository(java.lang.Class)
	 */
	@Override
	public <T> Repository<T> getRepository(Class<T> clazz) {
		try {
			// Builds a new wrapper on each call; if the DAO cannot be made it returns null, so
			// callers get null rather than an exception.
			Repository<T> repository = new OrmLiteRepository<T>(getDao(clazz));
			return repository;
		} catch (SQLException e) {
			logger.logThrowableLine(e);
		}
		return null;
	}

	private void createTables(ConnectionSource connectionSource) {
		// Each table has its own try, so a failure on one is logged and the others are still
		// created; existing tables are left as they are.
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					ActionEntity.class);
		} catch (SQLException e) {
			logger.logThrowableLine(e);
		}
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					GestureEntity.class);
		} catch (SQLException e) {
			logger.logThrowableLine(e);
		}
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					GestureActionEntity.class);
		} catch (SQLException e) {
			logger.logThrowableLine(e);
		}
		try {
			TableUtils.createTableIfNotExists(connectionSource,
					ConfigurationEntity.class);
		} catch (SQLException e) {
			logger.logThrowableLine(e);
		}
	}

	protected String linkGestureAction(String actionName, String gestureName) {

		Repository<ActionEntity> actionRepository = getRepository(ActionEntity.class);
		Repository<GestureActionEntity> gestureActionRepository = getRepository(GestureActionEntity.class);

		Map<String, Object> criteria = new HashMap<String, Object>();
		criteria.put("name", actionName);
		// Only the first action with that name is linked. The link row is written with
		// createOrUpdate, and the action id is returned, or null if no action has that name.
		List<ActionEntity> actions = actionRepository.queryByFields(criteria);

		if (actions != null && !actions.isEmpty()) {
			String actionId = actions.get(0).getId();
			gestureActionRepository.createOrUpdate(new GestureActionEntity(
					gestureName, actionId));
			return actionId;
		}
		return null;
	}

	/**
	 * this method should be implemented by subclass.
	 * @param db a database
	 * @param connectionSource a connection to this db
	 */
	protected void onPostCreate(SQLiteDatabase db,
			ConnectionSource connectionSource) {
	}

	protected void loadGestures(ConnectionSource connectionSource)
			throws Exception {

		XmlResourceParser xmlParser;
		// The gestures XML resource is looked up by name through ResourceLookup.
		xmlParser = getContext().getResources().getXml(
				ResourceLookup.getXml("gestures"));
		Repository<GestureEntity> repository = getRepository(GestureEntity.class);
		try {

		// Walks every parser event to the end of the document; only gesture start tags with a
		// non-empty signature attribute become GestureEntity rows, written with createOrUpdate.
		while (xmlParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
			switch (xmlParser.getEventType()) {
			case XmlResourceParser.START_TAG:
				if ("gesture".equals(xmlParser.getName())) {
					String gestureSignature = xmlParser.getAttributeValue(null,
							"signature");
					if (!TextUtils.isEmpty(gestureSignature)) {
						repository
								.createOrUpdate(new GestureEntity(
										gestureSignature));
					}
				}
				break;
			}
			// Advancing after every event, matched or not, is what moves the loop forward.
			xmlParser.next();
		}
		} finally {
			// Closed even when a parse or write step throws.
			xmlParser.close();
		}
	}

	protected void registerPluginActions(ConnectionSource connectionSource)
			throws Exception {

		PluginPriorityRegistry registry = PluginPriorityRegistry.getInstance();
		Repository<ActionEntity> actionRepository = getRepository(ActionEntity.class);

		Iterator<PluginInfo> pluginInfos = registry.iterateInfos();

		while (pluginInfos.hasNext()) {
			PluginInfo info = pluginInfos.next();
			Class<?> settingClass = AbstractAction
					.getActionSettingClass(info.getId());

			// Plugins without an action setting class get neither a table nor an action row.
			if (settingClass != null) {
				// create action setting
				try {
					TableUtils
							.createTableIfNotExists(connectionSource, settingClass);
				} catch (SQLException e) {
					logger.logThrowableLine(e);
				}

				Map<String, Object> fields = new HashMap<String, Object>();
				fields.put("name", info.getId());
				List<ActionEntity> actionEntities = actionRepository
						.queryByFields(fields);

				ActionEntity entity;
				// An existing action named with the plugin id is reused and keeps its id;
				// otherwise a new row gets a random UUID as its id.
				if (actionEntities != null && !actionEntities.isEmpty()) {
					entity = actionEntities.get(0);
					entity.setName(info.getId());
				} else {
					entity = new ActionEntity(UUID.randomUUID().toString(),
							info.getId());
				}

				// set state
				if (info.getPriority() >= 0 && info.getPriority() <= 2147483647L) {
					entity.setState(2);
				} else {
					entity.setState(0);
				}

				actionRepository.createOrUpdate(entity);
			}

		}
	}

	/* (non-Javadoc)
	 * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase, com.j256.ormlite.support.ConnectionSource)
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// create tables
		createTables(connectionSource);
		
		// One try covers all three steps, so an exception in one skips those after it;
		// onPostCreate does not run if plugin registration or gesture loading throws.
		try {
			// register actions
			registerPluginActions(connectionSource);
			// insert gestures
			loadGestures(connectionSource);
			// notify subclass to do it's logic when on create
			onPostCreate(db, connectionSource);
		} catch (Exception e) {
			logger.logThrowableLine(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, com.j256.ormlite.support.ConnectionSource, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		logger.logFormat("Upgrade database from version %d to %d\n",
				oldVersion, newVersion);
		if (canUpgrade(oldVersion, newVersion)) {
			Migration[] migrations = getMigrations();
			// Sorts with each Migration's compareTo; BaseMigration orders by ascending version, so
			// its steps run oldest first.
			Arrays.sort(migrations);
			for (Migration m : migrations) {
				int ver = m.getVersion();
				// Runs every migration above the old version, e.g. with old version 2 and
				// migrations 2, 3 and 4, it runs 3 then 4.
				if (oldVersion < ver) {
					// only do migrations that newer than old version
					logger.logFormat("Upgrading database to version %d\n", ver);
					m.migrate(db, connectionSource);
				}
			}
		} else {
			logger.logFormat(
					"Cann't upgrade database from version %d to version %d\n",
					oldVersion, newVersion);
			// drop all and recreate
			dropAllTables(db, connectionSource);
			// All data is lost: every table was just dropped, and onCreate rebuilds the schema and
			// default rows from scratch.
			onCreate(db, connectionSource);
		}
	}

}
