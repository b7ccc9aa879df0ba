/*
 * Parses a balance response and pushes it into CoinManager. A non-negative data.coins is stored,
 * data.points is also stored when present and non-negative, then the subclass hook runs and
 * listeners are notified. A missing or negative coins value, or malformed JSON, goes to onFailure
 * instead.
 */
package app.diffusion.net

import appstate.CoinManager
import app.callback.ResponseCallback
import app.userauth.Logger
import org.json.JSONException
import org.json.JSONObject

abstract class CoinsCallback : ResponseCallback<String> {
    override fun onSuccess(response: String) {
        try {
            Logger.log("CoinsCallback: $response")
            val data = JSONObject(response).getJSONObject("data")
            val coins = data.optInt("coins", -1)
            if (coins >= 0) {
                CoinManager.getInstance().setCoins(coins)

                val points = data.optInt("points", -1)
                if (points >= 0) {
                    CoinManager.getInstance().setPoints(points)
                }

                onCoinsReceived(coins)
                CoinManager.getInstance().notifyCoinsChanged()

            } else {
                onFailure("get coins failed")
            }
        } catch (ex: JSONException) {
            ex.printStackTrace()
            onFailure("get coins json format error")
        }
    }

    abstract fun onCoinsReceived(coins: Int)
}
