/*
 * Lists prompt categories parsed from a JSON string passed in under "AI_MODUL_PROMPTS_RESPONES",
 * in a vertical list built by DetailStyleAdapter. Tapping "see all" opens SeeAllActivity for that
 * category. Tapping a style opens PromptsGallerDetailsActivity. If that screen returns a style,
 * this activity hands the style unchanged to its own caller under "TEXT2IMAGE_STYLE" and closes,
 * so a pick travels back two screens.
 */
package stable.diffusion.aivata.android.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.userauth.Logger
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import adapter.DetailStyleAdapter
import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.model.CategoriesModel

class PromptsGalleryActivity : AppCompatActivity() {

    private val rvGallery: RecyclerView by lazy {
        findViewById(R.id.rvGallery)
    }
    private val imBack: ImageView by lazy {
        findViewById(R.id.ivBack)
    }

    private var adapter: DetailStyleAdapter? = null
    /**
     * This list is shared with the adapter and with the see-all handler, which indexes it by
     * position. It is filled once in onCreate.
     */
    private val categories = ArrayList<CategoriesModel.CategoriesDetailModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prompts_gallery)

        val promptsResponse = intent.getStringExtra("AI_MODUL_PROMPTS_RESPONES")
        // A missing extra becomes the string "null", which JSONObject rejects, so the list ends up
        // empty instead of crashing.
        categories.addAll(parseCategories(promptsResponse.toString()))

        adapter = DetailStyleAdapter(categories, this).also {
            rvGallery.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvGallery.adapter = it
            // Only the position is used. It must match an index in the categories list.
            it.setOnSeeAllClickListener { parent, view, position, id ->
                SeeAllActivity.start(this@PromptsGalleryActivity, categories[position])
            }
            it.setOnDetailItemClickListener { style ->
                // Request code 6 brings the chosen style back in onActivityResult
                val intent = Intent(this@PromptsGalleryActivity, PromptsGallerDetailsActivity::class.java)
                intent.putExtra("CATEGORIE_STYLES", style)
                startActivityForResult(intent, 6)
            }
        }

        imBack.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the details screen is left with back, the result code is not RESULT_OK, so this
        // screen stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == 6 && data != null) {
                val style = data.getSerializableExtra("TEXT2IMAGE_STYLE") as CategoriesModel.CategoriesDetailStyleModel
                val intent = Intent()
                intent.putExtra("TEXT2IMAGE_STYLE", style)
                setResult(Activity.RESULT_OK,intent)
                finish()
        }
    }

    /**
     * Expects an object whose "data" field is itself an object that Gson maps onto
     * CategoriesModel, and returns that model's categories list.
     */
    fun parseCategories(response: String): ArrayList<CategoriesModel.CategoriesDetailModel> {
        try {
            val jsonObject = JSONObject(response)
            if (jsonObject.has("data")) {
                jsonObject.optJSONObject("data")?.let {
                    val categoriesModel = Gson().fromJson<CategoriesModel>(it.toString(), CategoriesModel::class.java)
                    Logger.logDebug("categoriesModel-------->" + categoriesModel)
                    return categoriesModel.categories
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Malformed JSON, a missing "data" key, or a "data" value that is not an object all return
        // a new empty list.
        return ArrayList()
    }
}
