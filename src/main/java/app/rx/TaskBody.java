/*
 * A unit of background work that reports its outcome through a TaskEmitter.
 */
package app.rx;

/**
 * Work that runs off the main thread and reports through the emitter.
 */
public interface TaskBody<T> {
    void run(TaskEmitter<T> emitter) throws Throwable;
}
