// Stand-in for androidx.work.WorkManager: runs periodic workers in-process on a background thread,
// first at once and then every interval; nothing persists across process restarts.
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WorkManager {
    private static WorkManager instance;
    private final Context appContext;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "WorkManager");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, ScheduledFuture<?>> uniqueWork = new HashMap<>();

    private WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) instance = new WorkManager(context.getApplicationContext());
        return instance;
    }

    private ScheduledFuture<?> schedule(PeriodicWorkRequest request) {
        return executor.scheduleAtFixedRate(() -> {
            try {
                // Builds each run's worker by reflection and needs a Worker subclass; the real
                // WorkManager uses its WorkerFactory and runs other ListenableWorker kinds too.
                ListenableWorker worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(appContext, new WorkerParameters());
                ((Worker) worker).doWork();
            } catch (Exception e) {
                Log.w("WorkManager", "worker " + request.workerClass.getName() + " failed", e);
            }
        }, 0, request.intervalMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns void, unlike the real method, which returns an Operation.
     */
    public synchronized void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        ScheduledFuture<?> existing = uniqueWork.get(uniqueWorkName);
        if (existing != null) {
            if (policy == ExistingPeriodicWorkPolicy.KEEP) return;
            existing.cancel(false);
        }
        uniqueWork.put(uniqueWorkName, schedule(request));
    }
}
