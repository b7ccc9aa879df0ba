/*
 * Runs work on the calling thread instead of a thread pool. Direct scheduling runs the task at
 * once, sleeping first if it is delayed. A worker puts each task into a priority queue ordered by
 * due time, then by arrival number. Whichever call first raises the wip counter from zero drains
 * the queue in a loop, so a task scheduled from inside a running task waits until that task
 * returns instead of nesting. Delayed worker tasks sleep on the draining thread until they are
 * due.
 */
package io.reactivex.internal.schedulers;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.plugins.RxJavaPlugins;

public final class TrampolineScheduler extends Scheduler {
    public static final TrampolineScheduler INSTANCE;

    static {
        INSTANCE = new TrampolineScheduler();
    }

    public static TrampolineScheduler getInstance() {
        return TrampolineScheduler.INSTANCE;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new TrampolineWorker();
    }

    @Override
    public Disposable scheduleDirect(Runnable runnable) {
        Runnable decorated = RxJavaPlugins.onSchedule(runnable);
        decorated.run();
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public Disposable scheduleDirect(Runnable runnable, long delay, TimeUnit timeUnit) {
        try {
            // The caller is blocked for the whole delay. If the sleep is interrupted, the
            // interrupt flag is restored, the error goes to RxJavaPlugins.onError and the task never runs.
            // The returned disposable cannot cancel anything, because the work is already over
            // when it is returned.
            timeUnit.sleep(delay);
            Runnable decorated = RxJavaPlugins.onSchedule(runnable);
            decorated.run();
        }
        catch(InterruptedException interruptedException) {
            Thread.currentThread().interrupt();
            RxJavaPlugins.onError(interruptedException);
        }
        return EmptyDisposable.INSTANCE;
    }

    /**
     * Wraps a delayed worker task. When the drain loop reaches it, it sleeps until execTime and
     * then runs the action, unless the worker has been disposed.
     */
    public static final class SleepingRunnable implements Runnable {
        public final Runnable action;
        public final long execTime;
        public final TrampolineWorker worker;

        public SleepingRunnable(Runnable action, TrampolineWorker worker, long execTime) {
            this.action = action;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void run() {
            if(!this.worker.disposed) {
                long now = this.worker.now(TimeUnit.MILLISECONDS);
                long execTime = this.execTime;
                // A task that is already due or overdue runs without sleeping. Example: execTime
                // 7000 at now 6500 sleeps 500 ms.
                if(execTime > now) {
                    try {
                        Thread.sleep(execTime - now);
                    }
                    catch(InterruptedException interruptedException) {
                        Thread.currentThread().interrupt();
                        RxJavaPlugins.onError(interruptedException);
                        return;
                    }
                }
                // The flag is checked again because dispose may have been called during the sleep.
                if(!this.worker.disposed) {
                    this.action.run();
                }
            }
        }
    }

    /**
     * A queue entry: time is the due time in milliseconds, and count is a rising arrival number
     * that breaks ties.
     */
    public static final class TimedRunnable implements Comparable<TimedRunnable> {
        public volatile boolean disposed;
        public final int count;
        public final Runnable run;
        public final long time;

        public TimedRunnable(Runnable run, Long time, int count) {
            this.run = run;
            this.time = (long)time;
            this.count = count;
        }

        @Override
        public int compareTo(TimedRunnable other) {
            // Earlier due time comes first, and on equal times the lower count wins. So tasks due
            // together run in the order they were enqueued, e.g. time 1000 with count 1 runs
            // before time 1000 with count 2.
            int result = Long.compare(this.time, other.time);
            return result == 0 ? Integer.compare(this.count, other.count) : result;
        }
    }

    public static final class TrampolineWorker extends Scheduler.Worker {
        public volatile boolean disposed;
        public final AtomicInteger counter;
        public final PriorityBlockingQueue<TimedRunnable> queue;
        /**
         * Counts pending drain requests; a nonzero value means some call is already draining the
         * queue.
         */
        public final AtomicInteger wip;

        public TrampolineWorker() {
            this.queue = new PriorityBlockingQueue<>();
            this.wip = new AtomicInteger();
            this.counter = new AtomicInteger();
        }

        @Override
        public Disposable schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
            // The due time is absolute: with now at 5000 ms and a delay of 2 seconds, execTime is
            // 7000.
            long execTime = this.now(TimeUnit.MILLISECONDS) + timeUnit.toMillis(delay);
            return this.enqueue(new SleepingRunnable(runnable, this, execTime), execTime);
        }

        public Disposable enqueue(Runnable runnable, long execTime) {
            if(this.disposed) {
                return EmptyDisposable.INSTANCE;
            }
            TimedRunnable timedRunnable = new TimedRunnable(runnable, execTime, this.counter.incrementAndGet());
            this.queue.add(timedRunnable);
            // Only the call that moves wip from 0 to 1 drains the queue. Any other call, including
            // one made from inside a running task, leaves its entry queued and returns a
            // disposable that can remove it.
            if(this.wip.getAndIncrement() == 0) {
                int missed = 1;
                do {
                    if(this.disposed) {
                        this.queue.clear();
                        return EmptyDisposable.INSTANCE;
                    }
                    TimedRunnable polled = this.queue.poll();
                    if(polled == null) {
                        // An empty queue ends the loop only if no enqueue happened in the
                        // meantime. If another call raised wip during draining, remaining is
                        // nonzero and the loop runs again to pick up that entry.
                        int remaining = this.wip.addAndGet(-missed);
                        if(remaining == 0) {
                            break;
                        }
                        missed = remaining;
                    }
                    else if(!polled.disposed) {
                        polled.run.run();
                    }
                }
                while(true);
                return EmptyDisposable.INSTANCE;
            }
            return Disposables.fromRunnable(new RemoveTask(timedRunnable));
        }

        @Override
        public void dispose() {
            // Only sets the flag. The drain loop clears the queue on its next pass, and
            // SleepingRunnable checks the flag before and after sleeping.
            this.disposed = true;
        }

        public final class RemoveTask implements Runnable {
            public final TimedRunnable timed;

            public RemoveTask(TimedRunnable timed) {
                this.timed = timed;
            }

            @Override
            public void run() {
                // The flag is set before removal, so an entry the drain loop has already polled is
                // still skipped.
                this.timed.disposed = true;
                TrampolineWorker.this.queue.remove(this.timed);
            }
        }

    }

}
