/*
 * Turns JSON string arrays into MaterialButton options inside a toggle group, one inflated button
 * per entry.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import org.json.JSONArray
import stable.diffusion.aivata.android.R
import stable.diffusion.aivata.android.ui.main.Text2ImageFragment

/**
 * Fills a toggle group with one button per config entry, in array order, and checks the first,
 * so a button's position in the group is the entry's index.
 */
class OptionAdapter(private val context: Context) {

    /**
     * Model buttons show the model's label (Text2ImageFragment.getModelLabel), not its name.
     */
    fun bindModelOptions(context: Context, models: JSONArray?, group: MaterialButtonToggleGroup?) {
        // A null array or group adds nothing. The group is not cleared, so positions match indexes
        // only when it starts empty; a second call appends its buttons and checks its own first
        // one as well.
        if (models == null || group == null) return
        for (i in 0 until models.length()) {
            // The passed context is used only for the label; inflation uses the constructor's
            // context.
            addOption(group, Text2ImageFragment.getModelLabel(context, models.getString(i)), i)
        }
    }

    fun bindOptions(options: JSONArray?, group: MaterialButtonToggleGroup?) {
        if (options == null || group == null) return
        for (i in 0 until options.length()) {
            addOption(group, options.getString(i), i)
        }
    }

    private fun addOption(group: MaterialButtonToggleGroup, text: String, index: Int) {
        val button = LayoutInflater.from(context)
            .inflate(R.layout.item_txt2img_option, group, false) as MaterialButton
        button.text = text
        group.addView(button)
        if (index == 0) {
            // The button is checked after addView, once it belongs to the group.
            group.check(button.id)
        }
    }
}
