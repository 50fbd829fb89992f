package com.dalrivo.framework.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.entity.GestureActionEntity;
import com.dalrivo.framework.entity.GestureEntity;
import com.dalrivo.framework.plugin.PluginInfo;
import com.dalrivo.framework.plugin.PluginPriorityRegistry;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.db.SqliteAndroidDatabaseType;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.qihoo360.smartkey.migrations.SmartKeyDatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final SmartKey app = SmartKey.getInstance();

	private static Map<String, ActionEntity> byName(List<ActionEntity> entities) {
		Map<String, ActionEntity> map = new HashMap<String, ActionEntity>();
		for (ActionEntity entity : entities) {
			assertTrue("one row per action", map.put(entity.getName(), entity) == null);
		}
		return map;
	}

	private static Set<String> tables(SQLiteDatabase db) {
		Set<String> names = new HashSet<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	@Test
	public void firstStartRegistersThePluginActionsAndGestures() {
		Map<String, ActionEntity> actions = byName(app.getRepository(ActionEntity.class).queryAll());
		Set<String> tables = tables(app.openOrCreateDatabase(SmartKeyDatabaseHelper.DATABASE_NAME, 0, null));
		int registered = 0;
		for (Iterator<PluginInfo> it = PluginPriorityRegistry.getInstance().iterateInfos(); it.hasNext();) {
			PluginInfo info = it.next();
			Class<?> settingClass = AbstractAction.getActionSettingClass(info.getId());
			if (settingClass == null) {
				assertFalse(actions.containsKey(info.getId()));
				continue;
			}
			ActionEntity entity = actions.get(info.getId());
			assertEquals(info.getPriority() <= Integer.MAX_VALUE ? 2 : 0, entity.getState());
			assertTrue(tables.contains(DatabaseTableConfig.extractTableName(new SqliteAndroidDatabaseType(), settingClass)));
			registered++;
		}
		assertEquals(registered, actions.size());
		assertEquals(2, actions.get("com.belmelia.plugin.home.HomeAction").getState());
		assertEquals(0, actions.get("com.belmelia.plugin.ticket.TicketAction").getState());

		List<String> gestures = new ArrayList<String>();
		for (GestureEntity gesture : app.getRepository(GestureEntity.class).queryAll()) {
			gestures.add(gesture.getSignature());
		}
		Collections.sort(gestures);
		assertEquals(java.util.Arrays.asList("*", "**", "***", "****"), gestures);
	}

	@Test
	public void upgradeRunsTheNewerMigrations() throws Exception {
		final File file = new File(app.getCacheDir(), "old.db");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		AndroidConnectionSource source = new AndroidConnectionSource(old);
		TableUtils.createTable(source, ActionEntity.class);
		TableUtils.createTable(source, GestureEntity.class);
		TableUtils.createTable(source, GestureActionEntity.class);
		old.execSQL("INSERT INTO actions (id, name, state) VALUES (?, ?, ?)",
				new Object[] { "home", "com.belmelia.plugin.home.HomeAction", 2 });
		old.setVersion(1276);
		old.close();

		Context oldFile = new ContextWrapper(app) {
			@Override
			public File getDatabasePath(String name) {
				return file;
			}
		};
		SmartKeyDatabaseHelper helper = new SmartKeyDatabaseHelper(oldFile);
		SQLiteDatabase db = helper.getWritableDatabase();
		assertEquals(2041, db.getVersion());

		Repository<ActionEntity> repository = helper.getRepository(ActionEntity.class);
		Map<String, ActionEntity> actions = byName(repository.queryAll());
		for (String added : new String[] { "search.SearchAction", "mymoney.MyMoneyAction",
				"myfileexplorer.MyFileExplorerAction", "budejie.BudejieAction", "taxi.TaxiAction",
				"yoloho.dayima.DayimaAction", "ticket.TicketAction" }) {
			assertEquals(0, actions.get("com.belmelia.plugin." + added).getState());
		}
		assertEquals(2, actions.get("com.belmelia.plugin.home.HomeAction").getState());
		assertFalse(actions.containsKey("com.belmelia.plugin.dianping.DianpingAction"));
		assertEquals(8, actions.size());
		Set<String> tables = tables(db);
		assertTrue(tables.contains("searchsetting"));
		assertTrue(tables.contains("taxisetting"));
		assertFalse(tables.contains("dianpingsetting"));
		helper.close();
	}
}
