/*
 * Static job helpers with no state of their own, each handing off to JobFunctions or
 * FutureFunctions. They create a completable job under an optional parent, cancel the job of a
 * context, tie a Future's cancellation to a continuation, attach a handle to a job's completion,
 * and check that a context is still active.
 */
package continuation;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import coroutines.CoroutineContext;

public final class JobKt {
    public static final CompletableJob Job(Job parent) {
        return JobFunctions.createJob(parent);
    }

    /**
     * The mask and handler go straight through, and the defaulting itself happens in
     * JobFunctions.createJob$default.
     */
    public static CompletableJob Job$default(Job parent, int mask, Object handler) {
        return JobFunctions.createJob$default(parent, mask, handler);
    }

    public static final void cancel(CoroutineContext context, CancellationException cancellationException) {
        JobFunctions.cancel(context, cancellationException);
    }

    public static void cancel$default(CoroutineContext context, CancellationException cancellationException, int mask, Object handler) {
        JobFunctions.cancel$default(context, cancellationException, mask, handler);
    }

    public static final void cancelFutureOnCancellation(CancellableContinuation<?> continuation, Future<?> future) {
        FutureFunctions.cancelFuture(continuation, future);
    }

    public static final DisposableHandle disposeOnCompletion(Job job, DisposableHandle handle) {
        return JobFunctions.attachHandle(job, handle);
    }

    public static final void ensureActive(CoroutineContext context) {
        JobFunctions.ensureActive(context);
    }

    public static final void cancelJob(Job job) {
        JobFunctions.cancelJob(job);
    }
}
