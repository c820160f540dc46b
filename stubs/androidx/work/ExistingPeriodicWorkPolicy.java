// Stand-in for androidx.work.ExistingPeriodicWorkPolicy (WorkManager): what to do when unique work is already scheduled.
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    KEEP, REPLACE
}
