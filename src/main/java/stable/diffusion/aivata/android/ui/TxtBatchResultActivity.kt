/*
 * Shows the images of one text-to-image run in a grid. launch packs the config and the ad flag
 * into the intent, and onCreate reads them back. onCreate may ready the current ad provider, then
 * starts the Txt2ImgTask. When the task completes, every returned URL is downloaded on the IO
 * dispatcher into a new cache file, and each file that arrives is handed to showResult on the main
 * thread. The progress bar is hidden after the download loop or on failure, and onDestroy stops
 * the task.
 */
package stable.diffusion.aivata.android.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.Toast
import app.ads.AdManager
import app.diffusion.net.SdApi
import app.diffusion.net.TaskCallback
import app.diffusion.net.Txt2ImgTask
import imagecache.ImageCache
import imagecache.ProcessType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.model.Txt2ImgConfig
import stable.diffusion.aivata.android.model.TxtImageResultModel

/**
 * Runs one text-to-image task of batch > 1 on the backend, downloads every image into the image
 * cache and shows them in a grid. With withAd the rewarded ad the user ticked is shown while the
 * task runs (this screen is then the ad's activity, see AdsActivity).
 */
class TxtBatchResultActivity : AdsActivity() {

    companion object {
        /**
         * The extra keys must match the ones onCreate reads; config goes in as a Parcelable
         * because onCreate reads it back with getParcelableExtra.
         */
        fun launch(activity: Activity, config: Txt2ImgConfig, withAd: Boolean) {
            val intent = Intent(activity, TxtBatchResultActivity::class.java)
            intent.putExtra("_config", config)
            intent.putExtra("_with_ad", withAd)
            activity.startActivity(intent)
        }
    }

    /**
     * Created lazily on its first use in onCreate, once the activity exists, and stopped in
     * onDestroy.
     */
    private val generator: Txt2ImgTask by lazy { Txt2ImgTask(this) }
    /**
     * Lazy, so it may only be read after setContentView in onCreate has inflated the layout.
     */
    private val grid: GridLayout by lazy { findViewById(R.id.gl_batch_images) }

    override fun initAds() {
        // No listener of its own: the coins are refreshed by the text-to-image tab on resume.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_txt_batch_result)
        findViewById<View>(R.id.iv_batch_back).setOnClickListener { onBackPressed() }
        // The !! throws when the config extra is absent, so only launch, which always sets it, can
        // start this screen safely.
        val config = intent.getParcelableExtra<Txt2ImgConfig>("_config")!!
        // The flag defaults to false, and without it no ad provider is initialised here.
        if (intent.getBooleanExtra("_with_ad", false)) {
            AdManager.getInstance().initCurrentProvider()
        }
        generator.start(config, object : TaskCallback {
            // Progress reports are ignored; the grid fills only after the task completes.
            override fun onProcessing(images: ArrayList<String>?, batch: Int) {}

            override fun onComplete(images: ArrayList<String>?) {
                // Network and file work stay off the main thread; every view change below switches
                // back to Main.
                GlobalScope.launch(Dispatchers.IO) {
                    for (url in images!!) {
                        // One file at a time: ImageCache names files by the millisecond.
                        val result = TxtImageResultModel()
                        result.url = url
                        result.cacheFile = ImageCache.getInstance().createFile(ProcessType.TXT2IMG)
                        SdApi.downloadFile(url, result.cacheFile!!)
                        // A download that did not produce the file is skipped without a message,
                        // and the loop goes on with the next URL.
                        if (result.isDownloaded) {
                            ImageCache.getInstance().markCacheWritten()
                            withContext(Dispatchers.Main) { showResult(result) }
                        }
                    }
                    // Hidden only after the whole loop, so the bar keeps spinning while later
                    // images are still downloading even though earlier ones already show.
                    withContext(Dispatchers.Main) { findViewById<View>(R.id.pb_batch).visibility = View.GONE }
                }
            }

            override fun onFailure(msg: String?) {
                findViewById<View>(R.id.pb_batch).visibility = View.GONE
                // A null or empty message falls back to the generic no-results string.
                Toast.makeText(
                    this@TxtBatchResultActivity,
                    if (msg.isNullOrEmpty()) getString(R.string.task_no_results) else msg,
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    private fun showResult(result: TxtImageResultModel) {
        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // Decodes the cached file at full size, synchronously, on the main thread.
        imageView.setImageBitmap(BitmapFactory.decodeFile(result.cacheFile!!.path))
        // Each cell is a square half the screen width; on a 1080-pixel-wide screen that is 540 by
        // 540, so two cells span the width.
        val size = resources.displayMetrics.widthPixels / 2
        grid.addView(imageView, GridLayout.LayoutParams().apply { width = size; height = size })
    }

    override fun onDestroy() {
        super.onDestroy()
        generator.stop()
    }
}
