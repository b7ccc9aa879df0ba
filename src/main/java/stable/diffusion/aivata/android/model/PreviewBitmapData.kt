/*
 * Wraps a bitmap as a preview item, and its type and id are always 1.
 */
package stable.diffusion.aivata.android.model

import viewerapi.PreviewItem
import android.graphics.Bitmap

data class PreviewBitmapData(val bitmap: Bitmap) : PreviewItem {
    override fun itemType() = 1
    override fun id() = 1L
}
