/*
 * Shows one NFT passed in the launching intent under "_data" and lets the user copy its
 * identifiers, open related links, preview the image and save it to the gallery. initData reads
 * the model, binds views, fills text, starts the Glide image load and attaches every click
 * listener. The stripped image path is kept in imageUrl, which downloadImage reuses later.
 * downloadImage fetches the bitmap through Glide, shows a blocking loading dialog, runs
 * saveBitmapToGallery on the IO dispatcher and reports the saved path or a failure in a toast.
 */
package com.alnoren.kit

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import appstate.AppRouter
import app.nft.util.AppConfig
import app.nft.util.CopyUtils
import app.nft.util.NftUrlUtils
import app.nft.util.OpenSeaUtils
import app.ui2.LoadingDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.imageview.ShapeableImageView
import com.alnoren.core.base.BaseCoreActivity
import com.alnoren.core.model.NftDetailModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.userauth.Logger
import logging.MediaValues
import media.storage.FolderPaths
import media.storage.MediaInserter
import app.uri.UriUtils
import java.io.ByteArrayOutputStream

class MintNftDetailActivity : BaseCoreActivity() {
    private var backButton: ImageView? = null
    private var openButton: FrameLayout? = null
    private var downloadButton: ImageView? = null
    private var openSeaButton: ImageView? = null
    private var nftImage: ShapeableImageView? = null
    private var nameText: TextView? = null
    private var descriptionText: TextView? = null
    private var typeText: TextView? = null
    private var tokenIdText: TextView? = null
    private var contractText: TextView? = null
    private var tipText: TextView? = null

    private var nftDetail: NftDetailModel? = null
    private var imageUrl = ""

    override fun getLayoutId() = R.layout.activity_mint_nft_detail

    override fun initData() {
        // When the extra is missing, the activity finishes before any view is bound, so every view
        // field stays null; the later safe calls rely on that.
        nftDetail = intent.getParcelableExtra("_data")
        if (nftDetail == null) {
            finish()
            return
        }

        backButton = findViewById(R.id.back)
        openButton = findViewById(R.id.bt_open)
        downloadButton = findViewById(R.id.iv_download)
        openSeaButton = findViewById(R.id.iv_opensea)

        nftImage = findViewById(R.id.nft_image)
        nameText = findViewById(R.id.tv_name)
        descriptionText = findViewById(R.id.tv_desc)
        typeText = findViewById(R.id.tv_type)
        tokenIdText = findViewById(R.id.tv_token)
        contractText = findViewById(R.id.tv_contract)

        backButton?.setOnClickListener {
            onBackPressed()
        }

        nameText?.text = nftDetail?.metadata?.name ?: ""
        descriptionText?.text = nftDetail?.metadata?.description ?: ""

        findViewById<View>(R.id.rate_us)?.setOnClickListener {

        }

        tipText = findViewById(R.id.tv_tip)
        // The returned pair supplies the link text to show (first) and the URL to open on click
        // (second). A null pair hides the tip view entirely.
        val tip = AppConfig.getFaqTwitterAvatar()
        if (tip == null) {
            tipText?.visibility = View.GONE
        } else {
            tipText?.visibility = View.VISIBLE
            tipText?.text = CopyUtils.toLinkText(tip.first)
            tipText?.setOnClickListener {
                CopyUtils.openLink(this@MintNftDetailActivity, tip.second)
            }
        }

        // Load NFT image
        val metadata = nftDetail?.metadata
        imageUrl = metadata?.image ?: ""
        if (imageUrl.startsWith("ipfs://")) {
            imageUrl = imageUrl.substring(7)
        }
        nftImage?.let { imageView ->
            Glide.with(this)
                .load(NftUrlUtils.toDownloadUrl(imageUrl))
                .apply(NftUrlUtils.buildImageOptions())
                .into(imageView)
        }
        nftImage?.setOnClickListener {
            // The preview receives whatever drawable the view holds at click time, so a click
            // before Glide finishes passes the not-yet-loaded content.
            AppRouter
                .getInstance()
                .imageLoader
                ?.preview(this, nftImage?.drawable, nftImage)
        }

        // Display contract address
        contractText?.text = nftDetail?.contract_addr ?: ""

        // Display tokenId
        val tokenIdHex = nftDetail?.tokenid ?: ""
        // Inside apply, this is the formatted token ID. The token click therefore copies the
        // formatted text rather than the raw tokenid, while the contract click copies the raw
        // contract_addr.
        OpenSeaUtils.formatTokenId(tokenIdHex).apply {
            tokenIdText?.text = this
            contractText?.setOnClickListener {
                CopyUtils.copyToClipboard(this@MintNftDetailActivity, nftDetail?.contract_addr ?: "")
                Toast.makeText(this@MintNftDetailActivity, getString(com.alnoren.core.R.string.msg_contract_address_copied), Toast.LENGTH_SHORT).show()
            }
            tokenIdText?.setOnClickListener {
                CopyUtils.copyToClipboard(this@MintNftDetailActivity, this)
                Toast.makeText(this@MintNftDetailActivity, getString(com.alnoren.core.R.string.msg_token_id_copied), Toast.LENGTH_SHORT).show()
            }
        }

        Logger.log("ntf: $nftDetail")

        openButton?.setOnClickListener {
            AppConfig.getFaqInstagramPost()?.let {
                CopyUtils.openLink(this@MintNftDetailActivity, it.second)
            }
        }

        openSeaButton?.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            val url = OpenSeaUtils.buildOpenSeaUrl(nftDetail?.contract_addr, nftDetail?.tokenid)
            // An empty URL from buildOpenSeaUrl means no view intent is started and nothing is
            // logged.
            if (url.isEmpty()) return@setOnClickListener
            Logger.log("tokenId: ${nftDetail?.tokenid}")
            Logger.log("num: $url")
            intent.data = Uri.parse(url)
            startActivity(intent)
        }

        // Download image
        downloadButton?.setOnClickListener {
            downloadImage()
        }
    }

    fun downloadImage() {
        // The download form of the stripped image path.
        val downloadUrl = NftUrlUtils.toDownloadUrl(imageUrl)

        Glide.with(this)
            .asBitmap()
            .load(downloadUrl)
            .into(object : SimpleTarget<Bitmap>() {
                // Glide hands over the decoded bitmap. The coroutine is launched on Main because
                // the dialog and the toasts must be created on the UI thread.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Start coroutine to handle file saving
                    GlobalScope.launch(Dispatchers.Main) {
                        // The dialog cannot be cancelled, so it stays up until the IO save returns
                        // and dismiss is called.
                        val loading = LoadingDialog(this@MintNftDetailActivity)
                        loading.setCancelable(false)
                        loading.show()
                        // Save bitmap on the IO dispatcher
                        val imageUri = withContext(Dispatchers.IO) {
                            saveBitmapToGallery(resource)
                        }
                        loading.dismiss()
                        if (imageUri != null) {
                            val media = UriUtils.queryMediaInfo(contentResolver, imageUri)
                            if (media != null) {
                                // For example, a path of "Pictures/App/" and a display name of
                                // "x.png" give "Pictures/App/x.png". A path that already ends in
                                // "x.png" is used unchanged.
                                val imagePath = if (media.path.endsWith(media.displayName))
                                    media.path
                                else
                                    media.path + media.displayName

                                // Run on Main dispatcher to show a toast
                                withContext(Dispatchers.Main) {
                                    Toast.makeText(this@MintNftDetailActivity, "Image saved: $imagePath", Toast.LENGTH_SHORT).show()
                                }
                            }
                        } else {
                            // Only a null URI reaches this toast. A saved image whose media info
                            // query returns null shows no message at all.
                            Toast.makeText(this@MintNftDetailActivity, "Failed to save image", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
    }

    fun saveBitmapToGallery(bitmap: Bitmap): Uri? {
        val directoryPath = FolderPaths.getPicturesFolderPath(this, getString(R.string.app_name), "")
        // The timestamp text is shortened to its last four digits. A name of "Ape" and a time
        // ending in 1234 give "Ape_1234". Null metadata or a null name concatenates as the text
        // "null", giving "null_1234".
        var filename = System.currentTimeMillis().toString()
        val nft = nftDetail
        if (nft != null) {
            filename = nft.metadata?.name + "_" + filename.substring(filename.length - 4)
        }
        val stream = ByteArrayOutputStream()
        // The bitmap is encoded to PNG fully in memory. The resulting byte count is passed to
        // createImageValues, and the same bytes are written by insertImage.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val imageData = stream.toByteArray()
        val values = MediaValues.createImageValues(
            directoryPath,
            filename,
            "image/png",
            bitmap.width,
            bitmap.height,
            0,
            imageData.size.toLong()
        )
        // A null return is what downloadImage treats as a failed save.
        return MediaInserter.insertImage(contentResolver, values, imageData)
    }

}
