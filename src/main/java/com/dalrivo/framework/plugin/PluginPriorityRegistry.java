package com.dalrivo.framework.plugin;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plugin actions the app registers, with their priorities. Lists show higher priorities first.
 */
public class PluginPriorityRegistry {

	private static final long DOWNLOADABLE = Integer.MAX_VALUE;

	private static final PluginPriorityRegistry INSTANCE = new PluginPriorityRegistry();

	private final Map<String, PluginInfo> infos = new LinkedHashMap<String, PluginInfo>();

	private PluginPriorityRegistry() {
		register("com.belmelia.plugin.search.SearchAction", 200);
		register("com.belmelia.plugin.home.HomeAction", 190);
		register("com.belmelia.plugin.launcher.LauncherAction", 180);
		register("com.belmelia.plugin.phone.PhoneAction", 170);
		register("com.belmelia.plugin.record.RecordAction", 160);
		register("com.belmelia.plugin.capture.CaptureAction", 150);
		register("com.belmelia.plugin.video.VideoAction", 140);
		register("com.belmelia.plugin.flash.FlashAction", 130);
		register("com.belmelia.plugin.screenlock.ScreenLockAction", 120);
		register("com.belmelia.plugin.fakecall.FakeCallAction", 110);
		register("com.belmelia.plugin.toolbox.ToolboxAction", 100);
		register("com.belmelia.plugin.myfileexplorer.MyFileExplorerAction", 90);
		register("com.belmelia.plugin.meizitu.MeizituAction", 80);
		register("com.belmelia.plugin.budejie.BudejieAction", 70);
		register("com.belmelia.plugin.notification.NotificationAction", 60);
		register("com.belmelia.plugin.acceleration.AccelerationAction", 50);
		register("com.belmelia.plugin.more.MoreAction", 0);
		register("com.belmelia.plugin.evernote.EvernoteAction", DOWNLOADABLE + 5);
		register("com.belmelia.plugin.mymoney.MyMoneyAction", DOWNLOADABLE + 4);
		register("com.belmelia.plugin.ifly.audio.AudioAction", DOWNLOADABLE + 3);
		register("com.belmelia.plugin.ticket.TicketAction", DOWNLOADABLE + 2);
		register("com.belmelia.plugin.yoloho.dayima.DayimaAction", DOWNLOADABLE + 1);
	}

	private void register(String actionClassName, long priority) {
		infos.put(actionClassName, new PluginInfo(actionClassName, priority));
	}

	public static PluginPriorityRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns null for an action class that is not registered.
	 */
	public static PluginInfo getInfo(String actionClassName) {
		return INSTANCE.infos.get(actionClassName);
	}

	public Iterator<PluginInfo> iterateInfos() {
		return infos.values().iterator();
	}

	/**
	 * Negative when the first class goes first: higher priorities go first, and unregistered
	 * classes go last.
	 */
	public int comparePriority(Class<?> lhs, Class<?> rhs) {
		PluginInfo l = getInfo(lhs.getName());
		PluginInfo r = getInfo(rhs.getName());
		long lp = l == null ? -1 : l.getPriority();
		long rp = r == null ? -1 : r.getPriority();
		return Long.compare(rp, lp);
	}
}
