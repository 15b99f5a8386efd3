package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import ly.img.android.opengl.egl.GlThread;

/**
 * Main-thread posting and a small pool of background workers.
 * <p>
 * The main thread is the thread of {@link Looper#getMainLooper()}. Work for it is always posted,
 * never run inline, so a {@link RunOnMainTask} may post itself again from its own run().
 * <p>
 * Background work runs on one process-wide pool of two to four daemon threads. Named
 * {@link Task}s go through {@link #addTask(Task)}: tasks that share a name run one after the
 * other, never at the same time, and a task that is started again while it still waits runs
 * only once.
 */
public final class ThreadUtils {

    private static final String TAG = "ThreadUtils";

    // Declared before instance, which reads it in its constructor.
    private static final int WORKER_COUNT = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    private static final ThreadUtils instance = new ThreadUtils();

    private static final ReentrantLock sharedLock = new ReentrantLock();

    private static Handler mainHandler;

    private final ThreadPoolExecutor executor;

    /**
     * The waiting and running tasks per name. A name has an entry only while one of its tasks
     * waits or runs. Guarded by itself.
     */
    private final HashMap<String, NameQueue> queues = new HashMap<>();

    private ThreadUtils() {
        final AtomicInteger threadCount = new AtomicInteger(0);
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ImgLyWorker-" + threadCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
        executor = new ThreadPoolExecutor(
                WORKER_COUNT, WORKER_COUNT,
                30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                factory
        );
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * The worker pool. Its {@link #addTask(Task)} is what {@link Task#start()} calls.
     */
    public static ThreadUtils getInstance() {
        return instance;
    }

    /**
     * A handler on the main looper. It is made again if the main looper was replaced, as test
     * runners may do.
     */
    private static synchronized Handler getMainHandler() {
        Looper mainLooper = Looper.getMainLooper();
        if (mainHandler == null || mainHandler.getLooper() != mainLooper) {
            mainHandler = new Handler(mainLooper);
        }
        return mainHandler;
    }

    /**
     * @return true when called on the main (UI) thread.
     */
    public static boolean thisIsUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * @return the thread that owns the GL context in use: the calling thread if it is a
     * {@link GlThread}, else the GL thread started last that is still running; null if there is
     * none.
     */
    public static GlThread glThread() {
        return GlThread.current();
    }

    private static final AtomicInteger runningExports = new AtomicInteger();
    private static GlThread exportGlThread;

    /**
     * An export starts: until the matching {@link #endExport()}, the GL thread in use runs at the
     * highest thread priority, so the export is not slowed down by other work.
     */
    public static synchronized void beginExport() {
        if (runningExports.getAndIncrement() == 0) {
            GlThread thread = glThread();
            if (thread != null) {
                thread.setPriority(Thread.MAX_PRIORITY);
            }
            exportGlThread = thread;
        }
    }

    /**
     * An export ended, see {@link #beginExport()}.
     */
    public static synchronized void endExport() {
        if (runningExports.decrementAndGet() == 0 && exportGlThread != null) {
            exportGlThread.setPriority(Thread.NORM_PRIORITY);
            exportGlThread = null;
        }
    }

    /**
     * Posts the task to the main thread, also when called there. A task that is already posted and
     * has not run yet is not posted a second time.
     */
    public static void runOnMainThread(RunOnMainTask task) {
        if (task.pending.compareAndSet(false, true)) {
            getMainHandler().post(task.runner);
        }
    }

    /**
     * Posts the block to the main thread, also when called there.
     */
    public static void runOnMainThread(final Function0<Unit> block) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                block.invoke();
            }
        });
    }

    /**
     * Runs the block on the main thread and waits for its result. On the main thread it runs
     * inline. An exception thrown by the block is thrown here again.
     */
    public static <T> T runOnMainThreadAndWait(final Function0<? extends T> block) {
        if (thisIsUiThread()) {
            return block.invoke();
        }
        FutureTask<T> future = new FutureTask<>(new java.util.concurrent.Callable<T>() {
            @Override
            public T call() {
                return block.invoke();
            }
        });
        getMainHandler().post(future);
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    // The main thread may be busy with state the caller still holds, so the wait
                    // goes on; the interrupt is restored afterwards.
                    interrupted = true;
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    } else if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs the task on the main thread once its message queue has nothing left to do. As with
     * {@link #runOnMainThread(RunOnMainTask)}, a task that already waits is not added again.
     */
    public static void runOnIdle(final RunOnMainTask task) {
        if (task.pending.compareAndSet(false, true)) {
            // The idle handler is added from a message, so the main loop wakes up and reaches its
            // idle state even when it was idle already.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Looper.getMainLooper().getQueue().addIdleHandler(new android.os.MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            task.runner.run();
                            return false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs the block on the worker pool. An exception goes to the thread's uncaught exception
     * handler.
     */
    public static void runOnBackground(final Function0<Unit> block) {
        instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                block.invoke();
            }
        });
    }

    /**
     * Runs the block while holding one process-wide lock and returns its result. The lock is
     * reentrant.
     */
    public static <T> T runLocked(Function0<? extends T> block) {
        sharedLock.lock();
        try {
            return block.invoke();
        } finally {
            sharedLock.unlock();
        }
    }

    /**
     * Queues the task on the worker pool. If the same task already waits, nothing happens. If it
     * is running, it runs once more afterwards. Tasks with the same name run in the order they were
     * added, one at a time.
     */
    public void addTask(Task task) {
        synchronized (queues) {
            if (task.queued) {
                return;
            }
            task.queued = true;
            NameQueue queue = queues.get(task.name);
            if (queue == null) {
                queue = new NameQueue(task.name);
                queues.put(task.name, queue);
            }
            queue.waiting.add(task);
            if (!queue.scheduled) {
                queue.scheduled = true;
                executor.execute(queue);
            }
        }
    }

    private void removeTask(Task task) {
        synchronized (queues) {
            if (!task.queued) {
                return;
            }
            task.queued = false;
            NameQueue queue = queues.get(task.name);
            if (queue != null) {
                queue.waiting.remove(task);
            }
        }
    }

    /**
     * Runs the waiting tasks of one name one after the other on a single worker, then removes
     * itself.
     */
    private final class NameQueue implements Runnable {
        final String name;
        final ArrayDeque<Task> waiting = new ArrayDeque<>();
        boolean scheduled = false;

        NameQueue(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            Thread thread = Thread.currentThread();
            String threadName = thread.getName();
            while (true) {
                Task task;
                synchronized (queues) {
                    task = waiting.poll();
                    if (task == null) {
                        scheduled = false;
                        queues.remove(name);
                        break;
                    }
                    // Cleared before the run, so a start() during the run queues one more run.
                    task.queued = false;
                }
                thread.setName(threadName + " " + name);
                try {
                    task.run();
                } catch (Throwable e) {
                    // Logged, so one failing task does not stop the later tasks of its name.
                    Log.e(TAG, "Task \"" + name + "\" failed", e);
                } finally {
                    thread.setName(threadName);
                }
            }
        }
    }

    /**
     * Work for the main thread. {@link #post()} or {@link ThreadUtils#runOnMainThread(RunOnMainTask)}
     * queue {@link #run()} there.
     */
    public abstract static class RunOnMainTask implements Runnable {

        private final AtomicBoolean pending = new AtomicBoolean(false);

        /**
         * Clears the pending flag before the run, so run() may post the task again.
         */
        private final Runnable runner = new Runnable() {
            @Override
            public void run() {
                pending.set(false);
                RunOnMainTask.this.run();
            }
        };

        public RunOnMainTask() {
        }

        @Override
        public abstract void run();

        /**
         * Posts this task to the main thread, see {@link ThreadUtils#runOnMainThread(RunOnMainTask)}.
         */
        public void post() {
            runOnMainThread(this);
        }
    }

    /**
     * A named background job. start() queues run() on the worker pool; see
     * {@link ThreadUtils#addTask(Task)} for how repeated starts and equal names are handled.
     * run() may also be called directly to do the work on the calling thread.
     */
    public abstract static class Task {

        private final String name;

        /**
         * True while the task waits in its name queue. Guarded by the pool's queue map.
         */
        private boolean queued = false;

        public Task(String name) {
            this.name = name;
        }

        public abstract void run();

        /**
         * Queues a run on the worker pool.
         */
        public void start() {
            instance.addTask(this);
        }

        /**
         * Takes a waiting run out of the queue. A run that already started is not stopped.
         */
        public void cancel() {
            instance.removeTask(this);
        }
    }

    /**
     * Hands one value from one thread to another. get() blocks until set() was called after the
     * last prepare(). null is a valid value.
     */
    public static class ResultHolder<T> {

        private T result = null;

        private boolean hasResult = false;

        /**
         * Forgets a value set before, so the next get() waits for a new one.
         */
        public synchronized void prepare() {
            result = null;
            hasResult = false;
        }

        public synchronized void set(T value) {
            result = value;
            hasResult = true;
            notifyAll();
        }

        /**
         * Waits until a value is set and returns it. An interrupt does not end the wait; it is
         * restored afterwards.
         */
        public synchronized T get() {
            boolean interrupted = false;
            while (!hasResult) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return result;
        }
    }
}
