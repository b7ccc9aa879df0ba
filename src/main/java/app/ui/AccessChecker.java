/*
 * A global static click throttle shared by every caller.
 */
package app.ui;

/**
 * Guards navigation clicks against repeats: isBlocked returns true (busy) when the last accepted
 * check was less than 500 ms ago, else it accepts this one and returns false. The callers go on
 * only on false.
 */
public class AccessChecker {
    public static final long MIN_INTERVAL = 500;
    public static long lastAccessTime = 0;

    public static synchronized boolean isBlocked() {
        long now = System.currentTimeMillis();
        // Because the stamp starts at zero, the first check always passes; e.g. with the last
        // accept at 1000 ms, a check at 1400 is blocked and leaves the stamp unchanged.
        if (now - lastAccessTime < MIN_INTERVAL) {
            return true;
        }
        lastAccessTime = now;
        return false;
    }
}
