/*
 * Runs one asynchronous text-to-image job. start submits the config and reads a task id from the
 * reply, then a Timer polls queryTask every five seconds after a 100 ms delay. Each poll reply is
 * routed by code and data.status to the TaskCallback as processing images, completed images or a
 * failure, and each final outcome cancels the timer. The stopped flag is checked only when the
 * submit reply arrives, and the time limit counts from the submit.
 */
package app.diffusion.net

import android.content.Context
import app.callback.ResponseCallback
import app.userauth.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.model.Txt2ImgConfig
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class Txt2ImgTask(val context: Context) {
    /**
     * Null until startPolling runs; cancelTimer leaves the cancelled Timer in place.
     */
    var timer: Timer? = null
    private var stopped = false
    private var callback: TaskCallback? = null
    private var startTime: Long = 0
    /**
     * Milliseconds, measured from submission rather than from the first poll.
     */
    private val TIME_OUT = 30 * 1000
    /**
     * Polls fire at about 0.1 s, 5.1 s, 10.1 s and so on after polling starts, so the 30 s limit
     * is first passed around the seventh poll.
     */
    private val TIME_INTERVAL = 5 * 1000L
    private var taskId = ""
    /**
     * Fallback batch for onProcessing, used only when a poll reply has no data object.
     */
    private var batch = 1
    /**
     * A Timer cannot schedule tasks again once cancelled, so a stopped task does not resume
     * polling.
     */
    fun stop() {
        stopped = true
        cancelTimer()
    }

    private fun cancelTimer() {
        // Does nothing before startPolling has created a timer.
        if (timer != null) {
            timer!!.cancel()
        }
    }

    fun cancel() {
        stop()
    }

    /**
     * Only a status of failed, in any letter case, ends the task here; other statuses are left to
     * the checks in queryTaskResult.
     */
    fun onStatusChanged(status: String) {
        val lowerStatus = status.lowercase(Locale.ROOT)
        if ("failed" == lowerStatus) {
            cancelTimer()
            callback?.onFailure(context.getString(R.string.fail_other))
        }
    }

    private fun isPollTimedOut(): Boolean {
        // Example: submitted at 0 ms, a poll answered at 30001 ms with an unrecognised status ends
        // the task as timed out.
        return System.currentTimeMillis() - startTime > TIME_OUT
    }

    @Throws(JSONException::class)
    private fun parseImageList(json: JSONObject): ArrayList<String> {
        // A missing data object or images array gives an empty list.
        val data = json.optJSONObject("data")
        var jimages = data?.optJSONArray("images")
        if (jimages == null) {
            jimages = JSONArray()
        }
        val images = ArrayList<String>()
        for (j in 0 until jimages.length()) {
            images.add(jimages.getString(j))
        }
        return images
    }

    private fun queryTaskResult(id: String) {
        SdApi.queryTask(context, id, object : ResponseCallback<String> {
            override fun onFailure(msg: String) {
                cancelTimer()
                callback?.onFailure(msg)
            }

            override fun onSuccess(response: String) {
                Logger.log("requestTxt2ImgResult: $response")
                val json = JSONObject(response)
                // A missing code defaults to 0, which matches no branch, so status alone decides.
                val code = json.optInt("code", 0)
                val data = json.optJSONObject("data")
                val status: String = data?.optString("status") ?: ""
                // 22004-22006 end the task with an error message
                when (code) {
                    22004 -> {
                        cancelTimer()
                        callback?.onFailure(context.getString(R.string.fail_22004))
                        return
                    }
                    22005 -> {
                        cancelTimer()
                        callback?.onFailure(context.getString(R.string.fail_22005))
                        return
                    }
                    22006 -> {
                        cancelTimer()
                        callback?.onFailure(context.getString(R.string.fail_22006))
                        return
                    }
                    // 22007 and 22008 end the task only when status is failed; otherwise handling
                    // goes on to the status checks.
                    22007 -> onStatusChanged(status)
                    22008 -> onStatusChanged(status)
                    else -> {}
                }
                if ("processing" == status.lowercase(Locale.ROOT)) {
                    // optInt returns 0 when data has no batch, so this.batch is used only when
                    // data itself is missing.
                    val batch = json.optJSONObject("data")?.optInt("batch") ?: this@Txt2ImgTask.batch
                    val images = parseImageList(json)
                    // Processing returns before the timeout check, so a task that keeps reporting
                    // processing is polled until it finishes or is stopped.
                    callback?.onProcessing(images, batch)
                    return
                } else if ("complete" == status.lowercase(Locale.ROOT)) {
                    cancelTimer()
                    val images = parseImageList(json)
                    // A complete status with no images is reported as a failure with an empty
                    // message.
                    if (images.isEmpty()) {
                        callback?.onFailure("")
                    } else {
                        callback?.onComplete(images)
                    }
                    return
                } else if (isPollTimedOut()) {
                    cancelTimer()
                    callback?.onFailure(context.getString(R.string.time_out))
                }
            }
        })
    }

    // Polls the task status every TIME_INTERVAL ms
    private fun startPolling() {
        // TimerTask.run executes on the Timer's own thread.
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                Logger.log("requestTxt2ImgResult")
                queryTaskResult(taskId)
            }
        }, 100, TIME_INTERVAL)
    }

    /**
     * Resets batch, callback and startTime before submitting; null config strings are sent as
     * empty strings.
     */
    fun start(config: Txt2ImgConfig, cb: TaskCallback?) {
        batch = config.batch
        callback = cb
        startTime = System.currentTimeMillis()
        SdApi.requestTxt2ImgAsync(context, config.model_name ?: "", config.prompts ?: "", config.negative_prompts ?: "",
                config.steps.toString(), config.cfg_scale ?: "", config.sampler_index ?: "",
                config.double_steps, config.batch, object : ResponseCallback<String> {
            override fun onSuccess(response: String) {
                Logger.log("txt2Img: $response")
                // A task stopped while its submit was in flight starts no polling.
                if (stopped) return
                val data = JSONObject(response)
                taskId = data.optJSONObject("data")?.optString("taskId") ?: ""
                // The same three codes handled in polling end the task before any task id is used.
                when (data.optInt("code")) {
                    22004 -> {
                        cancelTimer()
                        cb?.onFailure(context.getString(R.string.fail_22004))
                        return
                    }
                    22005 -> {
                        cancelTimer()
                        cb?.onFailure(context.getString(R.string.fail_22005))
                        return
                    }
                    22006 -> {
                        cancelTimer()
                        cb?.onFailure(context.getString(R.string.fail_22006))
                        return
                    }
                    else -> if (taskId.isEmpty()) {
                        cb?.onFailure("Task is empty(1)")
                    } else {
                        startPolling()
                    }
                }
            }

            override fun onFailure(msg: String) {
                Logger.log("txt2Img onResponseFailed: $msg")
                // The network message is logged but not passed on; the callback gets a fixed
                // message.
                cb?.onFailure("Task is empty(2)")
            }
        })
    }

}
