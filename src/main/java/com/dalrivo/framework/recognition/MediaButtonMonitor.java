/*
 * Background thread that keeps MediaButtonReceiver registered with the AudioManager, registering
 * it again every five seconds while the SmartKey switch is on. While the switch is off, it blocks
 * on a private lock. The preference listener added at construction notifies that lock when
 * "smartkey.switch" turns on, which wakes the loop. The thread is a low-priority daemon and runs
 * only once a caller starts it.
 */
package com.dalrivo.framework.recognition;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.AudioManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;

public class MediaButtonMonitor extends Thread implements OnSharedPreferenceChangeListener {

  private static final MediaButtonMonitor INSTANCE = new MediaButtonMonitor();

  private final Object lock = new Object();

  private MediaButtonMonitor() {
    super("MediaButtonMonitor");

    setDaemon(true);
    setPriority(MIN_PRIORITY);

    // Registering here, when the singleton is created, means switch changes are heard even before
    // run begins.
    SmartKey.registerPreferenceListener(this);
  }

  public static final MediaButtonMonitor getInstance() {
    return INSTANCE;
  }

  @Override
  protected void finalize() throws Throwable {
    SmartKey.unregisterPreferenceListener(this);
    super.finalize();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
    if ("smartkey.switch".equals(key)) {
      if (SmartKey.isSwitchOn()) {
        synchronized (lock) {
          lock.notify();
        }
      }
    }
  }

  @Override
  public void run() {
    while (true) {
      if (!SmartKey.isSwitchOn()) {
        synchronized (lock) {
          try {
            // Checking again while holding the lock skips the wait if the switch turned on between
            // the first check and lock acquisition. The outer loop checks once more after any
            // wakeup.
            if (!SmartKey.isSwitchOn()) {
              lock.wait();
            }
          } catch (InterruptedException e) {
            // Empty
          }
        }
        continue;
      }

      Context context = SmartKey.getInstance();
      AudioManager audioManager = SystemServices.getAudioManager(context);
      ComponentName mediaButtonReceiver = new ComponentName(context, MediaButtonReceiver.class);

      audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

      // An interrupted sleep is ignored, and the loop simply registers again.
      try {
        Thread.sleep(5000);
      } catch (InterruptedException e) {
      }
    }
  }

}
