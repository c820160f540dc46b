// Stand-in for androidx.work.WorkerParameters (WorkManager): handed to each worker it constructs.
package androidx.work;

public final class WorkerParameters {
    WorkerParameters() {
    }
}
