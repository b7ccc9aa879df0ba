/*
 * Wraps a URI as a preview item with a fixed type and an id of 1.
 */
package stable.diffusion.aivata.android.model

import viewerapi.PreviewItem
import android.net.Uri

data class PreviewData(val uri: Uri) : PreviewItem {
    override fun itemType() = 1
    override fun id() = 1L
}
