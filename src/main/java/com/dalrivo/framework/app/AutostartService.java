package com.dalrivo.framework.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

/**
 * A service that starts by itself: every service the manifest declares that extends this class is
 * started with the gesture service.
 */
public abstract class AutostartService extends Service {

	private static final SmartLogger log = LoggerFactory2.getLogger(AutostartService.class);

	/**
	 * Starts each declared service of the package that extends AutostartService.
	 */
	public static void startAll(Context context) {
		try {
			ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SERVICES).services;
			for (ServiceInfo service : services) {
				if (AutostartService.class.isAssignableFrom(Class.forName(service.name))) {
					context.startService(new Intent().setClassName(context, service.name));
				}
			}
		} catch (Exception e) {
			log.logThrowableLine(e);
		}
	}
}
