/*
 * A cancel handler that can also be called with the cancellation cause.
 */
package continuation

import config.CancelHandler

public abstract class ResumeHandler: CancelHandler(), (Throwable) -> Unit {
    public abstract override fun invoke(cause: Throwable)
}
