/*
 * Shows one prompt style passed in under "CATEGORIE_STYLES": it loads the style's icon into the
 * image view, shows its prompt text, and the create button returns the same style to the caller
 * with RESULT_OK under "TEXT2IMAGE_STYLE". The views are found lazily, so they can be touched only
 * after setContentView in onCreate.
 */
package stable.diffusion.aivata.android.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.config.RemoteConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.model.CategoriesModel

class PromptsGallerDetailsActivity : AppCompatActivity() {

    /**
     * Holds a default instance only until onCreate replaces it with the style from the intent.
     */
    private var style: CategoriesModel.CategoriesDetailStyleModel = CategoriesModel.CategoriesDetailStyleModel()

    private val imStyle: ImageView by lazy {
        findViewById(R.id.imStyle)
    }

    private val tvPrompts: TextView by lazy {
        findViewById(R.id.tvPrompts)
    }

    private val btnCreateImage: MaterialButton by lazy {
        findViewById(R.id.btnCreateImage)
    }

    private fun setupViews() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tvTitle).apply {
            text = getString(R.string.prompts)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prompts_gallery_details)
        setupViews()
        // The caller must supply this extra, because the cast to a non-null type fails if the
        // extra is missing or of another type.
        style = intent.getSerializableExtra("CATEGORIE_STYLES") as CategoriesModel.CategoriesDetailStyleModel

        // The icon URL is the remote-config base, then the icon value, then "/public". For
        // example, base "B/" and icon "x" give "B/x/public".
        val url = RemoteConfig.instance.getCloudflareBase() + style.icon + "/public"
        val requestOptions = RequestOptions()
        // The same drawable is shown while the image loads and if the load fails.
        requestOptions.error(R.drawable.image_placeholder).placeholder(R.drawable.image_placeholder)
        Glide.with(this)
                .load(url)
                .apply(requestOptions)
                .into(imStyle)

        tvPrompts.text = style.prompt
        btnCreateImage.setOnClickListener {
            // This result intent names no target and only carries the style back to the caller
            // that started this screen.
            val intent = Intent()
            intent.putExtra("TEXT2IMAGE_STYLE", style)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }
}
