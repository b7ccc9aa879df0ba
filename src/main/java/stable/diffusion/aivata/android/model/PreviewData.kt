package stable.diffusion.aivata.android.model

import adapter.ItemData
import android.net.Uri

/**
 * Wraps one Uri; type and id are constants, not per item.
 */
data class PreviewData(val uri: Uri) : ItemData {
    override fun itemType() = 1
    override fun id() = 1L
}
