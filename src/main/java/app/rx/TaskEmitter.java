/*
 * The two ways a TaskBody reports: a value or a failure.
 */
package app.rx;

public interface TaskEmitter<T> {
    void onSuccess(T value);

    void onError(Throwable t);
}
