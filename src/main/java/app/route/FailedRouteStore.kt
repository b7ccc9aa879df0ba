/*
 * Keeps a set of OkHttp routes that have failed, letting callers add, remove and test a route
 * while holding the store's lock.
 */
package app.route

import okhttp3.Route

class FailedRouteStore {
    val failedRoutes: MutableSet<Route> = mutableSetOf()

    @Synchronized
    fun removeFailedRoute(route: Route) {
        failedRoutes.remove(route)
    }

    @Synchronized
    fun addFailedRoute(failedRoute: Route) {
        failedRoutes.add(failedRoute)
    }

    @Synchronized
    fun isFailedRoute(route: Route): Boolean {
        return route in failedRoutes
    }
}
