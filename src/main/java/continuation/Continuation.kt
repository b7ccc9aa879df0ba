/*
 * Converts between Kotlin Result values and raw state objects. toResult turns a
 * CompletedExceptionally into a failure and casts anything else to T. The other two functions wrap
 * a Result back into a raw value.
 */
package continuation

import kotlin.coroutines.Continuation

@Suppress("UNCHECKED_CAST")
public fun <T> toResult(r: Any?, uCont: Continuation<T>): Result<T> =
    if (r is CompletedExceptionally) Result.failure(r.cause)
    else Result.success(r as T)

public fun <T> resultWithHandler(
    result: Result<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
): Any? {
    val t = result.exceptionOrNull()
    return if (t == null) {
        // Adds the cancellation handler only to successful results.
        if (onCancellation != null) CompletedWithCancellation(result.getOrNull(), onCancellation)
        else result.getOrNull()
    } else CompletedExceptionally(t)
}

public fun <T> resultWithFailure(result: Result<T>, caller: CancellableContinuation<*>): Any? {
    val error = result.exceptionOrNull()
    return if (error != null) CompletedExceptionally(error) else result.getOrNull()
}
