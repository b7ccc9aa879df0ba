/*
 * Static entry points that pass each call unchanged to BuilderFunctions and add no logic: launch
 * starts a Job from a scope, context, start mode and suspending block, and withContext runs a
 * block under another context with the caller's continuation.
 */
package continuation;

import core.Unit;
import coroutines.Continuation;
import coroutines.CoroutineContext;
import functions.Function2;

public final class BuildersKt {
    public static final Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
            Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
        return BuilderFunctions.launch(scope, context, start, block);
    }

    /**
     * The mask and handler go through untouched, so BuilderFunctions.launch$default decides which
     * defaults apply.
     */
    public static Job launch$default(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int mask, Object handler) {
        return BuilderFunctions.launch$default(scope, context, start, block, mask, handler);
    }

    public static final <T> Object withContext(CoroutineContext context,
            Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block,
            Continuation<? super T> continuation) {
        return BuilderFunctions.withContext(context, block, continuation);
    }
}
