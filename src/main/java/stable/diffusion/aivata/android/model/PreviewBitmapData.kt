package stable.diffusion.aivata.android.model

import adapter.ItemData
import android.graphics.Bitmap

data class PreviewBitmapData(val bitmap: Bitmap) : ItemData {
    /**
     * Item type 1 and id 1 are the same for every instance.
     */
    override fun itemType() = 1
    override fun id() = 1L
}
