/*
 * Hook that CrashHandler calls with the crashing thread and throwable.
 */
package it.ixdevex.crash;

public interface CrashListener {
    void onCrash(Thread thread, Throwable exception);
}
