/*
 * Hands each push intent to the GcmMessageHandler service while a partial wake lock keeps the
 * device awake. onReceive creates the lock, files it in a shared table under a fresh int id, and
 * stores that id in the service intent. The handler must later pass that same intent to
 * completeWakefulIntent, which finds the lock by id, releases it and removes its entry.
 */
package com.alrafen.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives push messages and hands each to GcmMessageHandler, holding a wake lock until the handler
 * completes it.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "com.alrafen.gcm.wakelockid";
    /**
     * Locks wait here by id until completeWakefulIntent releases them. Both this table and nextId
     * are guarded by synchronizing on the table.
     */
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    /**
     * Starts at 1, so no lock is ever filed under 0, the id completeWakefulIntent reads from an
     * intent that carries none.
     */
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Copies the incoming intent, keeping its action and extras, and points the copy at the
        // handler service in this package.
        Intent service = new Intent(intent).setComponent(new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName()));
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alrafen:gcm");
        synchronized (wakeLocks) {
            int id = nextId++;
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            // The 60-second timeout lets the lock end by itself if the handler never calls
            // completeWakefulIntent.
            wakeLock.acquire(60 * 1000L);
            wakeLocks.put(id, wakeLock);
        }
        context.startService(service);
    }

    /**
     * Releases the wake lock taken for this message; false when there was none.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        // An intent without the extra gives 0, which never has a lock, so the method returns
        // false.
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            if (wakeLock == null) {
                return false;
            }
            // The entry is removed only after release, and both happen under the same lock, so two
            // calls with one intent release it at most once.
            wakeLock.release();
            wakeLocks.remove(id);
            return true;
        }
    }
}
