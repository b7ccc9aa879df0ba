/*
 * A shared instance from getInstance holds one RouterDelegate. Every getter, whatever its name,
 * returns that same object, which is null until setDelegate runs; a later setDelegate replaces it
 * for all of them at once.
 */
package appstate

import config.RouterDelegate

/**
 * Where the NFT screens and the tabs hand on what lies outside them: the coin store, the reward
 * and invite pages, picking an artwork, previews and redeem codes. AiVataApp sets the delegate at
 * start; every role is that one delegate.
 */
class AppRouter {
    private var delegate: RouterDelegate? = null

    fun setDelegate(delegate: RouterDelegate) {
        this.delegate = delegate
    }

    fun getDelegate(): RouterDelegate? = delegate

    fun getCoinRouter(): RouterDelegate? = delegate

    fun getController(): RouterDelegate? = delegate

    fun getNavigator(): RouterDelegate? = delegate

    fun getEventViewModel(): RouterDelegate? = delegate

    val imageLoader: RouterDelegate?
        get() = delegate

    companion object {
        private val INSTANCE = AppRouter()

        @JvmStatic
        fun getInstance(): AppRouter = INSTANCE
    }
}
