/*
 * Runs a body on a shared cached thread pool and gives it a one-shot emitter that posts the
 * outcome to the main thread. Anything the body throws counts as an error.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import app.rx.TaskBody;
import app.rx.TaskEmitter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task body on a background thread and hands its first result, or what it throws, to the
 * callback on the main thread.
 */
public final class TaskRunner {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static <T> void execute(TaskBody<T> body, NftMintCallback<T> callback) {
        // The handler is created on the caller's thread but bound to the main looper, so execute
        // may be called from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            TaskEmitter<T> emitter = new TaskEmitter<T>() {
                private boolean done;

                @Override
                public synchronized void onSuccess(T value) {
                    // The flag, guarded by the emitter's lock, drops later calls, so a body that
                    // emits and then throws still delivers only its first outcome.
                    if (done) return;
                    done = true;
                    main.post(() -> callback.onSuccess(value));
                }

                @Override
                public synchronized void onError(Throwable t) {
                    if (done) return;
                    done = true;
                    main.post(() -> callback.onError(t));
                }
            };
            try {
                body.run(emitter);
            } catch (Throwable t) {
                emitter.onError(t);
            }
        });
    }
}
