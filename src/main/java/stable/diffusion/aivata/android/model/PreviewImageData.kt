package stable.diffusion.aivata.android.model

import adapter.ItemData

/**
 * Holds any value; data-class equality compares that value.
 */
data class PreviewImageData(val any: Any) : ItemData {
    override fun itemType() = 1
    override fun id() = 1L
}
