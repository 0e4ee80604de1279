/*
 * Holds at most one wake lock at a time: each acquire first releases the current lock, and
 * wakeUpOff releases it and drops the reference.
 */
package co.fenvadex.id250t_reader.wake;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen from locking while the app works: wakeUpOn keeps it bright, wakeUpOn2 also
 * turns it on; wakeUpOff lets it lock again.
 */
public class WakeManage {
    private final Context mContext;
    private PowerManager.WakeLock wakeLock;

    public WakeManage(Context context) {
        this.mContext = context;
    }

    @SuppressWarnings("deprecation")
    public void wakeUpOn() {
        // ON_AFTER_RELEASE resets the user activity timer on release, so the screen stays on a
        // little longer afterward.
        acquire(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE);
    }

    @SuppressWarnings("deprecation")
    public void wakeUpOn2() {
        acquire(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE);
    }

    private void acquire(int flags) {
        wakeUpOff();
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(flags, "id250t:wake");
        // Taken with no timeout, so the lock stays held until wakeUpOff is called.
        wakeLock.acquire();
    }

    public void wakeUpOff() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        wakeLock = null;
    }

    public boolean isWakeUp() {
        return wakeLock != null && wakeLock.isHeld();
    }
}
