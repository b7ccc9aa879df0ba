/*
 * Wraps any object as a preview item with a fixed type and an id of 1.
 */
package stable.diffusion.aivata.android.model

import viewerapi.PreviewItem

data class PreviewImageData(val any: Any) : PreviewItem {
    override fun itemType() = 1
    override fun id() = 1L
}
