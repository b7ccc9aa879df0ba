/*
 * A coroutine whose body is created unintercepted when the object is built, with this object as
 * both receiver and completion. The body runs only once onStart is called.
 */
package continuation

import intrinsics.startCoroutineCancellable
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

class CoroutineBlock(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit) :
    AbstractCoroutine(context, false) {
    @JvmField
    val coroutine: Continuation<Unit> = block.createCoroutineUnintercepted(
        receiver = this,
        completion = this
    )

    override fun onStart() {
        coroutine.startCoroutineCancellable(this)
    }
}
