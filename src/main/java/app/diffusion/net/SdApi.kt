/*
 * Builds the app's image-generation, reward and balance requests. Most methods fill a JSONObject,
 * resolve a URL through ServerUrls and hand the POST or GET to NetworkManager with a
 * ResponseCallback. downloadFile and requestIpInfo use the shared OkHttpClient directly. Reward
 * callbacks refresh the balance through fetchCoins, which falls back to a logging-only
 * CoinsCallback. Images are sent as JPEG Base64 strings under img, image or image_mask.
 */
package app.diffusion.net

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import app.config.AppConfig
import app.config.RemoteConfig
import app.request.NetworkManager
import app.ui.BitmapUtil
import app.ui.ServerUrls
import appstate.PrefsStore
import app.callback.ResponseCallback
import ioutils.IoUtils
import app.userauth.Logger
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale

object SdApi {
    /**
     * This is a blocking call, so run it off the main thread. Any network error leaves code at 0,
     * and then no file is written. A copy that breaks off deletes the file.
     */
    fun downloadFile(url: String, file: File) {
        // The request has no extra headers; every response header is logged at debug level below.
        val request = Request.Builder().url(url).get().build()
        var code = 0
        var body: ResponseBody? = null
        try {
            val response = getHttpClient().newCall(request).execute()
            code = response.code
            body = response.body
            val headers = response.headers
            // headers.size counts header lines, so a repeated name is logged once per value.
            for (i in 0 until headers.size) {
                Log.d("Http", headers.name(i) + ": " + headers.value(i))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Only 20x responses are written to the file
        if (body != null && code.toString().startsWith("20")) {
            var os: FileOutputStream? = null
            var inputStream: InputStream? = null
            try {
                inputStream = body.byteStream()
                os = FileOutputStream(file)
                // Copies in 4096-byte chunks; read returns -1 at end of stream, and a short read
                // writes only its first i bytes.
                val buffer = ByteArray(4096)
                var i: Int
                while ((inputStream.read(buffer).also { i = it }) != -1) {
                    os.write(buffer, 0, i)
                }
                os.flush()
                // Closing inside the try sends a failing final close to the catch, which deletes
                // the file; the later closeQuietly calls then run on an already closed stream.
                os.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // The stream is closed before delete so the partial file is no longer held open.
                IoUtils.closeQuietly(os)
                file.delete()
            } finally {
                IoUtils.closeQuietly(inputStream)
                IoUtils.closeQuietly(os)
            }
        } else {
            // OkHttp expects every response body to be closed, so a rejected body is closed
            // unread.
            IoUtils.closeQuietly(body)
        }
    }

    /**
     * Like fetchCoinsWithCallback, but the caller must supply the CoinsCallback; the list names
     * coins and points, the two fields CoinsCallback reads from data.
     */
    fun requestCoins(context: Context, callback: CoinsCallback) {
        val properties = ArrayList<String>()
        properties.add("coins")
        properties.add("points")
        val url = ServerUrls.getUserInfoUrl(context)
        NetworkManager.getInstance().request("GET", url, null, null, properties, callback)
    }

    /**
     * Every direct OkHttp call here shares this one client, with its 30 s connect and 60 s read
     * timeouts.
     */
    fun getHttpClient(): OkHttpClient {
        return ApiHttpClient.instance.client
    }

    /**
     * Refreshes the balance with no caller waiting; the result reaches only CoinManager, its
     * listeners and the log.
     */
    fun fetchCoins(context: Context) {
        fetchCoinsWithCallback(context, null)
    }

    fun fetchCoinsWithCallback(context: Context, callback: CoinsCallback?) {
        val properties = ArrayList<String>()
        properties.add("coins")
        properties.add("points")
        val url = ServerUrls.getUserInfoUrl(context)
        // A null callback becomes CoinsUpdateCallback, which only logs; the CoinsCallback base
        // still stores the balance and notifies listeners.
        NetworkManager.getInstance().request("GET", url, null, null, properties, callback ?: CoinsUpdateCallback())
    }

    class CoinsUpdateCallback : CoinsCallback() {
        override fun onFailure(reason: String?) {
            Logger.log("updateCoins: onResponseFailed= $reason")
        }

        override fun onCoinsReceived(coins: Int) {
            Logger.log("updateCoins: onResponseSuccess= $coins")
        }
    }

    /**
     * Adds the image to the caller's data object under img, changing that object. If encoding or
     * put throws, the error is printed and the request is still sent without the image.
     */
    fun postImageRequest(context: Context, path: String, bitmap: Bitmap, data: JSONObject, callback: ResponseCallback<String>) {
        val url = ServerUrls.getApiUrl(context, path)
        try {
            data.put("img", BitmapUtil.toBase64Jpeg(bitmap))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        NetworkManager.getInstance().request("POST", url, data.toString(), null, null, callback)
    }

    /**
     * enqueue makes the call asynchronous, and OkHttp runs the callback on its own threads rather
     * than through NetworkManager. The URL is resolved from the AppConfig context, not from a
     * parameter.
     */
    fun requestIpInfo(callback: Callback) {
        val request = Request.Builder().url(ServerUrls.getIpInfoUrl(AppConfig.getInstance().context)).get().build()
        getHttpClient().newCall(request).enqueue(callback)
    }

    fun requestTxt2ImgCategory(context: Context, modelName: String, callback: ResponseCallback<String>) {
        val url = ServerUrls.getApiUrl(context, "sd/txt2img/category")
        val data = JSONObject()
        data.put("model_name", modelName)
        Logger.log("getTxt2ImgCategory: $data")
        NetworkManager.getInstance().request("POST", url, data.toString(), null, null, callback)
    }

    fun postDefault(context: Context, data: JSONObject, callback: ResponseCallback<String>) {
        val url = ServerUrls.getDefaultUrl(context)
        NetworkManager.getInstance().request("POST", url, data.toString(), null, null, callback)
    }

    /**
     * Throws JSONException when response is not a JSON object. Example:
     * {"code":0,"message":"success"} gives true, while code 0 with message ok, or a missing code
     * read as -1, gives false.
     */
    fun isSuccess(response: String): Boolean {
        val json = JSONObject(response)
        val code = json.optInt("code", -1)
        val message = json.optString("message", "")
        return code == 0 && "success" == message
    }

    /**
     * country_code is upper-cased with Locale.ROOT so the device language cannot change it, and
     * the field is omitted when the code has no characters.
     */
    fun redeemItem(context: Context, itemType: String, callback: ResponseCallback<String>) {
        val data = JSONObject()
        data.put("type", itemType)
        val countryCode: String = RemoteConfig.instance.getCountryCode(context)
        if (countryCode.length > 0) {
            data.put("country_code", countryCode.uppercase(Locale.ROOT))
        }
        val url = ServerUrls.getApiUrl(context, "redeem")
        NetworkManager.getInstance().request("POST", url, data.toString(), null, null, callback)
    }

    /**
     * Both bitmaps are encoded as JPEG Base64; the mask goes under image_mask.
     */
    fun requestImageInpaint(context: Context, bitmap: Bitmap, mask: Bitmap, callback: ResponseCallback<String>) {
        val url = ServerUrls.getApiUrl(context, "sd/img_inpaint")
        val data = JSONObject()
        data.put("image", BitmapUtil.toBase64Jpeg(bitmap))
        data.put("image_mask", BitmapUtil.toBase64Jpeg(mask))
        NetworkManager.getInstance().request("POST", url, data.toString(), null, null, callback)
    }

    /**
     * Goes through postImageRequest, so the bitmap lands under img in an otherwise empty object.
     */
    fun requestSuperResolution(context: Context, bitmap: Bitmap, callback: ResponseCallback<String>) {
        val data = JSONObject()
        postImageRequest(context, "sd/super_resolution", bitmap, data, callback)
    }

    /**
     * has_upscaled is always sent; weight is omitted when null.
     */
    fun requestRestoreFace(context: Context, weight: Double?, hasUpscaled: Boolean, bitmap: Bitmap, callback: ResponseCallback<String>) {
        val data = JSONObject()
        data.put("has_upscaled", hasUpscaled)
        if (weight != null) {
            data.put("weight", weight)
        }
        postImageRequest(context, "sd/restore_face_pro", bitmap, data, callback)
    }

    /**
     * Shared by both reward calls; the callback passed in decides what follows the reply.
     */
    fun postReward(context: Context, data: JSONObject, callback: ResponseCallback<String>) {
        val url = ServerUrls.getApiUrl(context, "reward")
        NetworkManager.getInstance().request("POST", url, data.toString(), null, null, callback)
    }

    @Throws(JSONException::class)
    fun rewardFirstOperation(context: Context, options: JSONArray) {
        // The first-operation reward is only requested once
        val rewarded = PrefsStore.getValue(context, "_first_operation", false) as Boolean
        // The flag is set only by FirstOperationCallback after a successful reply, so a failed or
        // still-running request lets a later call post again.
        if (rewarded) {
            return
        }
        val data = JSONObject()
        data.put("reward_key", "first_operation")
        data.put("options", options)
        postReward(context, data, FirstOperationCallback(context))
    }

    /**
     * Marks the reward done only when isSuccess passes, but refreshes coins whether it passes or
     * not, as long as the body parses as JSON.
     */
    class FirstOperationCallback(private val context: Context) : ResponseCallback<String> {
        override fun onSuccess(response: String) {
            Logger.log("LogCallback onResponseSuccess: $response")
            if (isSuccess(response)) {
                PrefsStore.putValue(context, "_first_operation", true)
            }
            fetchCoins(context)
        }

        override fun onFailure(reason: String?) {
            Logger.error("LogCallback onResponseFailed: $reason")
        }
    }

    @Throws(JSONException::class)
    fun rewardImg2Img(context: Context, options: JSONArray) {
        val data = JSONObject()
        data.put("reward_key", "img2img")
        data.put("options", options)
        postReward(context, data, RewardImg2ImgCallback(context))
    }

    /**
     * Refreshes coins after every reply the network layer reports as a success, without checking
     * code or message.
     */
    class RewardImg2ImgCallback(private val context: Context) : ResponseCallback<String> {
        override fun onSuccess(response: String) {
            Logger.log("rewardImg2Img onResponseSuccess: $response")
            fetchCoins(context)
        }

        override fun onFailure(reason: String?) {
            Logger.error("rewardImg2Img onResponseFailed: $reason")
        }
    }

    /**
     * Polled by Txt2ImgTask, which reads status, images and batch from the reply's data object.
     */
    fun queryTask(context: Context, taskId: String, callback: ResponseCallback<String>) {
        val url = ServerUrls.getApiUrl(context, "sd/task")
        val data = JSONObject()
        data.put("id", taskId)
        NetworkManager.getInstance().request("POST", url, data.toString(), null, null, callback)
    }

    /**
     * steps and cfg_scale are sent as strings, double_steps as a boolean and batch as a number.
     */
    fun requestTxt2ImgAsync(
        context: Context, aiModelName: String, prompts: String, negative_prompts: String,
        steps: String, cfg_scale: String, sampler_index: String,
        double_steps: Boolean, batch: Int, callback: ResponseCallback<String>
    ) {
        val url = ServerUrls.getApiUrl(context, "sd/txt2img/async")
        val data = JSONObject()
        data.put("model_name", aiModelName)
        data.put("prompts", prompts)
        data.put("steps", steps)
        data.put("cfg_scale", cfg_scale)
        data.put("sampler_index", sampler_index)
        data.put("double_steps", double_steps)
        data.put("batch", batch)
        NetworkManager.getInstance().request("POST", url, data.toString(), null, null, callback)
    }
}
