/*
 * Keeps the local app and contact indexes loaded while the service runs. onCreate fills both
 * indexes on a new background thread and registers contentObserver on the contacts URI, including
 * descendant URIs, so a contact change reloads the contact index; onDestroy unregisters it.
 * Binding is refused by returning null, and START_STICKY asks the system to recreate the service
 * after it is killed.
 */
package com.belmelia.plugin.search.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract.Contacts;

import com.belmelia.plugin.search.lookup.AppIndex;
import com.belmelia.plugin.search.lookup.ContactIndex;
import com.belmelia.plugin.search.utils.SearchUtil;

public class SearchLocalService extends Service {
    Context context = this;

    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread() {
            @Override
            public void run() {
                SearchUtil.logDebug("query local data");
                AppIndex.getApps(SearchLocalService.this);
                ContactIndex.getContacts(SearchLocalService.this);
            }
        }.start();

        getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, contentObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Initialized during construction, so it exists before onCreate registers it; its Handler
     * takes the constructing thread's looper, so each reload in onChange runs on that thread
     * rather than on a worker.
     */
    public ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            ContactIndex.loadContacts(context);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
