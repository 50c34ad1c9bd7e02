// The host's part for the tests and the launcher: lets the app's threads work and runs its main looper, where
// their answers and results are handed, until something holds.
package host;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.bramero.vwechat.addressbook.presenter.UpdateTaskPresenter;
import com.bramero.vwechat.netty.service.BuildConnectionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

public final class Await {
    private Await() {
    }

    /** Until the condition holds, 20 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 20, "timed out");
    }

    public static void waitFor(BooleanSupplier condition, int seconds) {
        waitFor(condition, seconds, "timed out");
    }

    /** The next screen of that kind the app starts (waits for it; screens of other kinds started before are skipped). */
    public static Intent nextStarted(Class<?> screen) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                next[0] = intent;
            }
            return next[0] != null;
        }, 20, screen.getSimpleName() + " not started");
        return next[0];
    }

    /**
     * Until the app's background tasks (AsyncTask, in the pool or still in execute()'s queue) have ended and their results have reached their screens: a
     * result handed on after the test would land on the next test's main looper, among windows that are gone. The
     * address book check a main screen started ends too: one still running keeps the next test's check from starting.
     */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Object serial = AsyncTask.SERIAL_EXECUTOR;      // execute()'s queue, handed to the pool one task at a time
        // The check turns idle before it tells its listener, which then posts to the main looper: a no-op queued
        // behind it on the check's own thread is done once that has run.
        Future<?> checked = ReflectionHelpers.<ExecutorService>getField(UpdateTaskPresenter.getInstance(), "executor").submit(() -> { });
        waitFor(() -> checked.isDone() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && ReflectionHelpers.getField(serial, "mActive") == null
                && ReflectionHelpers.<Boolean>getField(UpdateTaskPresenter.getInstance(), "idle"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the system does with the IM connection job the app queues (JobIntentService.enqueueWork): runs it,
     * once no connection thread of an earlier one is left.
     */
    public static void runQueuedConnectionJob() {
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (BuildConnectionService.class.getName().equals(job.getService().getClassName())
                    && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "netty_server".equals(t.getName()))) {
                jobs.cancel(job.getId());
                Robolectric.buildService(BuildConnectionService.class).create();
            }
        }
    }

    private static void waitFor(BooleanSupplier condition, int seconds, String failure) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
