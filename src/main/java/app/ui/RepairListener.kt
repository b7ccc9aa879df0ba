/*
 * Turns a server JSON reply into a downloaded image file and reports it through one of two
 * abstract callbacks. onSuccess checks the status code, picks the upscale URL if present and the
 * face-repair URL otherwise, downloads it on the IO dispatcher, then calls back on the main
 * thread. Errors go to onError from ResponseCallback.
 */
package app.ui

import app.diffusion.net.SdApi
import app.userauth.Logger
import imagecache.ImageCache
import imagecache.ProcessType
import app.callback.ResponseCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

/**
 * This class is an abstract listener that provides callbacks when a repair or upscale
 * process has completed and the resulting images are ready for display.
 * It processes the JSON response from the server and handles different scenarios,
 * such as image repair or upscale, and provides callbacks for success or failure.
 */
abstract class RepairListener : ResponseCallback<String> {

    /**
     * Reported through onError when the download leaves no file or an empty one.
     */
    private val errorCode = 400

    /**
     * repairUrl is the w512 URL from data.image_url, passed on without being downloaded.
     */
    abstract fun onRepairImageReady(file: File, repairUrl: String)

    abstract fun onHdImageReady(file: File)

    override fun onSuccess(responseInfo: String) {
        Logger.logDebug("requestImageResponse: $responseInfo")
        // JSONObject throws JSONException when responseInfo is not valid JSON; the opt reads below
        // return defaults for missing keys instead of throwing.
        val jsonResp = JSONObject(responseInfo)
        val data = jsonResp.optJSONObject("data")
        val code = jsonResp.optInt("code", -1)
        // The HD URL is read from data.w2048 directly, while the thumbnail and repair URLs sit
        // under data.image_url.
        val cfFileUrlHD = data?.optString("w2048") ?: ""
        var cfFileUrlThumb = data?.optJSONObject("image_url")?.optString("w2048") ?: ""
        var cfFileUrlRepair = data?.optJSONObject("image_url")?.optString("w512") ?: ""
        val message = jsonResp.optString("message")

        if (code != 0) {
            onError(code.toString())
        } else if (cfFileUrlHD.isEmpty() && (cfFileUrlRepair.isEmpty() || cfFileUrlThumb.isEmpty())) {
            // Reached when there is no HD URL and either image_url entry is missing; the server's
            // message is reported.
            onError(message)
        } else {
            Logger.logDebug("data: $data")
            var isHd = true
            var fileUrl = cfFileUrlHD
            // Example: data {"image_url":{"w2048":"a","w512":"b"}} has no top-level w2048, so "a"
            // is downloaded as a FACE_REPAIR file and "b" is passed to onRepairImageReady.
            if (cfFileUrlHD.isEmpty()) {
                isHd = false
                fileUrl = cfFileUrlThumb
            }

            if (fileUrl.isEmpty()) {
                onError("response image is empty.")
            } else {
                val type = if (isHd) ProcessType.UPSCALE else ProcessType.FACE_REPAIR
                val imgFile = ImageCache.getInstance().createFile(type)
                // The coroutine is not tied to any caller's lifecycle, so it is not cancelled
                // along with the caller.
                GlobalScope.launch(Dispatchers.IO) {
                    SdApi.downloadFile(fileUrl, imgFile)
                    withContext(Dispatchers.Main) {
                        // Success is judged from the file alone, and this runs on the main thread,
                        // where both ready callbacks are invoked.
                        if (!imgFile.exists() || imgFile.length() <= 0) {
                            onError(errorCode.toString())
                        } else {
                            if (isHd) {
                                onHdImageReady(imgFile)
                            } else {
                                onRepairImageReady(imgFile, cfFileUrlRepair)
                            }
                            // Runs only after a ready callback, never on the error path.
                            ImageCache.getInstance().markCacheWritten()
                        }
                    }
                }
            }
        }
    }

}
